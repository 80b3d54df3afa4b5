package com.torberio.fontsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.obsavel.videoeditor.Idle;
import com.torberio.fontsdk.callback.DownloadListener;
import com.torberio.fontsdk.callback.ObjectListener;
import com.torberio.fontsdk.callback.RequestListener;
import com.torberio.fontsdk.download.DownloadManager;
import com.torberio.fontsdk.model.FontItem;
import com.torberio.fontsdk.model.FontState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FontSdkTest {

	@Rule
	public LocalServerRule server = new LocalServerRule();
	private Application app;

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FontSdk.init(app, "testkey", null);
	}

	/** Runs the main looper until the flag array holds a value (callbacks arrive there). */
	private static void waitFor(Object[] slot) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (slot[0] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void fontListIsFetchedAndAFontIsDownloadedReadyToUse() throws Exception {
		List fonts = fontList();
		assertEquals(2, fonts.size());
		FontItem font = (FontItem) fonts.get(0);
		assertEquals("sample", font.getIcon());
		assertEquals(FontState.ONLINE, font.resolveStatus());

		Object[] saved = new Object[1];
		FontSdk.getInstance().downloadFont(endInto(saved), font, app);
		waitFor(saved);

		assertFalse((String) saved[0], ((String) saved[0]).startsWith("failed: "));
		assertEquals(font.getFontSize(), new File((String) saved[0]).length());
		assertEquals(FontState.SUCCESS, font.resolveStatus());
		assertTrue(FontSdk.getInstance().isFontReady(font));
		// the unpacked font is found again among the local fonts
		List local = FontSdk.getInstance().getAllFonts();
		assertEquals(1, local.size());
		assertEquals("Sample", ((FontItem) local.get(0)).getFontName());
		assertTrue(new File(((FontItem) local.get(0)).getZhLocalPath()).exists());
	}

	/** The service's font list. */
	private List fontList() throws InterruptedException {
		final Object[] list = new Object[1];
		FontSdk.getInstance().loadFont(new ObjectListener() {
			@Override
			public void onLoaded(Object object) {
				list[0] = object;
			}

			@Override
			public void onFailed(String msg) {
				list[0] = "failed: " + msg;
			}
		}, "us");
		waitFor(list);
		return (List) list[0];
	}

	/** A listener that puts the saved path or "failed: message" into the slot. */
	private static RequestListener endInto(final Object[] slot) {
		return new RequestListener() {
			@Override
			public void onResponse(String response) {
			}

			@Override
			public void onSaved(String filePath, String path) {
				slot[0] = path;
			}

			@Override
			public void onFailure(String filePath, int error, String msg) {
				slot[0] = "failed: " + msg;
			}

			@Override
			public void onProgress(String filePath, long downloaded, long length) {
			}

			@Override
			public void onCancel(String filePath) {
			}

			@Override
			public void onFinish(String filePath) {
			}
		};
	}

	/** The SDK's file download reports progress as (received, length), length being the file's size. */
	@Test
	public void downloadProgressIsReceivedBytesOfTheFileLength() throws Exception {
		final List<long[]> progress = new ArrayList<long[]>();
		final Object[] done = new Object[1];
		String path = new File(app.getCacheDir(), "sample.zip").getPath();
		DownloadManager.getInstance(app).download(server.get().getBaseUrl() + "/fonts/sample.zip", path,
				new DownloadListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onProgress(long received, long length) {
						progress.add(new long[] { received, length });
					}

					@Override
					public void onComplete(String path) {
						done[0] = path;
					}

					@Override
					public void onFailure(Throwable e) {
						done[0] = e;
					}

					@Override
					public void onMessage(String msg) {
					}
				});
		waitFor(done);

		assertEquals(path, done[0]);
		long size = new File(path).length();
		assertTrue(progress.size() > 0);
		for (long[] p : progress) {
			assertTrue("received " + p[0] + " of " + p[1], p[0] > 0 && p[0] <= p[1]);
			assertEquals(size, p[1]);
		}
	}

	/**
	 * A font download that failed stays known; downloading it again with a new listener
	 * reuses that task, and the new listener hears how the new try ends.
	 */
	@Test
	public void downloadingAFailedFontAgainTellsTheNewListener() throws Exception {
		FontItem font = (FontItem) fontList().get(0);
		server.get().stop(); // the font service can no longer be reached

		Object[] first = new Object[1];
		FontSdk.getInstance().downloadFont(endInto(first), font, app);
		waitFor(first);
		assertEquals("failed: cannot get file length", first[0]);

		Object[] second = new Object[1];
		FontSdk.getInstance().downloadFont(endInto(second), font, app);
		waitFor(second);
		assertEquals("failed: cannot get file length", second[0]);
	}
}
