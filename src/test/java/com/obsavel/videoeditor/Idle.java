package com.obsavel.videoeditor;

import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the main looper until a condition holds, for up to 10 s: the app's worker threads hand
 * their results to it, and a test ends only after they have, so none lands in the next test.
 */
public final class Idle {
	/** The app's code and the libraries that run it on their own threads (AsyncTask, image loader). */
	private static final String[] APP = { "com.obsavel.", "org.dradelor.", "hl.productor.", "com.torberio.",
			"com.dorlelor.", "com.nostra13.", "android.os.AsyncTask" };

	private Idle() {
	}

	public static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper.idleMainLooper();
		while (!done.call()) {
			assertTrue("the app's background work did not finish within 10 s", System.currentTimeMillis() < end);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Until no thread runs the app's code: its worker threads, pools and AsyncTasks have ended
	 * and their last messages are handled. A looper thread waiting for messages and the log
	 * writer's timers (which run as long as the app does and post nothing) don't count.
	 */
	public static void untilAppIdle() throws Exception {
		until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
					if (thread.getKey() != Thread.currentThread() && runs(thread.getValue())) {
						return false;
					}
				}
				return true;
			}
		});
		ShadowLooper.idleMainLooper();
	}

	private static boolean runs(StackTraceElement[] stack) {
		boolean runs = false;
		for (StackTraceElement frame : stack) {
			String name = frame.getClassName();
			if (name.endsWith("MessageQueue") && frame.getMethodName().equals("next")
					|| name.startsWith("com.obsavel.logcat.")) {
				return false;
			}
			for (String prefix : APP) {
				runs |= name.startsWith(prefix);
			}
		}
		return runs;
	}
}
