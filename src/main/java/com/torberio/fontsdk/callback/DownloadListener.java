/*
 * Declares callbacks for a download: start, progress as received versus total length, completion
 * path, failure, and messages.
 */
package com.torberio.fontsdk.callback;

public interface DownloadListener {

	public void onStart();
	
	public void onProgress(final long received, final long length);
	
	public void onComplete(final String path);
	
	public void onFailure(final Throwable e);
	
	public void onMessage(final String msg);
}
