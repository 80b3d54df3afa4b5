package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * Login page of the video host, shown in a web view. When the host sends the browser on with an
 * access_token (in the query or the fragment), the token is kept and the screen closes, so likes
 * can be sent in the user's name.
 */
public class InsLoginActivity extends BaseActivity {
	private static final String PREFS_NAME = "ins_login";
	private static final String KEY_TOKEN = "access_token";

	/**
	 * Loads the saved token into ConfigServer.token ("" when nobody logged in).
	 */
	public static void syncToken(Context context) {
		ConfigServer.token = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_TOKEN, "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String token = readToken(url);
				if (token == null) {
					return false;
				}
				getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putString(KEY_TOKEN, token).commit();
				ConfigServer.token = token;
				finish();
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	private static String readToken(String url) {
		Uri uri = Uri.parse(url);
		String token = uri.getQueryParameter(KEY_TOKEN);
		if (token == null && uri.getFragment() != null) {
			token = Uri.parse("?" + uri.getFragment()).getQueryParameter(KEY_TOKEN);
		}
		return token == null || token.length() == 0 ? null : token;
	}
}
