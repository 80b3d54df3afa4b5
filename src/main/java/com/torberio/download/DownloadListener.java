package com.torberio.download;

/**
 * Callbacks of a download task, called on the main thread by TaskHandler.
 */
public interface DownloadListener {

	public void onStart();

	public void onConnect(LoadInfo info);

	public void onProgress(LoadInfo info);

	public void onComplete(FontDownloader task, LoadInfo info);

	public void onPause(FontDownloader task, LoadInfo info);

	public void onError(FontDownloader task, LoadInfo info, int error);

	public void onCancel(FontDownloader task, LoadInfo info);
}
