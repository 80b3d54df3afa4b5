package org.dradelor.videoeditor.draftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String image(String name) throws Exception {
		File file = new File(folder.getRoot(), name);
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	@Test
	public void draftIsSavedListedAndLoadedBack() throws Exception {
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		String first = image("first.png");
		String second = image("second.png");
		assertEquals(0, db.addClip(first));
		assertEquals(0, db.addClip(second));
		String music = folder.newFile("music.mp3").getPath();
		db.addSoundEntity(SoundEntity.createSoundEntity("m", music, 0, 3000, 0, 3000, true, 50));
		db.addSoundEntity(SoundEntity.createSoundEntity("gone", "/nowhere/gone.mp3", 0, 1000, 4000, 5000, false, 50));

		DraftBoxManager manager = new DraftBoxManager(RuntimeEnvironment.getApplication());
		assertTrue(manager.createDraft(db, false));

		List<DraftBoxEntity> drafts = manager.listDrafts(0, 10);
		assertEquals(1, drafts.size());
		assertEquals(1, manager.getDraftCount());
		DraftBoxEntity listed = drafts.get(0);
		assertEquals(first, listed.showPicPath);

		// the first clip's file is gone: loading drops it and the missing sound
		new File(first).delete();
		DraftBoxEntity loaded = manager.loadValidDraft(listed.filePath);
		MediaDatabase back = loaded.getMediaDatabase();
		assertEquals(1, back.getClipArray().size());
		assertEquals(second, loaded.showPicPath);
		assertEquals(1, back.getSoundList().size());
		assertEquals(music, back.getSoundList().get(0).path);
		assertEquals(MediaDatabase.IMAGE_DEFAULT_DURATION, back.getTotalDuration());

		assertTrue(manager.deleteDraft(listed));
		assertEquals(0, manager.getDraftCount());
		assertNull(manager.loadDraft(listed.filePath));
	}

	@Test
	public void aProjectFirstRefusedForAnEmptyVideoIsSavedOnceThatClipIsGone() throws Exception {
		MediaDatabase db = new MediaDatabase(folder.getRoot().getPath(), folder.getRoot().getPath());
		MediaClip empty = new MediaClip();
		empty.path = folder.newFile("empty.mp4").getPath();
		db.addClip(empty);
		assertEquals(0, db.addClip(image("picture.png")));
		DraftBoxManager manager = new DraftBoxManager(RuntimeEnvironment.getApplication());
		assertFalse(manager.updateDraft(db, false));

		db.getClipArray().remove(0);
		assertTrue(manager.updateDraft(db, false));
		assertEquals(1, manager.getDraftCount());
	}
}
