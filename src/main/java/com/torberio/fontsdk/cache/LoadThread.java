/*
 * Runs one request off the calling thread: it reads the cache, fetches from the network on a miss,
 * and then makes exactly one notify call.
 */
package com.torberio.fontsdk.cache;

import java.util.HashMap;

import org.apache.http.HttpException;

import com.torberio.fontsdk.network.HttpRequester;

final class LoadThread extends Thread {

	private CacheRequest request;

	LoadThread(final CacheRequest request) {
		this.request = request;
	}

	@Override
	public final void run() {
		byte[] data = request.readCache();
		// Stays empty when the cache hit, or when the fetch returned null without throwing.
		String msg = "";
		if (data == null) {
			HttpRequester requester = new HttpRequester(request.getContext());
			try {
				data = requester.fetchBytes(this.request.url, (HashMap) null);
			} catch (HttpException e) {
				this.request.deleteCache();
				e.printStackTrace();
				msg = e.getMessage();
			}
			// Runs even after a failed fetch; with null data, writeCache deletes the file rather
			// than writing it.
			this.request.writeCache(data);
		}
		if (data == null) {
			this.request.notifyError(msg);
		} else {
			this.request.notifyData(data);
		}
	}
}
