/*
 * A process-wide singleton that deduplicates downloads by URL and runs each one as a DownloadTask
 * on a shared thread pool. download registers a task in pendingTasks before handing it to the
 * executor. The task calls removeTask when it ends, so the same URL can be downloaded again only
 * after its previous task finishes.
 */
package com.torberio.fontsdk.download;

import android.content.Context;

import com.torberio.fontsdk.callback.DownloadListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
	private ThreadPoolExecutor executor;
	private Map pendingTasks;
	private int corePoolSize;
	private int maxPoolSize;
	private long keepAliveTime;
	private int queueCapacity;
	private static DownloadManager instance = null;
	private Context context;

	/**
	 * Double-checked lazy creation; the Context from the first call is kept for the singleton's
	 * lifetime and later ones are ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager(context);
				}
			}
		}
		return instance;
	}

	private DownloadManager(Context context) {
		this.executor = null;

		this.corePoolSize = 200;

		this.maxPoolSize = 200;
		this.keepAliveTime = 1L;

		this.queueCapacity = 200;
		this.context = context;
		// With 200 core threads, 200 maximum and a 200-slot queue, at most 200 tasks run and 200
		// wait; beyond that, the default ThreadPoolExecutor policy throws
		// RejectedExecutionException from execute.
		this.executor = new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, this.keepAliveTime, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(this.queueCapacity));

		this.pendingTasks = new HashMap();
	}

	/**
	 * Synchronized with download so a URL's removal and re-registration cannot interleave.
	 */
	synchronized final void removeTask(String url) {
		this.pendingTasks.remove(url);
	}

	public synchronized final void download(String url, String savePath, DownloadListener listener) {
		// A URL already pending is silently dropped, so the second caller's listener receives no
		// events.
		if (!(this.pendingTasks.containsKey(url))) {
			DownloadTask task = new DownloadTask(this.context, url, savePath, listener);

			this.pendingTasks.put(url, task);
			this.executor.execute(task);
		}
	}
}
