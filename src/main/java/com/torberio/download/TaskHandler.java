/*
 * Turns download messages into listener callbacks on the given looper, choosing the callback from
 * the task's current status rather than from the message. A message with what 100 goes only to the
 * listener carried in msg.obj; any other message goes to every listener in task.listeners.
 */
package com.torberio.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息处理handler，负责通知下载状态
 */
final class TaskHandler extends Handler {
	private FontDownloader task;

	TaskHandler(FontDownloader task, Looper looper) {
		super(looper);
		this.task = task;
	}

	/**
	 * 按任务当前状态回调监听器
	 */
	private void dispatchCallback(Message msg,DownloadListener callback) {
		if (callback != null) {
			switch (task.info.getStatus()) {
				case 0: {
					LoadInfo info = task.info;
					callback.onStart();
					return;
				}
				case 1:
					callback.onConnect(task.info);
					return;
				case 2:
					callback.onProgress(task.info);
					return;
				case 3:
					callback.onComplete(task,task.info);
					return;
				case 4:
					task.reset();
					callback.onPause(task,task.info);
					return;
				case 5:
					// The stopped flag lets completeProgress run at most once per task, even if
					// several status-5 messages arrive.
					if (!task.stopped) {
						task.stopped = true;
						task.completeProgress(callback);
					}
					return;
				case 6:
					task.reset();
					// msg.what becomes the error code; DownloadThread's failure path sends 4.
					callback.onError(task,task.info,msg.what);
					return;
				case 8:
					callback.onError(task,task.info,msg.what);
					return;
				default:
					return;
			}
		}
	}

	@Override
	public final void dispatchMessage(Message msg) {
		// what为100时只回调消息中携带的监听器
		if (msg.what == 100) {
			dispatchCallback(msg,(DownloadListener)msg.obj);
			return;
		}
		for (int i = 0; i < task.listeners.size(); ++i) {
			dispatchCallback(msg,(DownloadListener)task.listeners.get(i));
		}
	}
}
