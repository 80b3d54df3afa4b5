package com.obsavel.videoeditor.painttool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a bitmap to a PNG file, creating the parent folder when it is missing.
 */
public class BitmapSaver {

	public static boolean saveBitmap(String path, Bitmap bitmap) {
		if (path == null || bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			boolean done = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return done;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
