/*
 * CallbackHandler calls onLoaded with the request's result and onFailed with its error string.
 */
package com.torberio.fontsdk.callback;

public interface ObjectListener {

	public void onLoaded(final Object object);
	
	public void onFailed(final String msg);
}
