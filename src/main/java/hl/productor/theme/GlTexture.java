/*
 * Wraps an image file as a GL texture. loadBitmap decodes the file downscaled to a computed size,
 * and uploadToGl turns that bitmap into a texture once and frees the pixels. scheduleDelete queues
 * the texture id into a static list shared by all instances, and deleteAll frees every queued id
 * in one call. uploadToGl and deleteAll issue GLES calls, so they need the current GL context.
 */
package hl.productor.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.tool.LogUtil;
import hl.productor.fxlib.MediaPin;

import java.util.Vector;

// GL textures are created lazily in uploadToGl; queued ids are released together in deleteAll.
public class GlTexture
{
	/**
	 * Shared by every instance; ids wait here until deleteAll runs.
	 */
	static Vector pendingDeletes = new Vector<Integer>();
	static String logTag = "FxTexture";

	public int handle = -1;
	public String path = "";
	public Bitmap bitmap = null;
	
	int glId = -1;
	
	public GlTexture()
	{
	}

	

	public void loadBitmap()
	{
		int imageWidth=0;
		int imageHeight=0;
		try {
			int wh[] = ImageSizeUtil.getImageSize(path);
			imageWidth = wh[0];
			imageHeight = wh[1];
			LogUtil.debug(logTag, "imageWidth:" + imageWidth + " | " + imageHeight + " * " + path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// result[0] is the decode sample size and result[1], result[2] the target width and
			// height; if reading the size failed, 0 and 0 are passed.
			int result[]= MediaPin.computeScaledSize(imageWidth,imageHeight);
			options.inSampleSize = result[0];
			bitmap = BitmapFactory.decodeFile(path, options);
			LogUtil.debug(logTag, "bitmap Width=" + bitmap.getWidth() + " | " + bitmap.getHeight() + " opt.inSampleSize= " + options.inSampleSize);
			// A sample-size decode seldom lands on the exact target, so a differing width triggers
			// an exact rescale and the intermediate bitmap is recycled.
			if (bitmap != null && bitmap.getWidth() != result[1]) {
				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, result[1], result[2], true);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = resizedBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure falls back to a full-resolution decode with no options.
			bitmap = BitmapFactory.decodeFile(path);
		}
	}
	
	public int getGlId()
	{
		return glId;
	}
	
	public void uploadToGl()
	{
		// One texture per instance: once glId is set, later calls do nothing, and the bitmap is
		// recycled after upload.
		if ( bitmap != null && glId<0 )
		{
			int[] textures = new int[1];
			  
			GLES20.glGenTextures(1, textures, 0);
		 
			glId = textures[0];
		
			// Bind to the texture in OpenGL
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glId);
		 
			// Set filtering
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// Set wrapping mode
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		 
			// Load the bitmap into the bound texture.
			if ( bitmap != null )
			{
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			}
			else
			{
				Log.e(logTag, "The bitmap is null!!!");
			}
			if ( bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
				bitmap = null;
			}
		}
	}
	
	public void scheduleDelete()
	{
		if ( glId >= 0)
		{
			pendingDeletes.add(glId);
		}
	}
	
	public static void deleteAll()
	{
		int count = pendingDeletes.size();
		
		if ( count > 0 )
		{
			int[] textures = new int[count];
			Object[] pending = pendingDeletes.toArray();
			for ( int i = 0; i < count; ++i )
			{
				// Entries are boxed Integers, turned back to int through their string form.
				String id = pending[i].toString();
				textures[i] =  Integer.parseInt(id);
			}
			
			// All queued ids are freed in one call, then the queue is emptied.
			GLES20.glDeleteTextures(count, textures, 0);
			pendingDeletes.clear();
		}
	}

}
