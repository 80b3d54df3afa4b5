/*
 * Relays download events to the task's listener on this handler's looper thread, turning message
 * codes into start, completion, failure and progress callbacks.
 */
package com.torberio.fontsdk.download;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler
		extends Handler
{
	private DownloadTask task;

	DownloadHandler(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void handleMessage(Message message) {
	    switch (message.what) {
	      case 1:
	    	  this.task.listener.onStart();
	        break;
	      case 2:
	    	  this.task.listener.onComplete((String)message.obj);
	        break;
	      case 3:
	    	  this.task.listener.onFailure((Exception)message.obj);
	        break;
	      case 4:
	    	  // Progress takes the task's byte counts as they stand when the message is handled,
	    	  // not values carried in the message.
	    	  this.task.listener.onProgress(this.task.loadedBytes, this.task.totalBytes);
	        break;
	    }
	  }
}
