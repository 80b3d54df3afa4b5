package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsavel.videoeditor.Idle;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.materialdownload.FileDownloaderService;
import com.obsavel.videoeditor.tool.ClipItem;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperListview;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.LocalServer;

/**
 * The clip picker lists the pictures of the media library by album; two picked pictures of a
 * photo movie go through its moments screen, where a tapped one is rotated and one more is added,
 * to the editor, whose clip strip shows them in the order picked; a theme downloaded and applied
 * in the store reaches the editor's project.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorChooseActivityNewTest {
	/** Pictures the media library holds for this test, newest first. */
	static final List<String> pictures = new ArrayList<String>();

	/** Videos the media library holds for this test. */
	static final List<String> videos = new ArrayList<String>();

	/** The media library: the pictures and videos above, in one album. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA,
					"bucket_display_name", "bucket_id", MediaStore.MediaColumns.DATE_MODIFIED,
					MediaStore.Video.Media.DURATION });
			boolean images = uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
			long time = 2000;
			for (String path : images ? pictures : videos) {
				cursor.addRow(new Object[] { path, "Camera", 7, time--, images ? 0 : 5000 });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Taps the grid cell of the clip with the given path; the grid also holds the album's header
	 * cells.
	 */
	static void pick(GridView grid, String path) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof ClipItem && path.equals(((ClipItem) item).path)) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no cell for " + path);
	}

	/** The app's worker threads that the test started have ended and handed on their results. */
	@After
	public void backgroundWorkDone() throws Exception {
		Idle.untilAppIdle();
	}

	@Before
	public void makePictures() throws Exception {
		pictures.clear();
		videos.clear();
		File album = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Camera");
		album.mkdirs();
		int[] colors = { Color.RED, Color.BLUE };
		for (int i = 0; i < colors.length; i++) {
			Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(colors[i]);
			File file = new File(album, "picture" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			pictures.add(file.getAbsolutePath());
		}
		File video = new File(album, "clip.mp4");
		new FileOutputStream(video).close();
		videos.add(video.getAbsolutePath());
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Waits for the albums, which are read on a worker thread, and opens the first. */
	static void openAlbum(EditorChooseActivityNew picker) throws Exception {
		ListView folders = (ListView) picker.findViewById(R.id.lv_editor_choose_folders);
		for (int i = 0; i < 1000 && folders.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, folders.getAdapter().getCount());
		folders.performItemClick(null, 0, 0);
	}

	/** Picks the two pictures, the second first, and taps Next. */
	static void pickBothPictures(EditorChooseActivityNew picker) throws Exception {
		openAlbum(picker);
		GridView grid = (GridView) picker.findViewById(R.id.gv_editor_choose_clips);
		pick(grid, pictures.get(1));
		pick(grid, pictures.get(0));
		picker.findViewById(R.id.bt_editor_choose_next).performClick();
	}

	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoMovieShowsItsPicturesAsMomentsAndThenOpensTheEditorWithThem() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityNew.class);
		intent.putExtra("type", "input");
		intent.putExtra("load_type", "image");
		intent.putExtra("bottom_show", "true");
		intent.putExtra("editortype", "editor_photo");
		EditorChooseActivityNew picker = Robolectric.buildActivity(EditorChooseActivityNew.class, intent)
				.setup().get();
		pickBothPictures(picker);

		EditorMomentsActivity moments = follow(picker, EditorMomentsActivity.class);
		// A plain tap on the second cell, Rotate and Next turn that clip.
		GridView cells = (GridView) moments.findViewById(R.id.gv_editormoments);
		cells.performItemClick(null, 1, 1);
		// The photo screen gets a copy of the project, as the system hands it on, and draws its
		// picture on first window focus.
		Parcel parcel = Parcel.obtain();
		shadowOf(moments).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent edit = Intent.CREATOR.createFromParcel(parcel);
		EditorPhotoActivity photo = Robolectric.buildActivity(EditorPhotoActivity.class, edit).setup()
				.windowFocusChanged(true).get();
		photo.findViewById(R.id.btnRotate).performClick();
		photo.findViewById(R.id.btn_photonext).performClick();
		shadowOf(moments).receiveResult(edit, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		assertEquals(90, ((MediaClip) cells.getAdapter().getItem(1)).video_rotate);
		// Add, left with Back, keeps the two; Add with one more picture, and the title counts three.
		moments.findViewById(R.id.btn_addmoment).performClick();
		Intent add = shadowOf(moments).getNextStartedActivity();
		EditorChooseActivityNew more = Robolectric.buildActivity(EditorChooseActivityNew.class, add).setup().get();
		more.findViewById(R.id.rl_editor_choose_back).performClick();
		shadowOf(moments).receiveResult(add, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(2, cells.getAdapter().getCount());
		moments.findViewById(R.id.btn_addmoment).performClick();
		add = shadowOf(moments).getNextStartedActivity();
		more = Robolectric.buildActivity(EditorChooseActivityNew.class, add).setup().get();
		openAlbum(more);
		pick((GridView) more.findViewById(R.id.gv_editor_choose_clips), pictures.get(1));
		more.findViewById(R.id.bt_editor_choose_next).performClick();
		shadowOf(moments).receiveResult(add, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(3, cells.getAdapter().getCount());
		assertEquals(moments.getString(R.string.editmoment) + "(3)",
				((TextView) moments.findViewById(R.id.tv_momentname)).getText().toString());
		moments.findViewById(R.id.btn_momentnext).performClick();
		EditorActivity editor = follow(moments, EditorActivity.class);
		HorizontalListView strip = (HorizontalListView) editor.findViewById(R.id.hlv_editor_clips);
		assertEquals(3, strip.getAdapter().getCount());
		assertEquals(pictures.get(1), ((MediaClip) strip.getAdapter().getItem(0)).path);
		assertEquals(pictures.get(0), ((MediaClip) strip.getAdapter().getItem(1)).path);
		assertEquals(0, ((MediaClip) strip.getAdapter().getItem(0)).video_rotate);
		assertEquals(90, ((MediaClip) strip.getAdapter().getItem(1)).video_rotate);
		// Delete on the last moment leaves the two before it.
		cells.performItemClick(null, 2, 2);
		Intent last = shadowOf(moments).getNextStartedActivity();
		EditorPhotoActivity drop = Robolectric.buildActivity(EditorPhotoActivity.class, last).setup().get();
		drop.findViewById(R.id.btnDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_ok).performClick();
		shadowOf(moments).receiveResult(last, shadowOf(drop).getResultCode(), shadowOf(drop).getResultIntent());
		assertEquals(2, cells.getAdapter().getCount());
	}

	@Test
	public void aThemeDownloadedAndAppliedInTheStoreReachesTheEditorWithThePictures() throws Exception {
		LocalServer server = LocalServer.start(0, null);
		System.setProperty(ConfigServer.SERVER_PROPERTY, server.getBaseUrl());
		try {
			Bundle extras = new Bundle();
			extras.putInt("categoryIndex", 0);
			Activity store = Robolectric.buildActivity(MaterialCategoryActivity.class,
					new Intent().putExtras(extras)).setup().get();
			ListView themes = ((SuperListview) store.findViewById(R.id.lv_theme_list_material)).getList();
			for (int i = 0; i < 1000 && (themes.getAdapter() == null || themes.getAdapter().getCount() == 0); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// The store's download service runs the download on its own thread.
			ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
			themes.getAdapter().getView(0, null, themes).findViewById(R.id.btn_download_material_item).performClick();
			Intent download = null;
			for (int i = 0; i < 1000 && download == null; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			}
			Robolectric.buildService(FileDownloaderService.class, download).create().startCommand(0, 1);
			View apply = null;
			for (int i = 0; i < 1000 && (apply == null || apply.getVisibility() != View.VISIBLE); i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				apply = themes.getAdapter().getView(0, null, themes).findViewById(R.id.button_complete_material_item);
			}
			apply.performClick();

			EditorChooseActivityNew picker = follow(store, EditorChooseActivityNew.class);
			pickBothPictures(picker);
			EditorActivity editor = follow(picker, EditorActivity.class);
			editor.findViewById(R.id.rl_editor_next).performClick();
			MediaDatabase project = (MediaDatabase) shadowOf(editor).getNextStartedActivity()
					.getSerializableExtra("serializableImgData");
			assertEquals(2, project.getClipArray().size());
			assertEquals(5001, project.getFxThemeU3DEntity().fxThemeId);
			assertTrue(new File(project.getFxThemeU3DEntity().u3dThemePath, "config.json").isFile());
		} finally {
			System.clearProperty(ConfigServer.SERVER_PROPERTY);
			server.stop();
		}
	}

	@Test
	public void inTrimModeAPickedVideoOpensTheTrimmerInsteadOfJoiningTheProject() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorChooseActivityNew.class);
		intent.putExtra("type", "input");
		intent.putExtra("load_type", "video");
		intent.putExtra("bottom_show", "false");
		intent.putExtra("editortype", "trim");
		EditorChooseActivityNew picker = Robolectric.buildActivity(EditorChooseActivityNew.class, intent)
				.setup().get();

		openAlbum(picker);
		GridView grid = (GridView) picker.findViewById(R.id.gv_editor_choose_clips);
		pick(grid, videos.get(0));

		Intent started = shadowOf(picker).getNextStartedActivity();
		assertEquals(TrimActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(videos.get(0), started.getStringExtra("path"));
		assertEquals(videos.get(0), started.getStringArrayListExtra("playlist").get(0));
		assertEquals(View.GONE, picker.findViewById(R.id.rl_editor_choose_bottom).getVisibility());
	}
}
