package com.torberio.fontsdk.network;

import java.io.InputStream;

/**
 * Receives the body of a response from HttpRequester.request; the stream is null (and the
 * length -1) for a redirect hop.
 */
public interface StreamCallback {

	public void onResponse(InputStream inputStream, long totalBytes);
}
