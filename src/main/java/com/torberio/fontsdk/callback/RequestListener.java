/*
 * Declares callbacks keyed by file path for a request: raw response, saved file with its md5,
 * failure code, progress counts, cancel, and finish.
 */
package com.torberio.fontsdk.callback;

public interface RequestListener {

	public void onResponse(final String response);
	
	public void onSaved(final String filePath, final String md5);
	
	public void onFailure(final String filePath, final int error, final String msg);
	
	public void onProgress(final String filePath, final long downloaded, final long length);
	
	public void onCancel(final String filePath);
	
	public void onFinish(final String filePath);
}
