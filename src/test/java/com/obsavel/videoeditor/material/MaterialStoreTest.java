package com.obsavel.videoeditor.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MaterialActivity;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.activity.MaterialCategorySettingActivity;
import com.obsavel.videoeditor.activity.MaterialDetailActivity;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;
import com.obsavel.videoeditor.view.GridLayout;
import com.torberio.fontsdk.FontSdk;
import com.torberio.fontsdk.model.FontItem;
import com.obsavel.videoeditor.gsonentity.Material;
import com.videomaker.videomusic.R;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import com.obsavel.videoeditor.activity.ConfigTextActivity;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import stubs.server.LocalServer;
import stubs.server.LocalServerRule;

@RunWith(RobolectricTestRunner.class)

public class MaterialStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Rule
	public LocalServerRule server = new LocalServerRule();

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@After
	public void tearDown() throws Exception {
		// the font SDK keeps its folders and tasks for the whole run: leave no font behind
		for (Object font : FontSdk.getInstance().getAllFonts()) {
			FontSdk.getInstance().removeDownload((FontItem) font);
		}
		// and no worker thread of the screens that the test opened
		Idle.untilAppIdle();
	}

	private static Activity follow(Activity from, Class<? extends Activity> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private Activity openCategory(int index) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(4).performClick();
		Activity store = follow(main, MaterialActivity.class);
		GridView grid = (GridView) store.findViewById(R.id.gv_material_category);
		grid.performItemClick(grid.getChildAt(index), index, index);
		return follow(store, MaterialCategoryActivity.class);
	}

	/** The rows of a list as its adapter makes them (the store's lists have no height yet). */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The names the editor's My fonts grid shows, after it reloaded on resume. */
	private static String names(final GridView grid, final int count) throws Exception {
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == count;
			}
		});
		StringBuilder names = new StringBuilder();
		for (int i = 1; i < grid.getAdapter().getCount(); i++) {
			names.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemType)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void fontsDownloadedFromTheStoreReachTheEditorAndARemovedOneLeavesBoth() throws Exception {
		// the editor's text screen on a one-photo project: add a text, open its panel, My fonts
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		File photo = new File(folder.getRoot(), "a.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		db.addClip(photo.getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigTextActivity.class)
				.putExtra("serializableImgData", db).putExtra("load_type", "image");
		ActivityController<ConfigTextActivity> editor = Robolectric.buildActivity(ConfigTextActivity.class, intent).setup();
		editor.windowFocusChanged(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ConfigTextActivity text = editor.get();
		text.findViewById(R.id.ib_add_text_conf_text).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.dialog_edit)).setText("Hello");
		input.findViewById(R.id.bt_dialog_ok).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		text.findViewById(R.id.bt_duration_selection).performClick();
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RadioButton) panel.findViewById(R.id.toolbox_my_font)).setChecked(true);
		GridView grid = (GridView) panel.findViewById(R.id.gv_config_text_my_font);
		assertEquals("", names(grid, 1));

		// its "+" opens the store's font page: download both fonts
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_add_more_font).performClick();
		editor.pause();
		final Activity store = follow(text, MaterialCategoryActivity.class);
		final ListView list = ((SuperListview) store.findViewById(R.id.list_material)).getList();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		});
		for (int i = 0; i < 2; i++) {
			row(list, i).findViewById(R.id.btn_download_material_item).performClick();
		}
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, 0).findViewById(R.id.iv_complete_material_item).getVisibility() == View.VISIBLE
						&& row(list, 1).findViewById(R.id.iv_complete_material_item).getVisibility() == View.VISIBLE;
			}
		});
		editor.resume();
		String shown = names(grid, 3);
		assertTrue(shown, shown.equals("Sample Classic") || shown.equals("Classic Sample"));

		// the store's settings, font page: remove the first font listed there
		editor.pause();
		store.findViewById(R.id.rl_next).performClick();
		Activity settings = follow(store, MaterialCategorySettingActivity.class);
		ListView fonts = (ListView) settings.findViewById(R.id.listview_material_setting);
		String removed = ((FontItem) fonts.getAdapter().getItem(0)).getFontName();
		row(fonts, 0).findViewById(R.id.rl_remove_font_setting_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
		editor.resume();
		assertEquals(removed.equals("Sample") ? "Classic" : "Sample", names(grid, 2));
		// its store row offers the download again
		int index = removed.equals("Sample") ? 0 : 1;
		assertEquals(removed, ((Material) list.getAdapter().getItem(index)).getFont().getFontName());
		assertEquals(View.VISIBLE, row(list, index).findViewById(R.id.btn_download_material_item).getVisibility());
		// settings opened again lists the other font only
		store.findViewById(R.id.rl_next).performClick();
		settings = follow(store, MaterialCategorySettingActivity.class);
		fonts = (ListView) settings.findViewById(R.id.listview_material_setting);
		assertEquals(1, fonts.getAdapter().getCount());
	}

	@Test
	public void aRemovedStickerPackLeavesNoFilesAndTheStoreOffersItAgain() throws Exception {
		final Activity stickers = openCategory(2);
		final ListView list = ((SuperListview) stickers.findViewById(R.id.lv_emoji_list_material)).getList();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		});
		// the first pack's page: Download
		list.performItemClick(row(list, 0), 0, 0);
		final Activity detail = follow(stickers, MaterialDetailActivity.class);
		detail.findViewById(R.id.btn_emoji_download_materail_detail).performClick();
		final File unpacked = new File(FileManager.getMaterialDir(), "1001material");
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(detail).getNextStartedService();
		Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return unpacked.isDirectory() && VideoEditorApplication.getInstance().getMaterialStateMap().get(1001) != null
						&& VideoEditorApplication.getInstance().getMaterialStateMap().get(1001) == 3;
			}
		});
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_complete_material_item).getVisibility());

		// the store's settings, sticker page: remove it
		stickers.findViewById(R.id.rl_next).performClick();
		Activity settings = follow(stickers, MaterialCategorySettingActivity.class);
		final ListView packs = (ListView) settings.findViewById(R.id.listview_material_setting);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return packs.getAdapter().getCount() == 1;
			}
		});
		row(packs, 0).findViewById(R.id.rl_remove_emoji_setting_item).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				// the removal thread deletes the files, then the record, then the state: wait for its last step
				return !unpacked.exists() && !VideoEditorApplication.getInstance().getMaterialStateMap().containsKey(1001);
			}
		});
		assertTrue(VideoEditorApplication.getInstance().getDbHelper().materialDao.getMaterialsByType(1).isEmpty());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_complete_material_item).getVisibility());
	}

	@Test
	public void aSoundPageWithoutAMaterialListShowsAnEmptyList() throws Exception {
		// the server answers the sound page with success but no "materiallist" field
		server.get().addHandler("/zone/soundClient/getSounds.htm", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				LocalServer.sendJson(ex, "{\"retCode\":1,\"nextStartId\":0}");
			}
		});
		Activity sounds = openCategory(3);
		Idle.untilAppIdle();
		ListView list = ((SuperListview) sounds.findViewById(R.id.lv_theme_list_material)).getList();
		assertEquals(0, list.getAdapter().getCount());
	}
}
