package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A video of My Studio, opened in the screenshot screen, gives a picture of its frame. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotActivityTest {

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Test
	public void aShotOfAStudioVideoIsWritten() throws Exception {
		final File dir = new File(FileManager.getDcimDirForStorage(3));
		ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, openStudioVideo(dir)).setup().get();
		shot.findViewById(R.id.btn_shot).performClick();

		FilenameFilter jpegs = new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.endsWith(".jpg");
			}
		};
		for (int i = 0; i < 1000 && (dir.list(jpegs).length == 0 || new File(dir, dir.list(jpegs)[0]).length() == 0); i++) {
			Thread.sleep(10);
		}
		assertEquals(1, dir.list(jpegs).length);
		assertTrue(new File(dir, dir.list(jpegs)[0]).length() > 0);
	}

	@Test
	public void aClipEndingAsItsSurfaceGoesAwayRewindsTheBar() throws Exception {
		Intent view = openStudioVideo(new File(FileManager.getDcimDirForStorage(3)));
		ScreenshotActivity shot = Robolectric.buildActivity(ScreenshotActivity.class, view).setup().get();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(view.getDataString()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player[0] = shadow;
			}
		});
		// The system makes the surface; the screen prepares its player on it and plays the clip.
		SurfaceView surface = (SurfaceView) shot.findViewById(R.id.player_surface_def);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// The clip plays to its end; the screen has not yet handled the completion when the
		// surface goes away (the screen is left), which releases the player.
		for (int i = 0; i < 1000 && player[0].getState() != ShadowMediaPlayer.State.PLAYBACK_COMPLETED; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		SeekBar bar = (SeekBar) shot.findViewById(R.id.SeekBar01);
		TextView time = (TextView) shot.findViewById(R.id.tx_bar_1);
		assertTrue(bar.getProgress() > 1000);
		assertEquals("00:01", time.getText().toString());
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bar.getProgress());
		assertEquals("00:00", time.getText().toString());
	}

	/** The intent My Studio sends for its video when its thumbnail is tapped. */
	private Intent openStudioVideo(File dir) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir.mkdirs();
		File video = new File(dir, "clip.mp4");
		Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(5).performClick();
		MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) studio.findViewById(R.id.export_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_thumb).performClick();

		Intent view = shadowOf(studio).getNextStartedActivity();
		ResolveInfo info = studio.getPackageManager().resolveActivity(view, 0);
		assertNotNull(view.toString(), info);
		assertEquals(ScreenshotActivity.class.getName(), info.activityInfo.name);
		return view;
	}
}
