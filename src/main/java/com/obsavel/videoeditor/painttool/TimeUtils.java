package com.obsavel.videoeditor.painttool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for the names of saved paint files.
 */
public class TimeUtils {

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Formats a time in milliseconds. Readable text ("2016-05-04 13:02:09") when readable is true,
	 * otherwise a compact stamp fit for a file name ("20160504130209").
	 */
	public static String formatTime(long time, boolean readable) {
		String pattern = readable ? "yyyy-MM-dd HH:mm:ss" : "yyyyMMddHHmmss";
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}
}
