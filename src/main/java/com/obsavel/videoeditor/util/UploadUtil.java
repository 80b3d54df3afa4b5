package com.obsavel.videoeditor.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Sends a file to a server as a multipart/form-data POST.
 */
public class UploadUtil {
	private static final int TIME_OUT = 10 * 1000;

	/**
	 * Uploads the stream as the form field fieldName with the given file name.
	 * @return the server's answer, or null when the upload failed or was refused
	 */
	public static String uploadFile(String requestUrl, InputStream input, String fieldName, String fileName) {
		String boundary = UUID.randomUUID().toString();
		String lineEnd = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + lineEnd);
			out.writeBytes("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
					+ fileName + "\"" + lineEnd);
			out.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.writeBytes(lineEnd + "--" + boundary + "--" + lineEnd);
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			while ((len = in.read(buffer)) != -1) {
				result.write(buffer, 0, len);
			}
			in.close();
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
