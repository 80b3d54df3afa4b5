/*
 * Fetches a font's preview image on a background thread, turns the downloaded file into a Typeface
 * and posts the outcome to FontSdk.callbackHandler. An empty fontId selects the plain thumbnail;
 * otherwise a text-specific thumbnail is keyed by both the item's id and fontId. Both outcomes
 * travel as a Map inside a Message. A success (what 0) carries the typeface, and an error (what
 * -1) carries the exception text. Both carry the listener and the font icon so the handler can
 * route them.
 */
package com.torberio.fontsdk;

import android.graphics.Typeface;
import android.os.Message;
import android.text.TextUtils;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.callback.FontListener;
import com.torberio.fontsdk.model.FontItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class FontLoadThread
		extends Thread
{
	private FontSdk		manager;
	private String		fontId;
	private FontItem	font;
	private FontListener	callback;

	FontLoadThread(FontSdk manager, String fontId, FontItem font, FontListener cb)
	{
		this.manager = manager;
		this.fontId = fontId;
		this.font = font;
		this.callback = cb;
	}

	@Override
	public final void run()
	{
		try
		{
			if (TextUtils.isEmpty(this.fontId)) {
				this.manager.downloadThumbnail(this.font);
			} else {
				this.manager.downloadTextThumbnail(this.fontId, this.font);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
			Map map = new HashMap();
			map.put("callback", this.callback);
			map.put("fontid", this.font.getIcon());
			map.put("errormsg", e.toString());
			message.obj = map;
			message.what = -1;
			FontSdk.callbackHandler.sendMessage(message);
			// Returning here ensures a failed fetch sends only the error message and never a
			// success message as well.
			return;
		}

		Typeface typeface = null;
		String path = null;
		if (TextUtils.isEmpty(this.fontId)) {
			path = this.font.getThumbnailLocalPath();
		} else {
			// The cache name is the md5 of the item's font id followed by fontId, so each pair
			// gets its own .dat file under FontConfig.cacheDir.
			path = FontConfig.cacheDir + FontDownloader.md5(this.font.getFontId() + this.fontId) + ".dat";
		}

		if ((path != null) && (!("".equals(path)))) {
			File file = new File(path);
			// A missing or zero-length file leaves typeface null, and the fallback below turns
			// that into Typeface.DEFAULT.
			if ((file.exists()) && (file.length() != 0L)) {
				try {
					typeface = Typeface.createFromFile(path);
				} catch (Exception e) {
					e.printStackTrace();
					typeface = Typeface.DEFAULT;
				}
			}
		}

		// The success message never carries a null typeface: an unreadable or absent file reports
		// Typeface.DEFAULT instead.
		typeface = (typeface == null) ? Typeface.DEFAULT : typeface;
		Message message = new Message();
		HashMap map = new HashMap();
		map.put("callback", this.callback);
		map.put("typeface", typeface);
		map.put("fontid", this.font.getIcon());
		message.obj = map;
		message.what = 0;
		FontSdk.callbackHandler.sendMessage(message);
	}
}
