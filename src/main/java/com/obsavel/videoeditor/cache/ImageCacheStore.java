package com.obsavel.videoeditor.cache;

import com.obsavel.videoeditor.path.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Remembers which local file holds the cached copy of an image source (a URL or a media path).
 * The index is kept in the file "index" under rootPath, so the cache outlives the process.
 */
public class ImageCacheStore {
	/** Cache directory, ending with a separator. */
	public static String rootPath = FileManager.getImageCacheDir();
	private static Properties index;

	private static synchronized Properties getIndex() {
		if (index == null) {
			index = new Properties();
			File file = new File(rootPath, "index");
			if (file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					index.load(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return index;
	}

	private static void saveIndex() {
		try {
			new File(rootPath).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(rootPath, "index"));
			index.store(out, null);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Returns the cached file of the source, or null when it has none. */
	public static synchronized String getLocalPath(String sourcePath) {
		return getIndex().getProperty(sourcePath);
	}

	public static synchronized void putLocalPath(String sourcePath, String localPath) {
		getIndex().setProperty(sourcePath, localPath);
		saveIndex();
	}

	public static synchronized void removeLocalPath(String sourcePath) {
		if (getIndex().remove(sourcePath) != null) {
			saveIndex();
		}
	}
}
