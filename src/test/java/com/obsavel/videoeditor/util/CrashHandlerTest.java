package com.obsavel.videoeditor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsavel.logcat.LogcatHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (the application Robolectric creates from the manifest before each test)
 * installs the crash handler and the log folder and turns the app's log on by its debug-log
 * switch, so a worker thread's crash report is in the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void anUncaughtExceptionReachesTheCrashHandler() throws Exception {
		assertTrue(new File(LogcatHelper.getLogDir()).isDirectory());
		final List<Message> reports = new ArrayList<Message>();
		CrashHandler.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reports.add(Message.obtain(msg));
			}
		});

		Thread worker = new Thread("worker") {
			@Override
			public void run() {
				throw new IllegalStateException("broken clip");
			}
		};
		worker.start();
		worker.join();
		for (int i = 0; i < 1000 && reports.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(-1, reports.get(0).what);
		assertTrue((String) reports.get(0).obj, ((String) reports.get(0).obj).contains("broken clip"));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnExceptionManager")) {
			logged |= item.msg.contains("At thread:worker") && item.msg.contains("broken clip");
		}
		assertTrue(logged);
	}
}
