package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.materialdownload.DownloadTask;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import stubs.server.LocalServerRule;

/**
 * From the home grid, a picture slideshow's music screen takes a song of the device and a track
 * downloaded from the music store into the project's music, which goes back to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPickTest {
	@Rule
	public LocalServerRule server = new LocalServerRule();

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	private static void idle() throws Exception {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Downloads the first track of the store's "Calm" list as the user does, with its button. */
	private static void downloadStoreTrack() throws Exception {
		Intent calm = new Intent().putExtra("category_type", 1).putExtra("category_title", "Calm");
		MaterialMusicActivity store = Robolectric.buildActivity(MaterialMusicActivity.class, calm).setup().get();
		ListView tracks = ((com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview) store
				.findViewById(R.id.lv_music_list_material)).getList();
		for (int i = 0; i < 1000 && (tracks.getAdapter() == null || tracks.getAdapter().getCount() == 0); i++) {
			idle();
		}
		tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.btn_download_material_item).performClick();
		Intent download = null;
		for (int i = 0; i < 1000 && (download == null || download.getSerializableExtra("download_bean") == null); i++) {
			idle();
			download = shadowOf(store).getNextStartedService();
		}
		Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);
		for (int i = 0; i < 1000 && !Integer.valueOf(DownloadTask.STATE_DONE).equals(
				VideoEditorApplication.getInstance().getMaterialStateMap().get(7001)); i++) {
			Thread.sleep(10);
		}
	}

	/**
	 * Taps the music screen's add button, picks the file's row in the picker's tab, confirms it in
	 * the music panel and gives the picker's result back to the music screen.
	 */
	private static void addMusic(ConfigMusicActivity config, int tab, String path) throws Exception {
		config.findViewById(R.id.conf_add_music).performClick();
		Intent toPicker = shadowOf(config).getNextStartedActivity();
		ActivityController<MusicActivityNew> controller = Robolectric.buildActivity(MusicActivityNew.class, toPicker).setup();
		MusicActivityNew picker = controller.get();
		picker.findViewById(tab).performClick();
		for (int i = 0; i < 1000 && !picker.isFinishing(); i++) {
			idle();
			for (Fragment page : picker.getSupportFragmentManager().getFragments()) {
				ListView list = (ListView) page.getView().findViewById(R.id.choosevideo_listview);
				for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
					if (!picker.isFinishing() && path.equals(((MusicInfo) list.getAdapter().getItem(row)).path)) {
						list.performItemClick(null, row, row);
						List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
								picker.getSystemService(WindowManager.class))).getViews();
						windows.get(windows.size() - 1).findViewById(R.id.bt_dialog_ok).performClick();
					}
				}
			}
		}
		shadowOf(config).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The finished picker is taken down: its song stops, and with it the progress timer's posts.
		controller.pause().stop().destroy();
		idle();
	}

	/**
	 * Drags the music timeline to the left by the given pixels (50 px a second), from a point
	 * 75 px right of its cursor, clear of the song's handles.
	 */
	private static void drag(View timeline, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = timeline.getWidth() / 2 + 75;
		float y = timeline.getHeight() / 2f;
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - dx, y, 0));
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - dx, y, 0));
	}

	@Test
	public void aLocalSongAndAStoreTrackAreTakenIntoTheProjectsMusic() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		File album = new File(Environment.getExternalStorageDirectory(), "DCIM");
		album.mkdirs();
		EditorChooseActivityNewTest.pictures.clear();
		for (String name : new String[] { "beach.png", "hill.png" }) {
			File picture = new File(album, name);
			FileOutputStream out = new FileOutputStream(picture);
			Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			EditorChooseActivityNewTest.pictures.add(picture.getPath());
		}
		File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
		song.getParentFile().mkdirs();
		Files.copy(getClass().getResourceAsStream("/media/song.mp3"), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
		EditorChooseActivityNewTest.videos.clear();
		EditorChooseActivityNewTest.videos.add(song.getPath());
		Robolectric.setupContentProvider(EditorChooseActivityNewTest.MediaProvider.class, MediaStore.AUTHORITY);
		String track = FileManager.getMusicDownloadDir() + File.separator + "7001material" + File.separator + "music.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(1152, 0));
		downloadStoreTrack();

		// Home grid cell 1 (photo slideshow), the clip picker, two pictures, Next: the editor.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(1).performClick();
		EditorChooseActivityNew chooser = Robolectric.buildActivity(EditorChooseActivityNew.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		EditorChooseActivityNewTest.openAlbum(chooser);
		for (String picture : EditorChooseActivityNewTest.pictures) {
			EditorChooseActivityNewTest.pick((GridView) chooser.findViewById(R.id.gv_editor_choose_clips), picture);
		}
		chooser.findViewById(R.id.bt_editor_choose_next).performClick();
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();

		// The editor's Music button: the music screen, its player built on focus.
		editor.findViewById(R.id.bt_editor_music).performClick();
		Intent toConfig = shadowOf(editor).getNextStartedActivity();
		ConfigMusicActivity config = Robolectric.buildActivity(ConfigMusicActivity.class, toConfig)
				.setup().windowFocusChanged(true).get();
		idle();

		// The song at 0 s; the timeline dragged to 4 s, past the song's end; the track there.
		addMusic(config, R.id.music_nav_local, song.getPath());
		drag(config.findViewById(R.id.conf_timeline_view), 200);
		addMusic(config, R.id.music_nav_preload, track);

		// OK hands the project back to the editor, whose Next hands it on to the share screen.
		config.findViewById(R.id.rl_next).performClick();
		shadowOf(editor).receiveResult(toConfig, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
		editor.findViewById(R.id.rl_editor_next).performClick();
		MediaDatabase project = (MediaDatabase) shadowOf(editor).getNextStartedActivity()
				.getSerializableExtra("serializableImgData");
		assertEquals(2, project.getSoundList().size());
		assertEquals(song.getPath(), project.getSoundList().get(0).path);
		assertEquals(track, project.getSoundList().get(1).path);
	}
}
