package com.obsavel.videoeditor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.obsavel.videoeditor.entity.FxDataSet;

import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayerView;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaDataControllerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void playerDataFollowsTheProject() throws Exception {
		File dir = folder.getRoot();
		File photo = new File(dir, "photo.png");
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", photo);
		File movie = folder.newFile("movie.mp4");
		DataSource source = DataSource.toDataSource(movie.getPath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");

		MediaDatabase db = new MediaDatabase(dir.getPath(), dir.getPath());
		assertEquals(0, db.addClip(photo.getPath()));
		assertEquals(0, db.addClip(movie.getPath()));
		db.getClip(1).fxTransEntityNew.transId = 1;
		db.addSoundEntity(SoundEntity.createSoundEntity("m", "/m/a.mp3", 0, 12000, 0, 12000, true, 30));
		db.addText("Hello", 50, 0xff00ff00, 100, 200, 0, 0, 0, 300, 80, 720, 1280, 1.0f, 3.0f, "0", 0, 0,
				720, 1280);

		Application app = RuntimeEnvironment.getApplication();
		Handler handler = new Handler(Looper.getMainLooper());
		VideoPlayerView player = new VideoPlayerView(app, handler);
		MediaDataController controller = new MediaDataController(app, player, handler);
		controller.setCustomSize(360, 640);
		controller.initData(db);
		FxDataSet data = controller.getFxData();

		// a transition into a video overlaps it, so the video starts where its transition does
		assertEquals(2, data.getClipList().size());
		assertEquals(MediaType.Image, data.getClipList().get(0).type);
		assertEquals(9f, data.getTotalDuration(), 0.001f);
		assertEquals(db.getTotalDuration() / 1000f, data.getTotalDuration(), 0.001f);
		assertEquals(4f, data.getClipList().get(1).gVideoClipStartTime, 0.001f);
		// the music is cut at the end of the video and plays at the volume the video leaves
		assertEquals(9f, data.getSoundList().get(0).gVideoEndTime, 0.001f);
		assertEquals(70, data.getSoundList().get(0).musicVolume);
		// the text is scaled from the 720-wide view it was placed in to the 360-wide preview
		assertEquals(1, data.getTextList().size());
		assertEquals(50f, data.getTextList().get(0).textPosX, 0.001f);
		assertEquals(25f, data.getTextList().get(0).textFontSize, 0.001f);
		// with the photo removed, the video that had the transition starts the project
		controller.removeClip(0, true);
		assertEquals(0f, data.getClipList().get(0).gVideoClipStartTime, 0.001f);
	}
}
