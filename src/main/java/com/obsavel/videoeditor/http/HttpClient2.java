package com.obsavel.videoeditor.http;

import com.obsavel.videoeditor.data.HttpResponseCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Small HTTP helper for the app's servers. The stream methods run on the calling thread and
 * return the whole response body, or null when the request failed or the status was not 2xx.
 */
public class HttpClient2 {

	private static final int TIMEOUT = 10 * 1000;

	/** GET; a non-empty body goes along as the "data" query parameter. */
	public static InputStream get(String url, String body) {
		try {
			if (body != null && body.length() > 0) {
				url += (url.contains("?") ? "&" : "?") + "data=" + URLEncoder.encode(body, "UTF-8");
			}
			return request(url, "GET", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** POST of the body as UTF-8 JSON text. */
	public static InputStream post(String url, String body) {
		try {
			return request(url, "POST", body == null ? new byte[0] : body.getBytes("UTF-8"),
					"application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST of the params as a form on a new thread; the callback gets the status code and the body,
	 * or code 0 and an empty body when the request failed.
	 */
	public static void post(final String url, final JsonParams params, final HttpResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				byte[] data = new byte[0];
				HttpURLConnection conn = null;
				try {
					StringBuilder form = new StringBuilder();
					for (NameValuePair pair : params.getParams()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
					}
					conn = open(url, "POST", form.toString().getBytes("UTF-8"),
							"application/x-www-form-urlencoded");
					code = conn.getResponseCode();
					data = readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				callback.onResponse(code, data);
			}
		}).start();
	}

	private static InputStream request(String url, String method, byte[] body, String type) throws Exception {
		HttpURLConnection conn = open(url, method, body, type);
		try {
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			return new ByteArrayInputStream(readAll(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url, String method, byte[] body, String type) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod(method);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		return conn;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
