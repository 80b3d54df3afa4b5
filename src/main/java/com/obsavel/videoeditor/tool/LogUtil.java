package com.obsavel.videoeditor.tool;

import android.util.Log;

/**
 * The app's log: debug, info and verbose lines are written only while isDebug is on; errors
 * always. A null tag is logged as "VideoEditor".
 */
public class LogUtil {

	public static boolean isDebug = false;

	private static String tag(String tag) {
		return tag == null ? "VideoEditor" : tag;
	}

	public static void debug(String tag, String msg) {
		if (isDebug) {
			Log.d(tag(tag), String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (isDebug) {
			Log.i(tag(tag), String.valueOf(msg));
		}
	}

	public static void verbose(String tag, String msg) {
		if (isDebug) {
			Log.v(tag(tag), String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag(tag), String.valueOf(msg), tr);
	}

	public static String getStackTraceString(Throwable tr) {
		return Log.getStackTraceString(tr);
	}
}
