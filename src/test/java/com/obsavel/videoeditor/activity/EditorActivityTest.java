package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.FxItem;
import com.obsavel.videoeditor.service.FxBgExportService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.PuzzleCell;
import com.videomaker.videomusic.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import hl.productor.player.VideoPlayerView;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's tool screens give their work back to the project, which the share screen gets on
 * Next: texts, stickers and emoji, the output ratio and a filter; leaving makes a draft; the share
 * screen's "save to studio" exports in the background and in the foreground, and My Studio lists
 * both files.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The intent that opened the last tool screen, to give its result back with. */
	private Intent toolIntent;

	private Intent project() throws Exception {
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		for (String name : new String[] { "a.png", "b.png" }) {
			File photo = new File(folder.getRoot(), name);
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
			db.addClip(photo.getPath());
		}
		return new Intent().putExtra("serializableImgData", db).putExtra("load_type", "image")
				.putExtra("editortype", "editor_photo");
	}

	private EditorActivity editor() throws Exception {
		return Robolectric.buildActivity(EditorActivity.class, project()).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a tool button and opens its screen. */
	private <T extends Activity> T tool(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return open(from, screen);
	}

	/** Opens the screen started last with window focus, on which its player is made. */
	private <T extends Activity> T open(Activity from, Class<T> screen) {
		toolIntent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), toolIntent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, toolIntent).setup().windowFocusChanged(true).get();
		idle();
		return activity;
	}

	/** Gives the tool screen's result to the editor and returns the project that Next hands on. */
	private MediaDatabase back(EditorActivity editor, Activity screen) {
		shadowOf(editor).receiveResult(toolIntent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		editor.findViewById(R.id.rl_editor_next).performClick();
		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		return (MediaDatabase) share.getSerializableExtra("serializableImgData");
	}

	/** Types into the input dialog on screen and taps OK. */
	private static void type(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText(text);
		dialog.findViewById(R.id.bt_dialog_ok).performClick();
		idle();
	}

	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Test
	public void filterTwentyIsRecordedOnItsClip() throws Exception {
		EditorActivity editor = editor();
		Activity filter = tool(editor, R.id.bt_editor_filter, ConfigFilterActivity.class);
		AdapterView<?> list = (AdapterView<?>) filter.findViewById(R.id.hlv_fx);
		assertEquals(32, list.getAdapter().getCount());
		assertEquals("Filter 20", ((FxItem) list.getAdapter().getItem(20)).name);
		list.performItemClick(null, 20, 20);
		filter.findViewById(R.id.rl_next).performClick();

		assertEquals(1020, back(editor, filter).getClip(0).fxFilterEntity.filterId);
	}

	@Test
	public void twoTextsAreAddedAndOneIsEdited() throws Exception {
		EditorActivity editor = editor();
		Activity text = tool(editor, R.id.bt_editor_text, ConfigTextActivity.class);
		text.findViewById(R.id.ib_add_text_conf_text).performClick();
		type("First");
		text.findViewById(R.id.ib_add_text_conf_text).performClick();
		type("Second");
		// A tap in the middle of the new text's box opens it for editing.
		FreePuzzleView puzzle = (FreePuzzleView) text.findViewById(R.id.freepuzzleview_conf_text);
		PuzzleCell cell = puzzle.getTokenList().getSelectedCell();
		float x = cell.getCenter().x;
		float y = cell.getCenter().y;
		long time = SystemClock.uptimeMillis();
		puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		type("Second, edited");
		// The edited text is dragged off "First", which a tap then picks, gets another font and is dragged.
		drag(puzzle, 0, 100);
		drag(puzzle, x, y, x, y);
		text.findViewById(R.id.bt_duration_selection).performClick();
		View panel = shadowOf(text.getApplication()).getLatestPopupWindow().getContentView();
		((RadioButton) panel.findViewById(R.id.toolbox_default_font)).setChecked(true);
		tap((AdapterView<?>) panel.findViewById(R.id.gv_config_text_default_font), 1);
		// Both rebuilt boxes, the edited one and the one with the new font, are picked by a tap.
		pick(puzzle, x, y + 100, "Second, edited", "Second, edited");
		pick(puzzle, x, y, "First", "First");
		drag(puzzle, -100, -80);
		text.findViewById(R.id.rl_next).performClick();

		MediaDatabase db = back(editor, text);
		assertEquals(2, db.getTextList().size());
		assertEquals("First", db.getTextList().get(0).title);
		assertEquals("Second, edited", db.getTextList().get(1).title);
		assertTrue(db.getTextList().get(1).text_width > db.getTextList().get(0).text_width);
		assertNotEquals(db.getTextList().get(1).font_type, db.getTextList().get(0).font_type);
		assertEquals(x - 100, db.getTextList().get(0).offset_x, 1);
		assertEquals(y - 80, db.getTextList().get(0).offset_y, 1);
		assertEquals(x, db.getTextList().get(1).offset_x, 1);
		assertEquals(y + 100, db.getTextList().get(1).offset_y, 1);

		// On a second visit to Text each title is picked, one renamed, and dragged from its place.
		text = tool(editor, R.id.bt_editor_text, ConfigTextActivity.class);
		// The screen places the boxes 50 ms after it opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		puzzle = (FreePuzzleView) text.findViewById(R.id.freepuzzleview_conf_text);
		pick(puzzle, x, y + 100, "Second, edited", "Second, edited");
		drag(puzzle, x, y + 100, x, y + 160);
		pick(puzzle, x - 100, y - 80, "First", "Day one");
		drag(puzzle, x - 100, y - 80, x - 50, y - 80);
		text.findViewById(R.id.rl_next).performClick();
		db = back(editor, text);
		assertEquals("Day one", db.getTextList().get(0).title);
		assertEquals(x - 50, db.getTextList().get(0).offset_x, 1);
		assertEquals(y + 160, db.getTextList().get(1).offset_y, 1);
	}

	/**
	 * Taps a title's box twice: the first tap selects it, the second opens it for editing, where
	 * it is given a title (a new one rebuilds its box).
	 */
	private static void pick(FreePuzzleView puzzle, float x, float y, String title, String newTitle) {
		drag(puzzle, x, y, x, y);
		drag(puzzle, x, y, x, y);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, ((EditText) dialog.findViewById(R.id.dialog_edit)).getText().toString());
		type(newTitle);
	}

	/** Drags the selected text from its centre by dx, dy. */
	private static void drag(FreePuzzleView puzzle, float dx, float dy) {
		PointF c = puzzle.getTokenList().getSelectedCell().getCenter();
		drag(puzzle, c.x, c.y, c.x + dx, c.y + dy);
	}

	private static void drag(FreePuzzleView puzzle, float x, float y, float toX, float toY) {
		long time = SystemClock.uptimeMillis();
		puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
		puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		puzzle.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, toX, toY, 0));
		idle();
	}

	/**
	 * Opens the sticker picker, which shows in a popup window of its own, on a page and returns
	 * that page's grid, known by its first item.
	 */
	private static AdapterView<?> pickerPage(Activity stickers, int page, String firstItem) {
		stickers.findViewById(R.id.ib_add_sticker_conf_sticker).performClick();
		idle();
		ViewPager pager = null;
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			if (root.findViewById(R.id.emojis_pager) != null) {
				pager = (ViewPager) root.findViewById(R.id.emojis_pager);
			}
		}
		pager.setCurrentItem(page < 0 ? pager.getAdapter().getCount() - 1 : page, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof AdapterView
					&& firstItem.equals(((String[]) ((AdapterView<?>) child).getAdapter().getItem(0))[0])) {
				return (AdapterView<?>) child;
			}
		}
		throw new AssertionError("no page " + page);
	}

	/** Taps a cell of a picker page, which need not be laid out yet. */
	private static void tap(AdapterView<?> grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	@Test
	public void anEmojiAndATextStickerAreAddedFromThePicker() throws Exception {
		EditorActivity editor = editor();
		Activity stickers = tool(editor, R.id.bt_editor_sticker, ConfigStickerActivity.class);
		AdapterView<?> faces = pickerPage(stickers, 2, "emoji_face_1");
		tap(faces, 0);
		AdapterView<?> texts = pickerPage(stickers, 3, "emoji_text_1");
		tap(texts, 1);
		// The last page holds the picker's settings.
		AdapterView<?> settings = pickerPage(stickers, -1, "Emoji setting 1");
		tap(settings, 0);
		assertEquals(EmojiSettingActivity.class.getName(),
				shadowOf(stickers).getNextStartedActivity().getComponent().getClassName());
		stickers.findViewById(R.id.rl_next).performClick();

		MediaDatabase db = back(editor, stickers);
		assertEquals(2, db.getStickerList().size());
		assertEquals("emoji_face_1", db.getStickerList().get(0).resName);
		assertEquals("emoji_text_2", db.getStickerList().get(1).resName);

		// On a second visit to Sticker the later sticker is dragged off the first, which a tap then
		// picks to be dragged.
		stickers = tool(editor, R.id.bt_editor_sticker, ConfigStickerActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		FreePuzzleView puzzle = (FreePuzzleView) stickers.findViewById(R.id.freepuzzleview_sticker);
		float x = db.getStickerList().get(0).stickerPosX;
		float y = db.getStickerList().get(0).stickerPosY;
		drag(puzzle, x, y, x, y + 100);
		drag(puzzle, x, y, x, y);
		drag(puzzle, x, y, x - 60, y);
		stickers.findViewById(R.id.rl_next).performClick();
		db = back(editor, stickers);
		assertEquals(x - 60, db.getStickerList().get(0).stickerPosX, 1);
		assertEquals(y + 100, db.getStickerList().get(1).stickerPosY, 1);
	}

	@Test
	public void theChosenRatioReachesTheProjectThatIsExported() throws Exception {
		EditorActivity editor = editor();
		Activity setting = tool(editor, R.id.bt_editor_setting, SettingVideoActivity.class);
		setting.findViewById(R.id.setting_resolution).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rb_1).performClick();
		setting.findViewById(R.id.rl_back).performClick();

		assertEquals(1, back(editor, setting).videoMode);
	}

	@Test
	public void twoProjectsMakeTwoDrafts() throws Exception {
		int before = VideoEditorApplication.getInstance().getDraftBoxManager().getDraftCount();
		editor().findViewById(R.id.rl_editor_back).performClick();
		editor().findViewById(R.id.rl_editor_back).performClick();

		assertEquals(before + 2, VideoEditorApplication.getInstance().getDraftBoxManager().getDraftCount());
	}

	/** Save to My Studio, Fast: the project is exported from the share screen. */
	private static void saveToStudio(Activity share) {
		share.findViewById(R.id.btn_save_to_my_studio).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_mode_fast).performClick();
		idle();
	}

	/**
	 * The host draws no GL frame, so once the exporter's output has begun, each frame's end
	 * (VideoPlayerView.onEndRender, which a drawn frame reaches with its pin rendered) is called in
	 * the frame's place until the app ends the export (VideoPlayerView:1686-1696), muxes the video
	 * and reports it. Returns the screen that the app then opens.
	 */
	private Intent exportFrames(Object exporter, Activity starter) throws Exception {
		for (int i = 0; i < 1000 && !VideoPlayerView.encoding; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(VideoPlayerView.encoding);
		VideoPlayerView player = ReflectionHelpers.getField(exporter, "videoPlayerView");
		ReflectionHelpers.setField(player, "rendered", true);
		for (int i = 0; i < 10000 && !VideoPlayerView.exportDone; i++) {
			player.onEndRender(0f);
		}
		Idle.untilAppIdle();
		return shadowOf(starter).getNextStartedActivity();
	}

	@Test
	public void saveToStudioExportsInTheBackgroundAndInTheForegroundAndMyStudioListsBoth() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Allowed to draw over other apps, the share screen binds the background export.
		ShadowSettings.setCanDrawOverlays(true);
		ShareActivity share = tool(editor(), R.id.rl_editor_next, ShareActivity.class);
		saveToStudio(share);
		Intent bound = shadowOf(share).getNextStartedService();
		assertEquals(FxBgExportService.class.getName(), bound.getComponent().getClassName());
		ServiceController<FxBgExportService> service = Robolectric.buildService(FxBgExportService.class, bound).create().bind();
		idle();
		Intent first = exportFrames(service.get(), share);
		service.unbind().destroy();

		// Without that leave, declining it exports in the foreground.
		ShadowSettings.setCanDrawOverlays(false);
		share = tool(editor(), R.id.rl_editor_next, ShareActivity.class);
		saveToStudio(share);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel).performClick();
		idle();
		Activity export = open(share, FullScreenExportActivity.class);
		Intent second = exportFrames(export, export);

		assertEquals(MyStudioActivity.class.getName(), first.getComponent().getClassName());
		assertEquals(MyStudioActivity.class.getName(), second.getComponent().getClassName());
		Activity studio = Robolectric.buildActivity(MyStudioActivity.class, second).setup().get();
		Idle.untilAppIdle();
		ListView list = (ListView) studio.findViewById(R.id.export_listview);
		assertEquals(2, list.getAdapter().getCount());
		// newest first, each under the name the app gave it
		for (int i = 0; i < 2; i++) {
			String path = (i == 0 ? second : first).getStringExtra("path");
			assertTrue(path, new File(path).getName().matches("Video_\\d{17}_by_videoshow\\.mp4"));
			assertEquals(path, ((Map<?, ?>) list.getAdapter().getItem(i)).get("path"));
		}
		list.getAdapter().getView(1, null, list).findViewById(R.id.iv_share).performClick();
		Intent shareFile = shadowOf(studio).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), shareFile.getComponent().getClassName());
		assertEquals(first.getStringExtra("path"), shareFile.getStringExtra("path"));
	}
}
