/*
 * Declares two callbacks: one with a message and a key, one with a message and a Typeface.
 */
package com.torberio.fontsdk.callback;

import android.graphics.Typeface;

public interface FontListener {

	public void onFontReady(final String msg, final String key);
	public void onTypefaceLoaded(final String msg, final Typeface face);
}
