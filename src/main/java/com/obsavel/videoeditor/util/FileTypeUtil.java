/*
 * Classifies media paths: isAudioFile checks the extension after the last dot case-insensitively,
 * and isSupportedVideo probes the file through Tools and reports false for a null path or any
 * exception.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.activity.Tools;

public class FileTypeUtil {
	public static boolean isAudioFile(String path) {
		if (path == null) {
			return false;
		}

		// lastIndexOf takes the final dot, so "a.b.MP3" yields ".MP3", which matches; a path
		// without a dot returns false.
		int index = path.lastIndexOf(".");
		if (index > -1) {
			String suffix = path.substring(index);
			if (suffix.equalsIgnoreCase(".mp3")
					|| suffix.equalsIgnoreCase(".aac")
					|| suffix.equalsIgnoreCase(".3ga")
					|| suffix.equalsIgnoreCase(".m4a")
					|| suffix.equalsIgnoreCase(".3gp")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isSupportedVideo(String path) {
		if (path == null) {
			return false;
		}
		try {
			int[] w_h = Tools.getVideoRealWidthHeight(path);

			if (w_h.length != 5 && w_h[5] != 86017
					&& w_h[5] != 86018) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
