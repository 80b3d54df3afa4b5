/*
 * Declares one callback that pairs a key with a path.
 */
package com.torberio.fontsdk.callback;

public interface ResultListener {

	public void onResult(final String key, final String path);
}
