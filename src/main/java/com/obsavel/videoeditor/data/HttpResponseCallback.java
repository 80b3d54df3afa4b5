/*
 * Callback that receives an HTTP status code and the raw response body bytes.
 */
package com.obsavel.videoeditor.data;

public interface HttpResponseCallback {
	public void onResponse(int responseCode, byte[] data);
}
