package com.dorlelor.adsdk.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dorlelor.adsdk.NativeAdsManager;
import com.dorlelor.adsdk.b.AdUrlBuilder;
import com.dorlelor.adsdk.click.AdItem;
import com.obsavel.videoeditor.Idle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdConfigLoaderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	/** Fetches the platform config as the ad SDK does and waits for Volley to finish it. */
	private void fetchConfig() throws InterruptedException {
		final boolean[] done = new boolean[1];
		VolleyHelper.getRequestQueue(context).addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				done[0] = true;
			}
		});
		new AdConfigLoader(context).fetchConfig(1012, 1777);
		long end = System.currentTimeMillis() + 20000;
		while (!done[0] && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done[0]);
	}

	@Test
	public void configRequestFailsCleanlyWhenNoAdServerAnswers() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		AdUrlBuilder.HOST_URL = "http://127.0.0.1:" + port;

		fetchConfig();

		assertEquals(-1, Prefs.getInt(context, "loadorder_first", -1));
		assertEquals("", Prefs.getString(context, "key_fb_native_adsid", ""));
	}

	/** A local server that answers the given path with the given reply. */
	private static HttpServer serve(String path, final String reply) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	/** Fetches the platform config from a local server that answers with the given reply. */
	private void fetchConfigReply(String reply) throws Exception {
		HttpServer server = serve("/platform/config", reply);
		try {
			AdUrlBuilder.HOST_URL = "http://127.0.0.1:" + server.getAddress().getPort();
			fetchConfig();
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void configReplyOrdersTheNetworksByWeight() throws Exception {
		fetchConfigReply("{\"ads\":[{\"platform\":\"facebook\",\"weight\":1,\"adsId\":{\"banner\":\"fb-b\",\"native\":\"fb-n\"}},"
				+ "{\"platform\":\"pingstart\",\"weight\":5,\"adsId\":{}}]}");

		assertEquals(2, Prefs.getInt(context, "loadorder_first", -1));
		assertEquals(1, Prefs.getInt(context, "loadorder_second", -1));
		assertEquals("fb-n", Prefs.getString(context, "key_fb_native_adsid", ""));
	}

	@Test
	public void configReplyWithOneNetworkIsSaved() throws Exception {
		fetchConfigReply("{\"ads\":[{\"platform\":\"pingstart\",\"weight\":5,\"adsId\":{}}]}");

		assertEquals(2, Prefs.getInt(context, "loadorder_first", -1));
	}

	/** An ad record whose click URL is not a store link, so a click follows it in the WebView. */
	private AdItem ad(String packageName) throws Exception {
		return new AdItem(new JSONObject().put("title", packageName).put("packagename", packageName)
				.put("click_url", "http://127.0.0.1:1/click/" + packageName), context);
	}

	@Test
	public void clickOnASecondAdInstallsThatAdsClientOnTheSharedWebView() throws Exception {
		NativeAdsManager manager = new NativeAdsManager(context, 1012, 1777, 2, "", "");
		View first = new View(context);
		View second = new View(context);
		manager.registerNativeView(ad("com.example.first"), first);
		manager.registerNativeView(ad("com.example.second"), second);

		first.performClick();
		second.performClick();

		Field field = NativeAdsManager.class.getDeclaredField("webView");
		field.setAccessible(true);
		WebView webView = (WebView) field.get(manager);
		// The redirect chain fails: the installed client sends the user to its ad's store page.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "no host", "http://127.0.0.1:1/click/com.example.second");

		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.example.second", store.getDataString());
	}

	@Test
	public void loadedAdsReachTheManagersListener() throws Exception {
		String reply = new JSONObject().put("ads", new JSONArray().put(new JSONObject()
				.put("title", "Photo Grid").put("packagename", "com.example.grid"))).toString();
		HttpServer server = serve("/v3/api/nativeads", reply);
		final List<AdItem> loaded = new ArrayList<AdItem>();
		try {
			AdUrlBuilder.HOST_URL = "http://127.0.0.1:" + server.getAddress().getPort();
			NativeAdsManager manager = new NativeAdsManager(context, 1012, 1774, 5, "", "");
			manager.setListener(new NativeAdsManager.NativeAdListener() {
				public void onAdLoaded(ArrayList<AdItem> ads) {
					loaded.addAll(ads);
				}

				public void onAdError() {
				}

				public void onAdOpened() {
				}

				public void onAdClicked() {
				}
			});
			manager.loadAds();
			for (int i = 0; i < 1000 && loaded.isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			server.stop(0);
		}
		assertEquals(1, loaded.size());
		assertEquals("Photo Grid", loaded.get(0).getTitle());
	}
}
