package com.torberio.download;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the download tasks by URL, runs them on a small pool and remembers each task's
 * written byte count so a resubmitted task resumes.
 */
public class DownloadManager {
	private static DownloadManager instance;
	private Map tasks = new HashMap();
	private Map requests = new HashMap();
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public synchronized FontDownloader findByUrl(String url) {
		return (FontDownloader) tasks.get(url);
	}

	public synchronized FontDownloader getOrCreate(String url, String savePath) {
		FontDownloader task = findByUrl(url);
		if (task == null) {
			task = new FontDownloader(this, url, savePath);
			tasks.put(url, task);
		}
		return task;
	}

	/**
	 * Starts the task unless it is running or already done.
	 */
	public synchronized void submit(FontDownloader task) {
		if (task.downloading || task.info.getStatus() == 7) {
			return;
		}
		task.downloading = true;
		task.stopped = false;
		tasks.put(task.info.getUrl(), task);
		executor.execute(task);
	}

	/**
	 * Stops the task, tells its listeners (status 4) and forgets it with its partial file.
	 */
	public synchronized void remove(FontDownloader task) {
		if (task == null) {
			return;
		}
		task.downloading = false;
		task.info.setStatus(4);
		task.handler.sendEmptyMessage(4);
		tasks.remove(task.info.getUrl());
		requests.remove(task.info.getUrl());
		new java.io.File(task.info.getTempPath()).delete();
	}

	synchronized void save(DownloadRequest request) {
		requests.put(request.getUrl(), request);
	}

	synchronized DownloadRequest findRequest(String url) {
		return (DownloadRequest) requests.get(url);
	}
}
