package com.obsavel.videoeditor.util;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The storage the app can write to: "sdCard" is the primary external storage and
 * "externalSdCard" a removable card, when one is mounted (listed in SECONDARY_STORAGE).
 */
public class StorageUtil {

	public static Map<String, File> getStorageMap() {
		Map<String, File> map = new HashMap<String, File>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null) {
			map.put("sdCard", primary);
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String path : secondary.split(":")) {
				File dir = new File(path);
				if (path.length() > 0 && dir.isDirectory() && dir.canWrite()
						&& (primary == null || !dir.equals(primary))) {
					map.put("externalSdCard", dir);
					break;
				}
			}
		}
		return map;
	}
}
