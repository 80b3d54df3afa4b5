package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * Quick trim from the home grid: the picked video reaches the trim screen, its export button hands
 * the range to the share screen, whose "save to studio" runs the trim through the transcoder
 * (stand-in), and My Studio lists the trimmed file.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickTrimTest {

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Test
	public void theTrimmedFileIsWrittenAndListedInMyStudio() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File album = new File(Environment.getExternalStorageDirectory(), "Movies");
		album.mkdirs();
		File video = new File(album, "holiday.mp4");
		Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
		EditorChooseActivityNewTest.pictures.clear();
		EditorChooseActivityNewTest.videos.clear();
		EditorChooseActivityNewTest.videos.add(video.getPath());
		Robolectric.setupContentProvider(EditorChooseActivityNewTest.MediaProvider.class, MediaStore.AUTHORITY);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(2).performClick();
		EditorChooseActivityNew picker = Robolectric.buildActivity(EditorChooseActivityNew.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		EditorChooseActivityNewTest.openAlbum(picker);
		EditorChooseActivityNewTest.pick((GridView) picker.findViewById(R.id.gv_editor_choose_clips), video.getPath());
		Intent toTrim = shadowOf(picker).getNextStartedActivity();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, toTrim).setup().get();
		// The system makes the player's surface, on which the screen prepares its player.
		SurfaceView surface = (SurfaceView) trim.findViewById(R.id.player_surface_def);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();

		// A first range (0.5 s to 1 s) whose preview plays past its end; the range typed next must
		// still set the exported length.
		trim.findViewById(R.id.bt_duration_selection).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		((EditText) first.findViewById(R.id.et_duration_input_begin_ms)).setText("5");
		((EditText) first.findViewById(R.id.et_duration_input_end_sec)).setText("01");
		first.findViewById(R.id.bt_dialog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		trim.findViewById(R.id.img_video).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		// The range typed into the duration dialog (0.5 s to 1.5 s), then the export button and
		// its first choice (keep the range).
		trim.findViewById(R.id.bt_duration_selection).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_duration_input_begin_ms)).setText("5");
		((EditText) input.findViewById(R.id.et_duration_input_end_sec)).setText("01");
		((EditText) input.findViewById(R.id.et_duration_input_end_ms)).setText("5");
		input.findViewById(R.id.bt_dialog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		trim.findViewById(R.id.btn_video_export).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rb_0)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();

		// The share screen with the trim screen's extras; "save to studio" runs the trim.
		Intent toShare = shadowOf(trim).getNextStartedActivity();
		Bundle range = toShare.getBundleExtra("trim_bundle");
		assertEquals(1000, range.getInt("endTime") - range.getInt("startTime"));
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
		// It waits for the tap: no draft export (which the trim screen sends no data for) runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, VideoEditorApplication.exportingState);
		share.findViewById(R.id.btn_save_to_my_studio).performClick();
		File trimmed = new File(range.getString("outputPath"));
		Intent toStudio = null;
		for (int i = 0; i < 1000 && toStudio == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			toStudio = shadowOf(share).getNextStartedActivity();
		}
		assertTrue(trimmed.length() > 0);
		MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class, toStudio).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) studio.findViewById(R.id.export_listview);
		assertEquals(trimmed.getPath(), ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("path"));
	}
}
