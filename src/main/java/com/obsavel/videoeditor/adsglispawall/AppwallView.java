package com.obsavel.videoeditor.adsglispawall;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.dradelor.videoeditor.database.ConfigServer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Glispa app wall: a web page of suggested apps served by the ad server (ConfigServer base +
 * "/glispa/appwall/<wall id>?<parameters>"). With no ad server it stays blank.
 */
public class AppwallView extends WebView {

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public AppwallView(Context context) {
		this(context, null);
	}

	public AppwallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient());
	}

	/** A display option of the wall, such as "showHeader" "0". */
	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void load(String appwallId) {
		Uri.Builder uri = Uri.parse(ConfigServer.getBaseUrl() + "/glispa/appwall/").buildUpon().appendPath(appwallId);
		for (Map.Entry<String, String> p : parameters.entrySet()) {
			uri.appendQueryParameter(p.getKey(), p.getValue());
		}
		loadUrl(uri.build().toString());
	}
}
