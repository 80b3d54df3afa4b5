package com.obsavel.videoeditor.data;

import static org.junit.Assert.assertEquals;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.model.RecommendVideo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

	@Rule
	public LocalServerRule server = new LocalServerRule();

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	/** The feed sends created_time in seconds; the list keeps milliseconds, as its dates are shown. */
	@Test
	public void feedTimesAreKeptInMilliseconds() throws Exception {
		final Object[] result = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		ServerApi.fetchMediumList(1, ConfigServer.REQUEST_TYPE_RECOMMENT, new StartConfigLoader.ConfigCallback() {
			@Override
			public void onSuccess(Object responseResult) {
				result[0] = responseResult;
				done.countDown();
			}

			@Override
			public void onFailed(String responseResult) {
				result[0] = responseResult;
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
		// 2026-01-01 00:00 UTC
		assertEquals(1767225600000L, ((List<RecommendVideo>) result[0]).get(0).videoInfo.getTime());
	}
}
