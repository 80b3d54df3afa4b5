/*
 * Fetches material version information from a server in two ways and passes the outcome to a
 * StartConfigLoader.ConfigCallback. fetchMaterialVersionHttp does a plain HTTP GET on a new thread
 * and checks the JSON field ret. fetchMaterialVersionVsApi builds a request object, registers a
 * listener with VSCommunityRequest, then sends the request by action ID. Both return without
 * calling the callback when the context is null or no network is available.
 */
package com.obsavel.videoeditor.data;

import android.content.Context;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.MaterialVerRequestParam;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.NetworkUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

public class MaterialUpdater {

	/**
	 * Used as the HTTP connection timeout in milliseconds. It bounds only the connect phase, not
	 * reading the response.
	 */
	public static int timeoutMs = 5000;
	public static int lastVersionCode = 0;
	public static int retryCount = 0;
	public static int loadState = 0;
	public static int errorCode = 0;

	/**
	 * 请求更新信息
	 */
	public static void fetchMaterialVersionHttp(final Context context,
			final StartConfigLoader.ConfigCallback callback) {
		if(context == null || !NetworkUtil.isNetworkAvailable(context)){
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// The action name and query parameters are appended directly to ConfigServer's
				// material URL. The language comes from the application's current setting.
				String url = ConfigServer.getMaterialUrl()
						+ "getMaterialVer&lang=" + VideoEditorApplication.language
						+ "&osTpye=1&materialType=1";
				try {
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutMs);
					HttpResponse response = httpClient.execute(new HttpGet(url));
					// A non-200 status or a missing entity is reported as a connection failure.
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							String resultJson = EntityUtils.toString(entity);
							JSONObject jsonObject = new JSONObject(resultJson);
							// When ret is 1, the raw JSON text, not the parsed object, goes to
							// onSuccess. A missing ret field or malformed JSON throws into the
							// catch below and is reported as a connection failure.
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
				}
			}
		}).start();
	}

	/**
	 * 请求更新信息
	 */
	public static void fetchMaterialVersionVsApi(final Context context,
			final StartConfigLoader.ConfigCallback callback) {
		if(context == null || !NetworkUtil.isNetworkAvailable(context)){
			return;
		}
		// The parameters identify the client by package, version code, version name and language.
		// They ask from start ID 0 for material type "0".
		try {
			MaterialVerRequestParam materialVerRequestParam = new MaterialVerRequestParam();

			materialVerRequestParam.setStartId(0);
			materialVerRequestParam
					.setActionId("/materialClient/getMaterialVer.htm");
			materialVerRequestParam.setLang(VideoEditorApplication.language);
			materialVerRequestParam.setMaterialType("0");
			materialVerRequestParam.setOsType("1");
			materialVerRequestParam.setPkgName(VideoEditorApplication.packageName);
			materialVerRequestParam
					.setVersionCode("" + VideoEditorApplication.versionCode);
			materialVerRequestParam
					.setVersionName(VideoEditorApplication.versionName);

			VSCommunityRequest vsCommunityRequest = VSCommunityRequest
					.getInstance();

			// 注册请求参数和回调
			vsCommunityRequest.putParam(materialVerRequestParam,
					context, new VSApiInterFace() {

						/**
						 * 业务服务器返回回调接口
						 * 
						 * @param requestAction
						 *            请求响应对应操作ID
						 * @param responseSucceed
						 *            业务服务器返回响应是否成功标识,1表示成功,其它表示失败
						 * @param responseResult
						 *            业务服务器返回响应结果
						 */
						@Override
						public void VideoShowActionApiCallBake(
								String requestAction, int responseSucceed,
								String responseResult) {
							LogUtil.info("MaterialUpdateControl", String.format(
									"actionID = %d and msg = %s",
									responseSucceed, responseResult));
							if (requestAction
									.equals("/materialClient/getMaterialVer.htm")
									&& responseSucceed == 1) {
								// responseResult is passed through exactly as the business server
								// returned it.
								callback.onSuccess(responseResult);
							} else {
								callback.onFailed("获取更新失败");
							}
						}

					});

			// 发送请求
			vsCommunityRequest.sendRequest(
					"/materialClient/getMaterialVer.htm");

		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions raised while building or sending the request reach this point.
			// Server-side failures arrive through the listener instead.
			callback.onFailed("获取更新失败");
		}
	}

}
