package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.draftbox.DraftBoxEntity;
import org.dradelor.videoeditor.draftbox.DraftBoxManager;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyStudioActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void waitUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private void draft(String photo) throws Exception {
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		File file = new File(folder.getRoot(), photo);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		db.addClip(file.getPath());
		// saved as the editor saves a project, each one its own draft
		DraftBoxManager manager = VideoEditorApplication.getInstance().getDraftBoxManager();
		assertTrue(manager.updateDraft(db, false));
		manager.clearCurrentDraft();
	}

	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Test
	public void studioListsVideosAndDraftsOpensOneDraftAndDeletesTheOther() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String name : new String[] { "one.mp4", "two.mp4" }) {
			new File(FileManager.getDcimDirForStorage(1)).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(FileManager.getDcimDirForStorage(1), name));
			out.write(new byte[2048]);
			out.close();
		}
		draft("a.png");
		draft("b.png");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(5).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		final MyStudioActivity studio = Robolectric.buildActivity(MyStudioActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView videos = (ListView) studio.findViewById(R.id.export_listview);
		assertEquals(2, videos.getAdapter().getCount());
		studio.findViewById(R.id.studio_nav_draft).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView drafts = (ListView) studio.findViewById(R.id.draftbox_listview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return drafts.getAdapter() != null && drafts.getAdapter().getCount() >= 2;
			}
		});
		ListAdapter rows = drafts.getAdapter();
		assertEquals(2, rows.getCount());
		// delete the first draft: its bin, then OK
		String kept = ((DraftBoxEntity) rows.getItem(1)).filePath;
		final File deleted = new File(((DraftBoxEntity) rows.getItem(0)).filePath);
		rows.getView(0, null, drafts).findViewById(R.id.iv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !deleted.exists();
			}
		});
		assertEquals(1, VideoEditorApplication.getInstance().getDraftBoxManager().getDraftCount());
		assertEquals(1, drafts.getAdapter().getCount());
		// the other one opens in the editor
		drafts.getAdapter().getView(0, null, drafts).findViewById(R.id.iv_thumb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(studio).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(kept, ((DraftBoxEntity) open.getSerializableExtra("draftboxentity")).filePath);
		assertTrue(studio.isFinishing());
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
		assertFalse(editor.isFinishing());
	}
}
