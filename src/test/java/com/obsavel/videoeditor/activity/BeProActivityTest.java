package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.LocalServerRule;

/**
 * Be pro by its tasks: the store's pro sticker pack asks for a purchase; the home banner's be-pro
 * screen keeps "Activate" disabled until its three tasks are done; after them and "Activate" the
 * pack downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class BeProActivityTest {

	@Rule
	public LocalServerRule server = new LocalServerRule();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup();
	}

	/** Home tool box, store, stickers: the pro pack's (Stars, the second) page with Download tapped. */
	private static Activity downloadProPack(MainActivity main) throws Exception {
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(4).performClick();
		Activity store = follow(main, MaterialActivity.class).get();
		GridView grid = (GridView) store.findViewById(R.id.gv_material_category);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Activity stickers = follow(store, MaterialCategoryActivity.class).get();
		ListView list = ((SuperListview) stickers.findViewById(R.id.lv_emoji_list_material)).getList();
		for (int i = 0; i < 1000 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
			Thread.sleep(10);
			idle();
		}
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity detail = follow(stickers, MaterialDetailActivity.class).get();
		detail.findViewById(R.id.btn_emoji_download_materail_detail).performClick();
		idle();
		return detail;
	}

	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Test
	public void theThreeTasksAndActivateUnlockTheProStickerPack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity detail = downloadProPack(main);
		Dialog buy = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.setting_purchase),
				((Button) buy.findViewById(R.id.bt_dialog_ok)).getText().toString());
		assertNull(shadowOf(detail).getNextStartedService());
		buy.dismiss();

		// The fifth home banner names the be-pro screen: four swipes to it, then a tap.
		ViewFlipper banners = (ViewFlipper) main.findViewById(R.id.home_advFlipper);
		for (int i = 0; i < 1000 && banners.getChildCount() < 5; i++) {
			Thread.sleep(10);
			idle();
		}
		for (int i = 0; i < 4; i++) {
			banners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 40, 0));
			banners.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 40, 0));
		}
		banners.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 100, 40, 0));
		banners.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 40, 0));
		ActivityController<BeProActivity> controller = follow(main, BeProActivity.class);
		BeProActivity bepro = controller.get();
		ListView tasks = (ListView) bepro.findViewById(R.id.list_task);
		Button activate = (Button) bepro.findViewById(R.id.bt_bepro_activate);
		assertFalse(activate.isEnabled());

		// Task 1: every editing tip seen, then "Task complete".
		tasks.performItemClick(null, 0, 0);
		controller.pause();
		Activity skills = follow(bepro, BeProEditingSkillActivity.class).get();
		ListView tips = (ListView) skills.findViewById(R.id.list_skill);
		Button complete = (Button) skills.findViewById(R.id.bt_bepro_activate);
		for (int i = 0; i < BeProEditingSkillActivity.skillGifNames.length; i++) {
			assertFalse(complete.isEnabled());
			tips.performItemClick(null, i, i);
			// The tip's page shows its GIF from the server's tip folder.
			Dialog tip = ShadowDialog.getLatestDialog();
			String page = shadowOf((WebView) tip.findViewById(R.id.webview_skill)).getLastLoadData().data;
			HttpURLConnection gif = (HttpURLConnection) new URL(page.replaceAll("(?s).*src='([^']*)'.*", "$1")).openConnection();
			assertEquals(200, gif.getResponseCode());
			assertEquals("image/gif", gif.getContentType());
			gif.disconnect();
			tip.findViewById(R.id.bt_known).performClick();
			idle();
		}
		complete.performClick();
		assertTrue(skills.isFinishing());
		controller.resume();
		assertFalse(activate.isEnabled());

		// Task 2, shared with friends; task 3, followed: each hands the user to another app.
		tasks.performItemClick(null, 1, 1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(bepro).getNextStartedActivity().getAction());
		controller.pause().resume();
		assertFalse(activate.isEnabled());
		tasks.performItemClick(null, 2, 2);
		assertEquals(Intent.ACTION_VIEW, shadowOf(bepro).getNextStartedActivity().getAction());
		controller.pause().resume();
		assertTrue(activate.isEnabled());
		assertFalse(VideoEditorApplication.isProUser());

		activate.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
		assertTrue(bepro.isFinishing());

		detail = downloadProPack(main);
		Intent download = shadowOf(detail).getNextStartedService();
		Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);
		File unpacked = new File(FileManager.getMaterialDir(), "1002material");
		for (int i = 0; i < 1000 && !(unpacked.isDirectory()
				&& Integer.valueOf(3).equals(VideoEditorApplication.getInstance().getMaterialStateMap().get(1002))); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(unpacked.isDirectory());
		assertEquals(Integer.valueOf(3), VideoEditorApplication.getInstance().getMaterialStateMap().get(1002));
	}
}
