/*
 * Delivers font results on its looper, which FontSdk sets to the main one. msg.obj must be a Map
 * holding the listener under "callback" and the path under "fontid". What -1 passes "errormsg" to
 * onFontReady, and what 0 passes "typeface" to onTypefaceLoaded. Other codes, or a null listener,
 * do nothing.
 */
package com.torberio.fontsdk;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torberio.fontsdk.callback.FontListener;

import java.util.Map;

/**
 * Font的执行handler
 */
final class CallbackHandler extends Handler {
	CallbackHandler(Looper looper) {
		super(looper);
	}

	@Override
	public final void handleMessage(Message msg) {
		Map bundle = (Map) msg.obj;
		FontListener listener = (FontListener) bundle.get("callback");
		String fontPath = (String) bundle.get("fontid");

		switch (msg.what) {
		case -1:
			if (listener != null) {
				listener.onFontReady(fontPath,
						(String) bundle.get("errormsg"));
			}
			break;
		case 0:
			if (listener != null) {
				listener.onTypefaceLoaded(fontPath,
						(Typeface) bundle.get("typeface"));
			}
			break;
		}
	}
}
