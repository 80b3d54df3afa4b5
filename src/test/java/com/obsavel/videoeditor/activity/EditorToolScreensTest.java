package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.ads.AdTrafficControl;
import com.obsavel.videoeditor.ads.AppStickerSelectTrafficControl;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.videomaker.videomusic.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's sticker screen opens its sticker picker, and the music screen's picker swipes to
 * its local page: each screen holds the views of the types that its code casts and indexes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorToolScreensTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	/** The editor on a project of one picture, with a tool tapped; its screen is returned. */
	private Activity openTool(int toolId, Class<? extends Activity> screen) throws Exception {
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		File photo = new File(folder.getRoot(), "a.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		db.addClip(photo.getPath());
		Intent intent = new Intent().putExtra("serializableImgData", db).putExtra("load_type", "image");
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
		editor.findViewById(toolId).performClick();
		return follow(editor, screen);
	}

	private static Activity follow(Activity from, Class<? extends Activity> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().windowFocusChanged(true).get();
	}

	@Test
	public void stickerScreenOpensItsStickerPicker() throws Exception {
		Activity stickers = openTool(R.id.bt_editor_sticker, ConfigStickerActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		View add = stickers.findViewById(R.id.ib_add_sticker_conf_sticker);
		assertTrue(add.isEnabled());
		add.performClick();
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		assertNotNull(picker.getContentView().findViewById(R.id.emojis_pager));
	}

	@Test
	public void musicPickerSwipesToItsLocalPage() throws Exception {
		Activity music = openTool(R.id.bt_editor_music, ConfigMusicActivity.class);
		music.findViewById(R.id.conf_add_music).performClick();
		Activity picker = follow(music, MusicActivityNew.class);
		((ViewPager) picker.findViewById(R.id.viewPager)).setCurrentItem(1);
		assertEquals(R.id.music_nav_local, ((RadioGroup) picker.findViewById(R.id.music_nav_bar))
				.getCheckedRadioButtonId());
		// Each page loads its list on a worker thread behind a loading dialog (the local page twice):
		// the test waits for the loads to end and the dialogs to close, as the user for the lists.
		Idle.untilAppIdle();
		for (Dialog loading : ShadowDialog.getShownDialogs()) {
			assertFalse(loading.isShowing());
		}
	}

	/** With ads on, the settings page (last) starts with the ad cell too, so its first entry stays a cell. */
	@Test
	public void stickerPickerWithAdsKeepsTheSettingsPagesFirstEntry() throws Exception {
		// One in-house ad, as the app's ad loading hands it over.
		final List<AdAppInfo> ads = new ArrayList<AdAppInfo>();
		AdAppInfo ad = new AdAppInfo();
		ad.setAppName("An app");
		ad.setChannel("system");
		ads.add(ad);
		AppStickerSelectTrafficControl control = AppStickerSelectTrafficControl.getInstace();
		String channel = control.channel;
		control.channel = "system";
		control.adPreLoad(new AppStickerSelectTrafficControl.AdVertisingStickerSelectDataListener() {
			@Override public void preAdLoad() { }
			@Override public List<AdAppInfo> getAdData() { return ads; }
			@Override public boolean onCliclAdItem() { return false; }
			@Override public void destoryAd() { }
		});
		long shown = AdTrafficControl.ad_show_time;
		AdTrafficControl.ad_show_time = 0;
		try {
			Activity stickers = openTool(R.id.bt_editor_sticker, ConfigStickerActivity.class);
			shadowOf(Looper.getMainLooper()).idle();
			stickers.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
			PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ViewPager pager = (ViewPager) picker.getContentView().findViewById(R.id.emojis_pager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			shadowOf(Looper.getMainLooper()).idle();
			GridView settings = null;
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					settings = (GridView) pager.getChildAt(i);
				}
			}
			View first = settings.getChildAt(1);
			assertEquals(stickers.getResources().getStringArray(R.array.emoji_setting)[0],
					((Map<?, ?>) first.getTag(R.id.fl_emoji_item)).get("emoji"));
			assertEquals(View.GONE, first.findViewById(R.id.tv_ad_name_emoji_item).getVisibility());
		} finally {
			ads.clear();
			control.channel = channel;
			AdTrafficControl.ad_show_time = shown;
		}
	}

	/** A filter row's download bar, laid out as a narrow strip, draws in its rotated (height x width) space. */
	@Test
	public void filterRowsDownloadBarDrawsWithinItsRotatedSize() throws Exception {
		Activity filters = openTool(R.id.bt_editor_filter, ConfigFilterActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		ProgressBar bar = (ProgressBar) filters.findViewById(R.id.hlv_fx).findViewById(R.id.pb_download);
		bar.setLayoutParams(new FrameLayout.LayoutParams(10, FrameLayout.LayoutParams.MATCH_PARENT));
		bar.setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.getHeight() > bar.getWidth());
		// The bar draws rotated: its drawing space is as wide as the view is high, and as high as it is wide.
		Rect bounds = bar.getIndeterminateDrawable().getBounds();
		assertTrue("drawable " + bounds + " in a " + bar.getWidth() + "x" + bar.getHeight() + " bar", !bounds.isEmpty()
				&& new Rect(0, 0, bar.getHeight(), bar.getWidth()).contains(bounds));
	}
}
