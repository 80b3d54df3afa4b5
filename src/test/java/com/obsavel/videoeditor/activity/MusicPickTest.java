package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.MusicInfo;
import com.obsavel.videoeditor.materialdownload.DownloadTask;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.path.FileManager;
import com.videomaker.videomusic.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import stubs.server.LocalServer;

/** A song of the device and a track downloaded from the music store are taken as a project's music. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickTest {
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.start(0, null);
		System.setProperty(ConfigServer.SERVER_PROPERTY, server.getBaseUrl());
	}

	@After
	public void tearDown() {
		System.clearProperty(ConfigServer.SERVER_PROPERTY);
		server.stop();
	}

	private static void waitFor(ListView list) throws Exception {
		for (int i = 0; i < 1000 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens a tab of the music picker, picks the row of the file and confirms it in the music panel. */
	private static SoundEntity pick(int tab, String path) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivityNew.class)
				.putExtra("REQUEST_CODE", 1).putExtra("RESULT_CODE", 1);
		MusicActivityNew picker = Robolectric.buildActivity(MusicActivityNew.class, intent).setup().get();
		picker.findViewById(tab).performClick();
		for (int i = 0; i < 1000; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			for (Fragment page : picker.getSupportFragmentManager().getFragments()) {
				ListView list = (ListView) page.getView().findViewById(R.id.choosevideo_listview);
				for (int row = 0; list.getAdapter() != null && row < list.getAdapter().getCount(); row++) {
					if (path.equals(((MusicInfo) list.getAdapter().getItem(row)).path)) {
						list.performItemClick(null, row, row);
						List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
								picker.getSystemService(WindowManager.class))).getViews();
						windows.get(windows.size() - 1).findViewById(R.id.bt_dialog_ok).performClick();
						assertEquals(2, shadowOf(picker).getResultCode());
						return (SoundEntity) shadowOf(picker).getResultIntent().getSerializableExtra("item");
					}
				}
			}
		}
		throw new AssertionError("not listed: " + path);
	}

	@Test
	public void aLocalSongAndAStoreTrackAreTakenAsMusic() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		String song = new File(dir, "song.mp3").getPath();
		Files.copy(getClass().getResourceAsStream("/media/song.mp3"), new File(song).toPath(), StandardCopyOption.REPLACE_EXISTING);
		EditorChooseActivityNewTest.pictures.clear();
		EditorChooseActivityNewTest.videos.clear();
		EditorChooseActivityNewTest.videos.add(song);
		Robolectric.setupContentProvider(EditorChooseActivityNewTest.MediaProvider.class, MediaStore.AUTHORITY);
		String track = FileManager.getMusicDownloadDir() + File.separator + "7001material" + File.separator + "music.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(1152, 0));

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// The store's "Calm" list: the first track's download button, then the download service.
		Intent calm = new Intent().putExtra("category_type", 1).putExtra("category_title", "Calm");
		MaterialMusicActivity store = Robolectric.buildActivity(MaterialMusicActivity.class, calm).setup().get();
		ListView tracks = ((com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview) store
				.findViewById(R.id.lv_music_list_material)).getList();
		waitFor(tracks);
		tracks.getAdapter().getView(0, null, tracks).findViewById(R.id.btn_download_material_item).performClick();
		Intent download = null;
		for (int i = 0; i < 1000 && (download == null || download.getSerializableExtra("download_bean") == null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			download = shadowOf(store).getNextStartedService();
		}
		Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);
		for (int i = 0; i < 1000 && !Integer.valueOf(DownloadTask.STATE_DONE).equals(
				VideoEditorApplication.getInstance().getMaterialStateMap().get(7001)); i++) {
			Thread.sleep(10);
		}

		assertEquals(song, pick(R.id.music_nav_local, song).path);
		assertEquals(track, pick(R.id.music_nav_preload, track).path);
	}
}
