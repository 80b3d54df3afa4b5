/*
 * Lazily built, double-checked singleton over DownloadManager. getOrCreateTask returns the task
 * already known for a URL, or else creates one and attaches a FontLoadTask for its info. A task
 * that already exists gets no new FontLoadTask.
 */
package com.torberio.download.manager;

import com.torberio.download.DownloadManager;
import com.torberio.download.FontDownloader;

/**
 * 管理下载任务
 */
public class TaskManager {
	private static TaskManager instance;
	private DownloadManager taskStore;

	public TaskManager() {
		this.taskStore = DownloadManager.getInstance();
	}

	public static TaskManager getInstance() {
		if (null == instance) {
			synchronized (TaskManager.class) {
				if (null == instance) {
					instance = new TaskManager();
				}
			}
		}
		return instance;
	}

	public final FontDownloader getOrCreateTask(String url, String savePath) {
		FontDownloader task = taskStore.findByUrl(url);
		if (null == task) {
			task = taskStore.getOrCreate(url, savePath);
			task.setListener(new FontLoadTask(this, task.getInfo()));
		}
		return task;
	}
}
