/*
 * Keeps a theme text effect's bitmap current. update creates the sticker when given null, reloads
 * the bitmap when needed, and always records the clip and type; scaledBitmap and dirty are left
 * alone.
 */
package hl.productor.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.obsavel.videoeditor.entity.ThemeTextEffect;
import com.obsavel.videoeditor.util.FileUtil;
import hl.productor.fxlib.VideoClip;

public class TextSticker
{
	public int type=0;
	public String textPath = null;
	public VideoClip effect = null;
	public Bitmap bitmap = null;
	public Bitmap scaledBitmap = null;
	public boolean dirty= false;

	public static TextSticker update(TextSticker textSticker, ThemeTextEffect textEffect, VideoClip clip)
	{
		if ( textSticker == null )
		{
			textSticker = new TextSticker();
		}
		
		// A bitmap is loaded only when textWhRatio is positive, and then only if none is held, it
		// was recycled, or the effect's path differs from the stored one; the old bitmap is
		// recycled first.
		if ( textEffect.textWhRatio > 0 )
		{
			if ( textSticker.bitmap == null || textSticker.bitmap.isRecycled() 
					|| textSticker.textPath == null || !textSticker.textPath.equals(textEffect.textPath))
			{
				if ( textSticker.bitmap != null && !textSticker.bitmap.isRecycled() )
				{
					textSticker.bitmap.recycle();
					textSticker.bitmap = null;
				}
				Bitmap bt = null;
				if(!TextUtils.isEmpty(textEffect.textPath)){
					bt= BitmapFactory.decodeFile(textEffect.textPath);
					textSticker.textPath = textEffect.textPath;
				}else{
					String path = textEffect.u3dEffectPath + "text.png";
					if(FileUtil.exists(path)){
						bt = BitmapFactory.decodeFile(path);
					}else{
						// With neither file present, a blank 2x1 ARGB_8888 bitmap is created, so
						// this branch still yields a bitmap.
						bt = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
					}
					textSticker.textPath = path;
				}
				textSticker.bitmap = bt;
			}
			
		}
		textSticker.effect = clip;
		textSticker.type=textEffect.type;
		return textSticker;
	}
}
