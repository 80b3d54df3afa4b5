/*
 * Stand-in for the Umeng push SDK's UMessage (the push service cannot be had here): one push
 * message read from its JSON, {"msg_id":..., "body":{"title","text","custom","url","img",
 * "activity"}, "extra":{key:value}}.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
	public String msg_id;
	public String title;
	public String text;
	public String custom;
	public String url;
	public String img;
	public String activity;
	public Map<String, String> extra;

	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.optString("msg_id", null);
		JSONObject body = json.optJSONObject("body");
		if (body == null) {
			body = json;
		}
		title = body.optString("title", null);
		text = body.optString("text", null);
		custom = body.optString("custom", null);
		url = body.optString("url", null);
		img = body.optString("img", null);
		activity = body.optString("activity", null);
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			extra = new HashMap<String, String>();
			Iterator<String> keys = ex.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, ex.getString(key));
			}
		}
	}
}
