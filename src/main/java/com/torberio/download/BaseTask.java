package com.torberio.download;

/**
 * Work run on a finished download (for fonts: unpacking the archive).
 */
public abstract class BaseTask implements Runnable {
	protected LoadInfo info;

	public BaseTask(LoadInfo info) {
		this.info = info;
	}
}
