package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Screens that nothing started open from where their own code points: the tool box's video
 * tools through the clip picker, a video sent from another app, the settings rows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

	private static File makeVideo(String name) throws Exception {
		File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Camera");
		album.mkdirs();
		File video = new File(album, name);
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[1024]);
		out.close();
		return video;
	}

	/** Home, tool box entry, then the picked video: the screen the picker opens. */
	private static Intent toolOpens(int entry, String video) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(6).performClick();
		AlertDialog toolBox = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(toolBox).clickOnItem(entry);
		EditorChooseActivityNew picker = Robolectric.buildActivity(EditorChooseActivityNew.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView folders = (ListView) picker.findViewById(R.id.lv_editor_choose_folders);
		for (int i = 0; i < 200 && folders.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		folders.performItemClick(null, 0, 0);
		EditorChooseActivityNewTest.pick((GridView) picker.findViewById(R.id.gv_editor_choose_clips), video);
		Intent started = shadowOf(picker).getNextStartedActivity();
		assertEquals(video, started.getStringExtra("path"));
		return started;
	}

	@Test
	public void toolBoxSplitAndScreenshotOpenWithThePickedVideo() throws Exception {
		List<String> videos = EditorChooseActivityNewTest.videos;
		videos.clear();
		EditorChooseActivityNewTest.pictures.clear();
		videos.add(makeVideo("first.mp4").getAbsolutePath());
		videos.add(makeVideo("second.mp4").getAbsolutePath());
		Robolectric.setupContentProvider(EditorChooseActivityNewTest.MediaProvider.class, MediaStore.AUTHORITY);

		Intent split = toolOpens(2, videos.get(0));
		assertEquals(SplitActivity.class.getName(), split.getComponent().getClassName());
		Robolectric.buildActivity(SplitActivity.class, split).setup();

		Intent screenshot = toolOpens(3, videos.get(1));
		assertEquals(ScreenshotActivity.class.getName(), screenshot.getComponent().getClassName());
		Robolectric.buildActivity(ScreenshotActivity.class, screenshot).setup();
	}

	@Test
	public void aVideoSentFromAnotherAppOpensTheTrimmer() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("video/mp4");
		List<String> targets = new ArrayList<String>();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(send, 0)) {
			targets.add(info.activityInfo.name);
		}
		assertTrue(targets.contains(TrimFastViewActivity.class.getName()));
		assertTrue(targets.contains(TrimCompressViewActivity.class.getName()));

		File video = makeVideo("sent.mp4");
		send.setClass(RuntimeEnvironment.getApplication(), TrimFastViewActivity.class);
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
		TrimFastViewActivity view = Robolectric.buildActivity(TrimFastViewActivity.class, send).setup().get();
		Intent trim = shadowOf(view).getNextStartedActivity();
		assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
		assertEquals(video.getAbsolutePath(), trim.getStringExtra("path"));
	}
}
