package com.obsavel.videoeditor.util;

/**
 * Flags shared by the app's worker threads.
 */
public class GlobalFlags {
	/** Set to ask running background jobs (such as thumbnail making) to stop. */
	public static volatile boolean stopRequested = false;
}
