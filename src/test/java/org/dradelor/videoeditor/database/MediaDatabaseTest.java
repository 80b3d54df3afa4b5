package org.dradelor.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaDatabaseTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static String image(File dir, String name, int w, int h) throws Exception {
		File file = new File(dir, name);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	static String video(File dir, String name, int durationMs, int w, int h) throws Exception {
		File file = new File(dir, name);
		file.createNewFile();
		DataSource source = DataSource.toDataSource(file.getPath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
		return file.getPath();
	}

	@Test
	public void projectOfClipsMusicTextAndStickerReadsBack() throws Exception {
		File dir = folder.getRoot();
		MediaDatabase db = new MediaDatabase(dir.getPath(), dir.getPath());
		String photo = image(dir, "photo.png", 640, 480);
		String movie = video(dir, "movie.mp4", 5000, 1280, 720);
		File note = folder.newFile("note.txt");

		assertEquals(0, db.addClip(photo));
		assertEquals(0, db.addClip(movie));
		assertEquals(2, db.addClip(note.getPath()));
		assertEquals(5, db.addClip(photo, "video", true));

		assertEquals(2, db.getClipArray().size());
		MediaClip first = db.getClip(0);
		MediaClip second = db.getClip(1);
		assertEquals(VideoEditData.IMAGE_TYPE, first.mediaType);
		assertEquals(640, first.getWidthReal());
		assertEquals(VideoEditData.VIDEO_TYPE, second.mediaType);
		assertEquals(1, second.index);
		assertEquals(MediaDatabase.IMAGE_DEFAULT_DURATION + 5000, db.getTotalDuration());
		assertEquals(0, db.getClipType()[0]);

		// trimming the video shortens the project
		second.startTime = 1000;
		assertEquals(MediaDatabase.IMAGE_DEFAULT_DURATION + 4000, db.getTotalDuration());

		// music: the second track goes in before the first one by its start
		SoundEntity late = SoundEntity.createSoundEntity("b", "/m/b.mp3", 0, 2000, 6000, 8000, false, 50);
		SoundEntity early = SoundEntity.createSoundEntity("a", "/m/a.mp3", 0, 3000, 0, 3000, true, 50);
		db.addSoundEntity(late);
		db.addSoundEntity(early);
		assertSame(early, db.getSoundList().get(0));
		assertFalse(db.requestMusicSpace(1000, db.getTotalDuration()));
		assertTrue(db.requestMusicSpace(3000, db.getTotalDuration()));
		assertFalse(db.requestMusicSpace(5700, db.getTotalDuration()));

		TextEntity text = db.addText("Hello", 50, 0xffffffff, 100, 200, 0, 0, 0, 300, 80, 720, 1280,
				1.0f, 3.0f, "0", 0, 0, 720, 1280);
		assertNotNull(text);
		assertEquals(3000, text.gVideoEndTime);
		assertNull(db.addText("Hello", 50, 0, 0, 0, 0, 0, 0, 0, 0, 720, 1280, 3.0f, 3.0f, "0", 0, 0, 720, 1280));
		FxStickerEntity sticker = db.addSticker(null, 7, "sticker7", 0.5f, 2.5f, 360, 640, 128, 128, 0,
				new int[4], 0, 0, 720, 1280);
		assertSame(sticker, db.getStickerList(5).get(0));
		assertEquals(720f, sticker.stickerModifyViewWidth, 0);

		// removal
		db.deleteSticker("sticker7", 5);
		assertTrue(db.getStickerList().isEmpty());
		db.deleteText(text);
		assertTrue(db.getTextList().isEmpty());
		db.getClipArray().remove(0);
		db.updateIndex();
		assertEquals(0, db.getClip(0).index);
		assertEquals(4000, db.getTotalDuration());
	}

	@Test
	public void a4kVideoNeedsThePro() throws Exception {
		File dir = folder.getRoot();
		MediaDatabase db = new MediaDatabase(dir.getPath(), dir.getPath());
		String uhd = video(dir, "uhd.mp4", 3000, 3840, 2160);
		String huge = video(dir, "huge.mp4", 3000, 7680, 4320);
		String broken = video(dir, "broken.mp4", -1, 0, 0);
		assertEquals(6, db.addClip(uhd, "video", true));
		assertEquals(1, db.addClip(huge));
		assertEquals(3, db.addClip(broken));
		assertTrue(db.getClipArray().isEmpty());
	}
}
