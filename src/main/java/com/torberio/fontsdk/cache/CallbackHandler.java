/*
 * Turns CacheRequest message codes into listener calls on the handler's Looper: 0 sends result to
 * onLoaded, and 1 sends error to onFailed.
 */
package com.torberio.fontsdk.cache;

import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler {

	private CacheRequest request;

	CallbackHandler(final CacheRequest request) {
		this.request = request;
	}

	@Override
	public final void handleMessage(final Message msg) {
		if (request.listener == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			request.listener.onLoaded(request.result);
			break;
		case 1:
			request.listener.onFailed(request.error);
			break;
		default:
			break;
		}
	}
}
