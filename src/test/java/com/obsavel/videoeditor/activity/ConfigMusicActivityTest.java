package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obsavel.videoeditor.Idle;
import com.videomaker.videomusic.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The music screen opens on a project and, when left with Back, hands the project back to the
 * editor with its music as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigMusicActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Test
	public void backReturnsTheProjectWithItsMusicToTheEditor() throws Exception {
		File photo = new File(folder.getRoot(), "photo.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		db.addClip(photo.getPath());
		db.addSoundEntity(SoundEntity.createSoundEntity("a", "/m/a.mp3", 0, 3000, 0, 3000, true, 50));

		Intent intent = new Intent().putExtra("serializableImgData", db).putExtra("load_type", "image");
		Activity activity = Robolectric.buildActivity(ConfigMusicActivity.class, intent).setup().get();
		activity.findViewById(R.id.rl_back).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(6, shadowOf(activity).getResultCode());
		MediaDatabase back = (MediaDatabase) shadowOf(activity).getResultIntent()
				.getSerializableExtra("serializableImgData");
		assertEquals(1, back.getSoundList().size());
		assertEquals("/m/a.mp3", back.getSoundList().get(0).path);
	}
}
