package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Quick trim from the home grid: the picked video reaches the trim screen, the trim thread runs
 * the transcoder (stand-in) as the share screen starts it, and the trimmed file shows in My Studio.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickTrimTest {

	private static void idleUntil(File file) throws Exception {
		for (int i = 0; i < 1000 && !file.isFile(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theTrimmedFileIsWrittenAndListedInMyStudio() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
		ListView folders = (ListView) picker.findViewById(R.id.lv_editor_choose_folders);
		for (int i = 0; i < 1000 && folders.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		folders.performItemClick(null, 0, 0);
		EditorChooseActivityNewTest.pick((GridView) picker.findViewById(R.id.gv_editor_choose_clips), video.getPath());
		Intent toTrim = shadowOf(picker).getNextStartedActivity();
		TrimActivity trim = Robolectric.buildActivity(TrimActivity.class, toTrim).setup().get();

		// The export as ShareActivity starts it from the trim screen's bundle (1.0 s to 1.5 s).
		final File trimmed = new File(FileManager.getDcimDirForStorage(3), "holiday_trim.mp4");
		ArrayList<String> input = toTrim.getStringArrayListExtra("playlist");
		Tools tools = new Tools(trim, 0, null,
				Tools.buildExportData(trim, 0, input, trimmed.getPath(), "", 1000, 1500, 0, 0, 0), "trim");
		tools.showExportDialog(trim);
		final String[] result = new String[1];
		tools.setExportListener(new Tools.ExportCallback() {
			@Override
			public void onExportComplete(String outputPath, MediaDatabase data) {
				result[0] = outputPath;
			}
		});
		idleUntil(trimmed);
		for (int i = 0; i < 1000 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(trimmed.getPath(), result[0]);
		assertTrue(trimmed.length() > 0);

		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(5).performClick();
		MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) studio.findViewById(R.id.export_listview);
		assertEquals(trimmed.getPath(), ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("path"));
	}
}
