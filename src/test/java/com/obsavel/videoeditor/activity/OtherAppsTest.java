package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.path.FileManager;
import com.videomaker.videomusic.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app's SEND, PICK and CREATE_SHORTCUT find their screens through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	/** The activity that the package manager picks for the intent, built with it. */
	private static Activity open(Intent intent) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull(intent.toString(), info);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void sendPickAndCreateShortcutReachTheirScreens() throws Exception {
		File dir = new File(FileManager.getDcimDirForStorage(1));
		dir.mkdirs();
		File video = new File(dir, "clip.mp4");
		Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);

		Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
		Activity compress = open(send);
		Intent trim = shadowOf(compress).getNextStartedActivity();
		assertEquals(TrimActivity.class.getName(), trim.getComponent().getClassName());
		assertEquals("compress_send", trim.getStringExtra("editor_type"));
		assertEquals(video.getPath(), trim.getStringExtra("path"));

		Activity picker = open(new Intent(Intent.ACTION_PICK).setType("video/*"));
		ListView list = (ListView) picker.findViewById(R.id.export_listview);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(Uri.fromFile(video), shadowOf(picker).getResultIntent().getData());

		Activity shortcut = open(new Intent(Intent.ACTION_CREATE_SHORTCUT));
		assertEquals(Activity.RESULT_OK, shadowOf(shortcut).getResultCode());
		Intent launch = shadowOf(shortcut).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
	}
}
