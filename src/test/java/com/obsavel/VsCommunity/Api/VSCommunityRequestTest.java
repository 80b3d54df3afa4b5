package com.obsavel.VsCommunity.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.bean.MaterialVerRequestParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.server.LocalServer;
import stubs.server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class VSCommunityRequestTest {

	@Rule
	public LocalServerRule server = new LocalServerRule();
	private volatile byte[] rawBody;
	private volatile String reply;
	private volatile int status = -1;

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Test
	public void requestGoesOutEncryptedAndTheServerReadsItBack() throws Exception {
		server.get().addHandler("/zone/echo/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				rawBody = LocalServer.readBody(ex);
				String key;
				try {
					key = app.security.crypto.des.KeyHelper.generateKey("YOUR_REQUEST_KEY_SEED", 3, "UTF-8");
					String json = new String(app.security.crypto.des.DesCrypto.decrypt(key.getBytes("UTF-8"), rawBody),
							StandardCharsets.UTF_8);
					JsonObject out = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
					out.addProperty("retCode", 1);
					LocalServer.sendJson(ex, out.toString());
				} catch (Exception e) {
					LocalServer.send(ex, 400, "text/plain", new byte[0]);
				}
			}
		});
		MaterialVerRequestParam param = new MaterialVerRequestParam();
		param.setActionId("/echo/read.htm");
		param.setLang("de");
		param.setStartId(7);
		VSCommunityRequest request = VSCommunityRequest.getInstance();
		request.putParam(param, RuntimeEnvironment.getApplication(), new VSApiInterFace() {
			@Override
			public void VideoShowActionApiCallBake(String actionID, int result, String str) {
				reply = str;
				status = result;
			}
		});
		request.sendRequest("/echo/read.htm");

		for (int i = 0; i < 500 && reply == null; i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}

		assertNotNull(rawBody);
		assertFalse(new String(rawBody, StandardCharsets.ISO_8859_1).contains("read.htm"));
		assertEquals(1, status);
		JSONObject echoed = new JSONObject(reply);
		assertEquals("de", echoed.getString("lang"));
		assertEquals(7, echoed.getInt("startId"));
		assertEquals("/echo/read.htm", echoed.getString("actionId"));
	}
}
