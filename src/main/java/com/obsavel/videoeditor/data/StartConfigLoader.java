/*
 * Downloads the app's start-up configuration on a background thread and reports the raw JSON text
 * through ConfigCallback. The request URL carries the language, channel number and package name. A
 * 200 response whose JSON has ret equal to 1 is a success; every other outcome becomes onFailed
 * with a message.
 */
package com.obsavel.videoeditor.data;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class StartConfigLoader {

	public static int timeoutMs = 5000;
	static int bufferSize = 1024 * 2;
	static byte[] readBuffer = new byte[bufferSize];
	static int bytesRead = 0;
	static int sentinel = -1;

	/**
	 * 请求更新数据
	 */
	public static void loadStartConfig(final Context context,
			final ConfigCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				InputStream inputStream = null;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String packageName = VideoEditorApplication.packageName;
				// The channel is read under the manifest meta-data key UMENG_CHANNEL, with
				// GOOGLEPLAY passed as the fallback value.
				String channelNo = FileUtil.getMetaValue(context,
						"UMENG_CHANNEL", "GOOGLEPLAY");
				String url = ConfigServer.getAdsUrl()
						+ "getAppStartCfg&osTpye=1&lang="
						+ VideoEditorApplication.language + "&channelNo=";
				try {
					HttpClient httpClient = new DefaultHttpClient();
					// Only the connect phase is bounded by timeoutMs; reading the body is not.
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutMs);
					HttpResponse response = httpClient
							.execute(new HttpGet(url + channelNo
									+ "&packageName=" + packageName));
					// A non-200 status or a missing entity is reported as a connection failure.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							String resultJson = EntityUtils.toString(entity);
							JSONObject jsonObject = new JSONObject(resultJson);
							// A missing ret field or malformed JSON throws and is reported as a
							// connection failure, not as "no update".
							int ret = jsonObject.getInt("ret");
							if (ret == 1) {
								callback.onSuccess(resultJson);
							} else {
								callback.onFailed("获取失败,没有更新......");
							}
						} else {
							callback.onFailed("连接服务器失败......");
						}
					} else {
						callback.onFailed("连接服务器失败......");
					}
				} catch (Exception e) {
					LogUtil.debug("cxs", "e" + e.getMessage());
					callback.onFailed("连接服务器失败......");
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (bos != null) {
						try {
							bos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}).start();
	}

	/**
	 * Callbacks are invoked on the loader's worker thread. In the code here, onSuccess always
	 * receives the JSON response as a String.
	 */
	public interface ConfigCallback {

		void onSuccess(Object responseResult);

		void onFailed(String responseResult);
	}

}
