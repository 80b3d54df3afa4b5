package org.melvetor.danmaku.helper;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Time texts for the players and timelines, video file types, prices.
 */
public class SystemUtility {

	private static final String[] VIDEO_FORMATS = {"mp4", "3gp", "3g2", "m4v", "mov", "mkv", "webm", "ts", "avi", "flv", "mpg", "mpeg", "wmv", "asf", "f4v", "rmvb", "rm", "vob"};

	/** Milliseconds as "mm:ss", such as 83500 as "01:23"; an hour or more as "h:mm:ss". */
	public static String getTimeMinSecFormt(int msec) {
		int totalSec = Math.max(0, msec) / 1000;
		int hours = totalSec / 3600;
		int minutes = (totalSec % 3600) / 60;
		int seconds = totalSec % 60;
		if (hours > 0) {
			return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
	}

	/**
	 * Milliseconds put into format with minutes, seconds and tenths of a second, such as
	 * 83500 with "%02d:%02d:%01d" as "01:23:5".
	 */
	public static String getTimeMinSecMsFormt(int msec, String format) {
		int ms = Math.max(0, msec);
		return String.format(Locale.ENGLISH, format, ms / 60000, (ms / 1000) % 60, (ms % 1000) / 100);
	}

	/** A video extension without the dot ("mp4"), any case. */
	public static boolean isSupVideoFormat(String extension) {
		if (extension == null) {
			return false;
		}
		String ext = extension.toLowerCase(Locale.ENGLISH);
		for (String format : VIDEO_FORMATS) {
			if (format.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/** A file name or path that ends in a video extension. */
	public static boolean isSupVideoFormatPont(String name) {
		if (name == null || name.lastIndexOf('.') < 0) {
			return false;
		}
		return isSupVideoFormat(name.substring(name.lastIndexOf('.') + 1));
	}

	public static String formatDoublePrice(double price, String pattern) {
		return new DecimalFormat(pattern).format(price);
	}
}
