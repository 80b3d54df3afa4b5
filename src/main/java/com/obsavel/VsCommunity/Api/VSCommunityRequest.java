package com.obsavel.VsCommunity.Api;

import android.content.Context;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends community requests: putParam registers the parameters and the callback of an action,
 * sendRequest posts them (as encrypted JSON, through VSAsyncRequestEntity) and hands the reply to
 * the callback with status 1 when the server answered "retCode":1, else 0.
 */
public class VSCommunityRequest {

	private static VSCommunityRequest instance;

	private final Map<String, BaseRequestParam> params = new HashMap<String, BaseRequestParam>();
	private final Map<String, VSApiInterFace> callbacks = new HashMap<String, VSApiInterFace>();

	public static synchronized VSCommunityRequest getInstance() {
		if (instance == null) {
			instance = new VSCommunityRequest();
		}
		return instance;
	}

	public synchronized void putParam(BaseRequestParam param, Context context, VSApiInterFace callback) {
		String actionId = param.getActionId();
		params.put(actionId, param);
		callbacks.put(actionId, callback);
	}

	public synchronized void sendRequest(final String actionId) {
		BaseRequestParam param = params.remove(actionId);
		final VSApiInterFace callback = callbacks.remove(actionId);
		if (param == null) {
			return;
		}
		VSAsyncRequestEntity entity = new VSAsyncRequestEntity(new VSAsyncRequestEntity.ResponseListener() {
			@Override
			public void ResponseCallBack(String result) {
				if (callback != null) {
					callback.VideoShowActionApiCallBake(actionId, getStatus(result), result);
				}
			}
		});
		entity.execute(new VsCommunityRequestParam(actionId, new Gson().toJson(param), 0));
	}

	static int getStatus(String result) {
		try {
			return new JSONObject(result).optInt("retCode", 0) == 1 ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}
}
