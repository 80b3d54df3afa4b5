/*
 * Writes a byte array to a path, replacing any existing file and creating missing parent
 * directories first.
 */
package com.obsavel.videoeditor.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSaver {

	/**
	 * 文件保存
	 */
	public static void writeBytes(String uri, byte[] data)
			throws FileNotFoundException, IOException {
		// Any old file is deleted and recreated, so no old bytes are left behind. The finally
		// block flushes and closes the stream even when write throws.
		File file = new File(uri);
		if (file.exists()) {
			file.delete();
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (Exception ex) {
			// A failed write deletes the file and rethrows the error to the caller.
			file.delete();
			throw ex;
		} finally {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}
}
