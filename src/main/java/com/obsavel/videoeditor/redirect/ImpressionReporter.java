package com.obsavel.videoeditor.redirect;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports an ad event by a GET of its tracking url on a worker thread, trying up to the given
 * number of times until the server answers; then runs onDone (may be null).
 */
public class ImpressionReporter {
	private String url;

	public ImpressionReporter(String url) {
		this.url = url;
	}

	public void report(final int tries, final Runnable onDone) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < tries; i++) {
					HttpURLConnection conn = null;
					try {
						conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						if (conn.getResponseCode() < 500) {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
				if (onDone != null) {
					onDone.run();
				}
			}
		}).start();
	}
}
