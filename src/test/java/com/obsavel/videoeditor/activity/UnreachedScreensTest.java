package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.obsavel.videoeditor.Idle;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.view.GridLayout;
import com.videomaker.videomusic.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dradelor.videoeditor.database.ConfigServer;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.LocalServer;

/**
 * Screens that nothing started open from where their own code points and do their job: the tool
 * box's video tools through the clip picker, a video sent from another app, the paint pads from
 * the editor, the file manager's choice, the screens the home banners name.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		EditorChooseActivityNewTest.pictures.clear();
		EditorChooseActivityNewTest.videos.clear();
		Robolectric.setupContentProvider(EditorChooseActivityNewTest.MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A video of the media library, copied from a test clip (320x240 or 480x360, 2 s). */
	private static File makeVideo(String name, String clip) throws Exception {
		File album = new File(Environment.getExternalStorageDirectory(), "Movies");
		album.mkdirs();
		File video = new File(album, name);
		Files.copy(UnreachedScreensTest.class.getResourceAsStream(clip), video.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		EditorChooseActivityNewTest.videos.add(video.getPath());
		return video;
	}

	/** Home, tool box entry, then the picked video: the tool's screen, its player prepared. */
	private static <T extends Activity> T toolOpens(int entry, File video, Class<T> tool) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridLayout) main.findViewById(R.id.home_gridlayout)).getChildAt(6).performClick();
		AlertDialog toolBox = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(toolBox).clickOnItem(entry);
		EditorChooseActivityNew picker = Robolectric.buildActivity(EditorChooseActivityNew.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		EditorChooseActivityNewTest.openAlbum(picker);
		EditorChooseActivityNewTest.pick((GridView) picker.findViewById(R.id.gv_editor_choose_clips), video.getPath());
		Intent started = shadowOf(picker).getNextStartedActivity();
		assertEquals(tool.getName(), started.getComponent().getClassName());
		assertEquals(video.getPath(), started.getStringExtra("path"));
		return surfaceShown(Robolectric.buildActivity(tool, started).setup().get());
	}

	/** The device shows the player's surface; the screen builds its player on it. */
	private static <T extends Activity> T surfaceShown(T screen) {
		SurfaceView surface = (SurfaceView) screen.findViewById(R.id.player_surface_def);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return screen;
	}

	/** The share screen the tool started. */
	private static ShareActivity share(Activity tool) {
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(tool).getNextStartedActivity()).setup().get();
	}

	private static void written(File... outputs) throws Exception {
		for (int i = 0; i < 1000 && !outputs[outputs.length - 1].isFile(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (File output : outputs) {
			assertTrue(output.getPath(), output.length() > 0);
		}
	}

	/** The share screen's "save to My Studio" exports and hands on to My Studio. */
	private static void saveToStudio(Activity tool, File output) throws Exception {
		ShareActivity share = share(tool);
		View save = share.findViewById(R.id.btn_save_to_my_studio);
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		written(output);
		Intent studio = shadowOf(share).getNextStartedActivity();
		assertEquals(MyStudioActivity.class.getName(), studio.getComponent().getClassName());
	}

	@Test
	public void toolBoxSplitCutsEachVideoInTwoAtTheChosenPoint() throws Exception {
		File[] videos = { makeVideo("first.mp4", "/media/clip.mp4"), makeVideo("second.mp4", "/media/wide.mp4") };
		File dir = new File(VideoEditorApplication.getOutputDirectory());
		for (File video : videos) {
			SplitActivity split = toolOpens(2, video, SplitActivity.class);
			SeekBar bar = (SeekBar) split.findViewById(R.id.SeekBar01);
			float x = bar.getWidth() / 2f;
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
			split.findViewById(R.id.btn_split_export).performClick();
			String name = video.getName().replace(".mp4", "");
			// The share screen exports as it opens, then offers the parts to share.
			share(split);
			written(new File(dir, name + "_00.mp4"), new File(dir, name + "_01.mp4"));
		}
	}

	@Test
	public void toolBoxMp3TakesTheSoundOfEachVideo() throws Exception {
		File[] videos = { makeVideo("first.mp4", "/media/clip.mp4"), makeVideo("second.mp4", "/media/wide.mp4") };
		File dir = new File(FileManager.getDcimDirForStorageBackup(3));
		for (File video : videos) {
			TrimActivity mp3 = toolOpens(0, video, TrimActivity.class);
			mp3.findViewById(R.id.btn_music_export).performClick();
			share(mp3);
			written(new File(dir, video.getName().replace(".mp4", "_00.mp3")));
		}
	}

	@Test
	public void toolBoxCompressShrinksALargeVideoAndRefusesASmallOne() throws Exception {
		File small = makeVideo("small.mp4", "/media/clip.mp4");
		File large = makeVideo("large.mp4", "/media/wide.mp4");
		TrimActivity compress = toolOpens(1, small, TrimActivity.class);
		compress.findViewById(R.id.btn_video_compress).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(compress.getString(R.string.video_size_too_small), ShadowToast.getTextOfLatestToast());

		compress = toolOpens(1, large, TrimActivity.class);
		compress.findViewById(R.id.btn_video_compress).performClick();
		ListView sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.compress_listview);
		assertEquals(2, sizes.getAdapter().getCount());
		sizes.performItemClick(null, 0, 0);
		saveToStudio(compress, new File(FileManager.getDcimDirForStorageBackup(3), "large_00.mp4"));
	}

	@Test
	public void toolBoxScreenshotWritesAPictureOfEachVideo() throws Exception {
		File[] videos = { makeVideo("first.mp4", "/media/clip.mp4"), makeVideo("second.mp4", "/media/wide.mp4") };
		File dir = new File(FileManager.getDcimDirForStorage(3));
		FilenameFilter jpegs = new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return name.endsWith(".jpg");
			}
		};
		for (int n = 0; n < videos.length; n++) {
			ScreenshotActivity shot = toolOpens(3, videos[n], ScreenshotActivity.class);
			Thread.sleep(1000); // shots are named by the second
			shot.findViewById(R.id.btn_shot).performClick();
			for (int i = 0; i < 1000 && (dir.list(jpegs) == null || dir.list(jpegs).length <= n); i++) {
				Thread.sleep(10);
			}
			assertEquals(n + 1, dir.list(jpegs).length);
		}
	}

	/** A stroke across the pad's canvas. */
	private static void draw(Activity pad) {
		View canvas = ((ViewGroup) pad.findViewById(R.id.paintViewLayout)).getChildAt(0);
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 90, 0));
	}

	@Test
	public void thePaintPadsAddTheirDrawingsToTheEditorsProject() throws Exception {
		MediaDatabase project = new MediaDatabase(FileManager.getDcimDirForStorage(3), VideoEditorApplication.getTempDir());
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		project.addClip(photo.getPath());
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				new Intent().putExtra("serializableImgData", project).putExtra("load_type", "image")).setup().get();

		int[] pads = { R.id.bt_editor_paint_clip, R.id.bt_editor_paint };
		for (int n = 0; n < pads.length; n++) {
			editor.findViewById(pads[n]).performClick();
			Intent toPad = shadowOf(editor).getNextStartedActivityForResult().intent;
			assertEquals(1 + n, toPad.getIntExtra("clips_number", 0));
			Activity pad = n == 0 ? Robolectric.buildActivity(PaintNewClipActivity.class, toPad).setup().get()
					: Robolectric.buildActivity(PaintPadActivity.class, toPad).setup().get();
			draw(pad);
			pad.findViewById(R.id.rl_next).performClick();
			for (int i = 0; i < 1000 && !pad.isFinishing(); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			}
			assertEquals(5, shadowOf(pad).getResultCode());
			shadowOf(editor).receiveResult(toPad, 5, shadowOf(pad).getResultIntent());
		}
		editor.findViewById(R.id.rl_editor_next).performClick();
		ArrayList<MediaClip> clips = ((MediaDatabase) shadowOf(editor).getNextStartedActivity()
				.getSerializableExtra("serializableImgData")).getClipArray();
		assertEquals(3, clips.size());
		assertEquals(photo.getPath(), clips.get(0).path);
		assertTrue(new File(clips.get(1).path).length() > 0);
		assertTrue(new File(clips.get(2).path).length() > 0);
	}

	/** The home banners that the server's adverts name open the recommended apps, videos and be-pro screens. */
	@Test
	public void homeBannersOpenTheScreensTheirAdvertsName() throws Exception {
		LocalServer server = LocalServer.start(0, null);
		System.setProperty(ConfigServer.SERVER_PROPERTY, server.getBaseUrl());
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewFlipper banners = (ViewFlipper) main.findViewById(R.id.home_advFlipper);
			for (int i = 0; i < 1000 && banners.getChildCount() < 5; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			banners.setDisplayedChild(1);
			Class<?>[] screens = { RecommendAppActivity.class, RecommendedVideosActivity.class, BeProActivity.class };
			for (Class<?> screen : screens) {
				// A swipe to the next banner, then a tap on it.
				banners.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 40, 0));
				banners.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 40, 0));
				banners.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 100, 40, 0));
				banners.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 40, 0));
				Intent opened = shadowOf(main).getNextStartedActivity();
				assertEquals(screen.getName(), opened.getComponent().getClassName());
			}
		} finally {
			System.clearProperty(ConfigServer.SERVER_PROPERTY);
			server.stop();
		}
	}

	@Test
	public void theFileManagersChoiceIsHandedBack() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		Files.copy(getClass().getResourceAsStream("/media/song.mp3"), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
		TrimFileManager files = Robolectric.buildActivity(TrimFileManager.class,
				new Intent().putExtra("type", "0")).setup().get();
		files.findViewById(R.id.bt_choose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!files.isFinishing());

		ListView list = (ListView) files.findViewById(R.id.media_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (song.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
			}
		}
		files.findViewById(R.id.bt_choose).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
		assertEquals(song.getPath(), shadowOf(files).getResultIntent().getStringExtra("path"));
	}

	/** A video sent from another app to the screen that offers a tool for it: the trimmer it opens. */
	private static <T extends Activity> TrimActivity sent(Class<T> to, File video) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4")
				.setClass(RuntimeEnvironment.getApplication(), to).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video));
		T view = Robolectric.buildActivity(to, send).setup().get();
		Intent trim = shadowOf(view).getNextStartedActivity();
		assertEquals(video.getPath(), trim.getStringExtra("path"));
		return surfaceShown(Robolectric.buildActivity(TrimActivity.class, trim).setup().windowFocusChanged(true).get());
	}

	@Test
	public void aSentVideoIsTrimmed() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4");
		List<String> targets = new ArrayList<String>();
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0)) {
			targets.add(info.activityInfo.name);
		}
		assertTrue(targets.contains(TrimFastViewActivity.class.getName()));
		assertTrue(targets.contains(TrimCompressViewActivity.class.getName()));

		File[] videos = { makeVideo("first.mp4", "/media/clip.mp4"), makeVideo("second.mp4", "/media/wide.mp4") };
		File dir = new File(FileManager.getDcimDirForStorage(3));
		for (File video : videos) {
			TrimActivity trim = sent(TrimFastViewActivity.class, video);
			trim.findViewById(R.id.img_video).performClick(); // pause: the handles can be dragged
			View bar = trim.findViewById(R.id.tool_video_seekbar);
			// The start handle dragged a third of the way in.
			float left = bar.getWidth() / 3f;
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, left, 5, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, left, 5, 0));
			trim.findViewById(R.id.btn_video_export).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.rb_0).performClick();
			saveToStudio(trim, new File(dir, video.getName().replace(".mp4", "_00.mp4")));
		}
	}

	@Test
	public void aSentVideoIsCompressedAndAFileOfAnotherKindRefused() throws Exception {
		TrimActivity compress = sent(TrimCompressViewActivity.class, makeVideo("large.mp4", "/media/wide.mp4"));
		compress.findViewById(R.id.btn_video_compress).performClick();
		ListView sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.compress_listview);
		sizes.performItemClick(null, 1, 1);
		saveToStudio(compress, new File(FileManager.getDcimDirForStorageBackup(3), "large_00.mp4"));

		File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		Files.write(notes.toPath(), "not a video".getBytes());
		TrimCompressViewActivity view = Robolectric.buildActivity(TrimCompressViewActivity.class,
				new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(view.getString(R.string.unregnizeformat), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(view).getNextStartedActivity());
	}
}
