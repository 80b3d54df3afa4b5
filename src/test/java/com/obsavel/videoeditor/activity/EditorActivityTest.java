package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.videomaker.videomusic.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's tools open on the project: the filter screen lays out its clip strip and effect
 * list, and Next hands the project to the share screen, which opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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

	private static Activity follow(Activity from, Class<? extends Activity> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void filterScreenOpensOnTheProject() throws Exception {
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, project()).setup().get();
		editor.findViewById(R.id.bt_editor_filter).performClick();
		Activity filter = follow(editor, ConfigFilterActivity.class);
		assertNotNull(filter.findViewById(R.id.hlv_fx));
	}

	@Test
	public void nextOpensTheShareScreenWithTheProject() throws Exception {
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, project()).setup().get();
		editor.findViewById(R.id.rl_editor_next).performClick();
		Activity share = follow(editor, ShareActivity.class);
		MediaDatabase db = (MediaDatabase) share.getIntent().getSerializableExtra("serializableImgData");
		assertEquals(2, db.getClipArray().size());
	}
}
