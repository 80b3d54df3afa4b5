/*
 * Turns a JSONObject into a flat list of name/value pairs for form-style requests. Nested object
 * keys are wrapped in brackets after their parent, so {"a":{"b":1}} gives a[b]=1. Array elements
 * all reuse the array's key with no index, so {"c":[1,2]} gives c=1 and c=2. Scalars become their
 * toString text.
 */
package com.obsavel.videoeditor.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParams {


	ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	public JsonParams() {
	}

	public JsonParams(JSONObject json) {
		try {
			// A null prefix marks top-level keys, which stay unwrapped. If parsing fails partway,
			// the pairs added so far are kept.
			flattenObject(json, null);
		} catch (JSONException e) {
			// ignore, quietly fail
		}
	}

	public List<NameValuePair> getParams() {
		// The live list is returned, so later addParam calls show up in it.
		return this.params;
	}

	public void addParam(String key, String value) {
		params.add(new BasicNameValuePair(key, value));
	}

	private void flattenArray(JSONArray json, String prefix)
			throws JSONException {
		final int arrayLength = json.length();
		// Nested arrays and objects inside an array get the same prefix as the array itself, so
		// their values share one name.
		for (int index = 0; index < arrayLength; index++) {
			Object value = json.get(index);
			if (value instanceof JSONObject) {
				flattenObject((JSONObject) value, prefix);
			} else if (value instanceof JSONArray) {
				flattenArray((JSONArray) value, prefix);
			} else {
				addParam(prefix, value.toString());
			}
		}
	}

	private void flattenObject(final JSONObject json, String prefix)
			throws JSONException {
		// The anonymous Iterable lets the for-each loop walk json.keys() directly; keys come in
		// JSONObject's iteration order.
		for (String key : new Iterable<String>() {
			public Iterator<String> iterator() {
				return json.keys();
			}
		}) {
			Object value = json.get(key);
			if (prefix != null) {
				key = prefix + "[" + key + "]";
			}
			if (value instanceof JSONObject) {
				flattenObject((JSONObject) value, key);
			} else if (value instanceof JSONArray) {
				flattenArray((JSONArray) value, key);
			} else {
				addParam(key, value.toString());
			}
		}
	}

}
