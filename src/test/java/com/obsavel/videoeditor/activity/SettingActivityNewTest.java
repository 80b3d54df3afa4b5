package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.SettingsAdapter;
import com.obsavel.videoeditor.entity.SettingItem;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings page, opened from the home screen's settings button: the choices made there are
 * the ones the app then uses.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityNewTest {

	private MainActivity main;

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	private SettingActivityNew openSettings() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_main_setting).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivityNew.class, next).setup().get();
	}

	/** Taps the row with the given id (positions skip the hidden rows) and gives its view. */
	private static View tapRow(SettingActivityNew settings, int id) {
		ListView list = (ListView) settings.findViewById(R.id.setting_list);
		SettingsAdapter adapter = (SettingsAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((SettingItem) adapter.getItem(i)).getId() == id) {
				View row = adapter.getView(i, null, list);
				list.performItemClick(row, i, i);
				return row;
			}
		}
		throw new AssertionError("no row " + id);
	}

	private static void choose(int optionId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(optionId).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void outputPathAndExportQualityChosenInSettingsAreTheOnesTheAppUses() {
		SettingActivityNew settings = openSettings();
		// A removable card besides the primary storage, as the app finds it at its start (the
		// host's context reports one storage only).
		VideoEditorApplication.hasSecondaryStorage = true;
		try {
			tapRow(settings, 4);
			choose(R.id.rb_1);
			// The choice looks for the card again, which the host does not report.
			VideoEditorApplication.hasSecondaryStorage = true;
			assertTrue(VideoEditorApplication.useSecondStorage());
		} finally {
			VideoEditorApplication.hasSecondaryStorage = false;
		}

		tapRow(settings, 2);
		choose(R.id.rb_2);
		// The share screen reads the export quality so.
		assertEquals(2, VideoEditorPrefs.getExportType(settings, 0));
	}

	@Test
	public void pushRowTogglesAndStores() {
		SettingActivityNew settings = openSettings();
		tapRow(settings, 5);
		choose(R.id.rb_1);
		assertFalse(VideoEditorPrefs.isPushMessage(settings));

		// The row's switch shows the stored value and flipping it stores the new one.
		CompoundButton toggle = (CompoundButton) tapRow(settings, 5).findViewById(R.id.bt_push_switch);
		ShadowDialog.getLatestDialog().dismiss();
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(VideoEditorPrefs.isPushMessage(settings));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void languageChosenInSettingsIsTheOneTheAppUses() {
		SettingActivityNew settings = openSettings();
		// In zh-CN the home grid has no app wall cell.
		assertEquals(8, ((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildCount());

		tapRow(settings, 10);
		Intent next = shadowOf(settings).getNextStartedActivity();
		SettingLanguageActivity language = Robolectric.buildActivity(SettingLanguageActivity.class, next)
				.setup().get();
		ListView rows = (ListView) language.findViewById(R.id.st_editor_listview);
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(language.isFinishing());
		assertEquals("en", VideoEditorApplication.language);
		// The home screen is built again in English: the grid gains the app wall.
		MainActivity home = MainActivity.instance;
		assertEquals(9, ((GridLayout) home.findViewById(R.id.home_gridlayout)).getChildCount());
	}
}
