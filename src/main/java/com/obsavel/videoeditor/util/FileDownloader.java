/*
 * Downloads the resource at a URL to a local file path, copying the connection's stream into the
 * file in 1 KB chunks. It returns 1 when the copy finishes and 0 when opening or copying fails,
 * printing the stack trace instead of throwing.
 */
package com.obsavel.videoeditor.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
	public static int downloadFile(String urlStr, String path) {
		FileOutputStream fos = null;
		InputStream inStream = null;
		try {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			inStream = conn.getInputStream();
			fos = new FileOutputStream(path);
			// read may fill less than the whole buffer, so only byteread bytes are written each
			// pass; -1 marks the end of the stream.
			byte[] buffer = new byte[1024];
			int bytesum = 0;
			int byteread = 0;
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread;
				System.out.println("bytesum length:" + bytesum);
				fos.write(buffer, 0, byteread);
			}
			// The finally block still runs before this return, so both streams are closed before
			// the caller sees 1.
			return 1;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here, even when copying fails.
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Reached only after one of the catches above, so 0 means the download did not complete.
		return 0;
	}
}
