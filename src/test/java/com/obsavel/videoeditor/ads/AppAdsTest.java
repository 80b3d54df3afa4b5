package com.obsavel.videoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.adapter.AdAppAdapter;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.videomaker.videomusic.R;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalServer;
import stubs.server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppAdsTest {

	@Rule
	public LocalServerRule server = new LocalServerRule();
	private final Context context = RuntimeEnvironment.getApplication();
	private volatile JsonObject request;

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	/** Keeps the JSON request that reaches path and answers it with reply. */
	private void answer(String path, final String reply) {
		server.get().addHandler(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				request = LocalServer.readRequest(ex);
				LocalServer.sendJson(ex, reply);
			}
		});
	}

	@Test
	public void wallAdRequestAsksForOnePageOfTheConfiguredAd() throws Exception {
		answer("/glispa/native-ad/", "{\"ads\":[]}");
		GlispaAdWall wall = GlispaAdWall.getInstace(context, "127.0.0.1", "US");

		// The wall's own load does nothing, so the task runs on a worker thread here.
		Thread worker = new Thread(new AdRequestTask(wall));
		worker.start();
		worker.join(10000);

		assertTrue(String.valueOf(request), request != null && request.has("ad"));
		assertEquals("YOUR_GLISPA_AD_ID", request.getAsJsonObject("ad").get("id").getAsString());
		assertEquals(wall.onePageNumber, request.getAsJsonObject("ad").get("count").getAsInt());
	}

	@Test
	public void adRowShowsTheAppsIcon() throws Exception {
		AdAppInfo app = new AdAppInfo();
		app.setAppName("Photo Frames");
		app.setAppIconPath(server.get().getResourceUrl() + "icon/5001.png");
		app.setChannel("GLISPANEWAPI");
		AdAppAdapter adapter = new AdAppAdapter(context);
		adapter.addAds(Collections.singletonList(app), true);

		View row = adapter.getView(0, null, new FrameLayout(context));
		final ImageView icon = (ImageView) row.findViewById(R.id.iv_hl_ad_item);
		// While loading the row shows the adapter's placeholder, then the downloaded icon.
		Idle.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.photo;
			}
		});

		Drawable shown = icon.getDrawable();
		assertTrue("the row still shows the layout's empty photo", shadowOf(shown).getCreatedFromResId() != R.drawable.empty_photo);
		assertEquals(48, ((BitmapDrawable) shown).getBitmap().getWidth());
	}

	@Test
	public void failedAppWallRequestPostsEvent10() throws Exception {
		answer("/zone/appClient/getAppWallData.htm", "{\"retCode\":0,\"retMsg\":\"no wall\"}");
		final boolean[] posted = new boolean[1];
		EditorEventListener listener = new EditorEventListener() {
			@Override
			public void onMaterialEvent(MaterialEvent event) {
				posted[0] = true;
			}
		};
		EventBus.getInstance().register(10, listener);
		try {
			AppWallTrafficControl.getInstace().getAppWallType(context, new Handler(Looper.getMainLooper()));
			Idle.until(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return request != null;
				}
			});
			Idle.untilAppIdle();

			assertEquals("/appClient/getAppWallData.htm", request.get("actionId").getAsString());
			assertTrue("no event 10 after the failed request", posted[0]);
		} finally {
			EventBus.getInstance().unregister(10, listener);
		}
	}
}
