package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.EditChooseAdapter;
import com.obsavel.videoeditor.adapter.GridViewDetailAdapter;
import com.obsavel.videoeditor.adapter.MediaClipAdapter;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForEditorChoose;
import com.obsavel.videoeditor.data.MediaLoader;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.ClipFolder;
import com.obsavel.videoeditor.tool.ClipItem;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * The clip picker. It lists the albums of the media library that hold the wanted kind of media
 * (extra "load_type": "image", "video" or "image/video"); an album opens as a grid of its clips.
 * A tap on a clip adds it to the project, shown in the strip at the bottom (extra "bottom_show"
 * "true"), where it can be removed again; "next" opens the editor with the project, or, for a
 * picker opened from the moments screen (extra "momentType"), returns it; a photo movie
 * ("editortype" "editor_photo") goes to the moments screen first. With "editortype" "trim" (or a
 * tool of the home tool box: "mp3", "compress", "split", "screenshot") a tap on a video opens it
 * in that tool's screen instead.
 */
public class EditorChooseActivityNew extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "EditorChooseActivityNew";

	/**
	 * Set by the screens that save a new clip file (the paint pad), so that the picker reads the
	 * media library again when it comes back.
	 */
	public static boolean dataChanged = false;

	private String loadType = "image/video";
	private String editorType = "editor_video";
	private boolean bottomShow = true;
	private boolean momentType = false;
	private int applyNewThemeId = 0;
	private MediaDatabase mediaDatabase;

	private TextView titleText;
	private ListView folderListView;
	private GridView clipGridView;
	private RelativeLayout bottomLayout;
	private TextView countText;
	private HorizontalListView clipListView;
	private EditChooseAdapter folderAdapter;
	private GridViewDetailAdapter clipAdapter;
	private MediaClipAdapter chosenAdapter;
	private ClipFolder currentFolder;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor_choose);
		readIntent(getIntent());
		initViews();
		loadFolders();
	}

	private void readIntent(Intent intent) {
		if (intent.getStringExtra("load_type") != null) {
			loadType = intent.getStringExtra("load_type");
		}
		if (intent.getStringExtra("editortype") != null) {
			editorType = intent.getStringExtra("editortype");
		}
		bottomShow = !"false".equals(intent.getStringExtra("bottom_show"));
		momentType = intent.getBooleanExtra("momentType", false);
		applyNewThemeId = intent.getIntExtra("apply_new_theme_id", 0);
		mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
		if (mediaDatabase == null) {
			String storageDir = FileManager.getDcimDirForStorage(3);
			File dir = new File(storageDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			mediaDatabase = new MediaDatabase(storageDir, VideoEditorApplication.getTempDir());
		}
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_editor_choose_title);
		findViewById(R.id.rl_editor_choose_back).setOnClickListener(this);

		folderListView = (ListView) findViewById(R.id.lv_editor_choose_folders);
		folderAdapter = new EditChooseAdapter(this);
		folderListView.setAdapter(folderAdapter);
		folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClipFolder folder = (ClipFolder) folderAdapter.getItem(position);
				// Ad rows open nothing here; the ad view takes its own clicks.
				if (folder != null && folder.itemType != 1) {
					openFolder(folder);
				}
			}
		});

		clipGridView = (GridView) findViewById(R.id.gv_editor_choose_clips);
		clipGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClipItem item = clipAdapter.getItemAt(position);
				if (item != null) {
					chooseClip(item);
				}
			}
		});

		bottomLayout = (RelativeLayout) findViewById(R.id.rl_editor_choose_bottom);
		countText = (TextView) findViewById(R.id.tv_editor_choose_count);
		Button nextButton = (Button) findViewById(R.id.bt_editor_choose_next);
		nextButton.setOnClickListener(this);
		clipListView = (HorizontalListView) findViewById(R.id.hlv_editor_choose_clips);
		chosenAdapter = new MediaClipAdapter(this, 0, clipListView);
		clipListView.setAdapter(chosenAdapter);
		clipListView.setMediaDB(mediaDatabase);
		clipListView.setDelete(true);
		clipListView.setDeleteListener(new HorizontalListView.DeleteListener() {
			@Override
			public void onDeleting(int index, String playurlString) {
				unmark(playurlString);
			}

			@Override
			public void onDeleteFinished() {
				updateCount();
			}
		});
		chosenAdapter.setClips(mediaDatabase.getClipArray());
		bottomLayout.setVisibility(bottomShow ? View.VISIBLE : View.GONE);
		updateCount();
	}

	/**
	 * Reads the albums off the UI thread; type 0 is pictures, 2 videos, 1 both.
	 */
	private void loadFolders() {
		final int type = "image".equals(loadType) ? 0 : "video".equals(loadType) ? 2 : 1;
		new Thread() {
			@Override
			public void run() {
				final List<ClipFolder> folders = MediaLoader.queryMediaByType(
						EditorChooseActivityNew.this, type);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showFolders(folders);
					}
				});
			}
		}.start();
	}

	private void showFolders(List<ClipFolder> folders) {
		List<ClipFolder> items = new ArrayList<ClipFolder>();
		if (folders != null) {
			items.addAll(folders);
		}
		// A loaded ad takes the place after the first album.
		if (FaceBookNativeAdForEditorChoose.getInstace().ad != null && items.size() > 0) {
			ClipFolder adRow = new ClipFolder();
			adRow.itemType = 1;
			items.add(1, adRow);
		}
		folderAdapter.setItems(items);
		LogUtil.info(TAG, "folders:" + items.size());
	}

	private void openFolder(ClipFolder folder) {
		currentFolder = folder;
		clipAdapter = new GridViewDetailAdapter(this, folder);
		clipGridView.setAdapter(clipAdapter);
		titleText.setText(folder.name);
		folderListView.setVisibility(View.GONE);
		clipGridView.setVisibility(View.VISIBLE);
	}

	private void closeFolder() {
		currentFolder = null;
		clipGridView.setVisibility(View.GONE);
		folderListView.setVisibility(View.VISIBLE);
		titleText.setText(R.string.editor_choose_title);
	}

	private void chooseClip(ClipItem item) {
		if (!editorType.startsWith("editor")) {
			openTrim(item);
			return;
		}
		MediaClip clip = mediaDatabase.addClipEntity(item.path);
		if (clip == null) {
			ToastUtil.show(R.string.editor_choose_unsupported);
			return;
		}
		item.selected++;
		clipAdapter.notifyDataSetChanged();
		chosenAdapter.setClips(mediaDatabase.getClipArray());
		clipListView.setSelectionZero(mediaDatabase.getClipArray().size() - 1);
		updateCount();
	}

	private void openTrim(ClipItem item) {
		Intent intent = new Intent(this, TrimActivity.class);
		if ("split".equals(editorType)) {
			intent.setClass(this, SplitActivity.class);
		} else if ("screenshot".equals(editorType)) {
			intent.setClass(this, ScreenshotActivity.class);
		}
		ArrayList<String> playlist = new ArrayList<String>();
		playlist.add(item.path);
		intent.putExtra("name", new File(item.path).getName());
		intent.putExtra("path", item.path);
		intent.putExtra("editor_type", editorType);
		intent.putExtra("selected", 0);
		intent.putExtra("playlist", playlist);
		startActivity(intent);
		finish();
	}

	/**
	 * A clip removed from the strip loses one pick in the grid.
	 */
	private void unmark(String path) {
		if (currentFolder == null || path == null) {
			return;
		}
		for (ClipItem item : currentFolder.clips) {
			if (path.equals(item.path) && item.selected > 0) {
				item.selected--;
				break;
			}
		}
		if (clipAdapter != null) {
			clipAdapter.notifyDataSetChanged();
		}
	}

	private void updateCount() {
		countText.setText(String.valueOf(mediaDatabase.getClipArray().size()));
	}

	private void goEditor() {
		if (mediaDatabase.getClipArray().size() == 0) {
			ToastUtil.show(getResources().getString(R.string.addimg_ok_info), -1, 1);
			return;
		}
		if (momentType) {
			Intent result = new Intent();
			result.putExtra("serializableImgData", mediaDatabase);
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		// A photo movie first shows its pictures as moments, which open the editor.
		if ("editor_photo".equals(editorType)) {
			Intent moments = new Intent(this, EditorMomentsActivity.class);
			moments.putExtra("serializableImgData", mediaDatabase);
			moments.putExtra("isinput", true);
			moments.putExtra("load_type", loadType);
			moments.putExtra("apply_new_theme_id", applyNewThemeId);
			startActivity(moments);
			finish();
			return;
		}
		Intent intent = new Intent(this, EditorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("load_type", loadType);
		bundle.putString("editor_type", editorType);
		bundle.putSerializable("serializableImgData", mediaDatabase);
		intent.putExtras(bundle);
		ArrayList<String> playlist = new ArrayList<String>();
		playlist.add(mediaDatabase.getClipArray().get(0).path);
		intent.putExtra("selected", 0);
		intent.putExtra("playlist", playlist);
		intent.putExtra("is_from_editor_choose", true);
		intent.putExtra("apply_new_theme_id", applyNewThemeId);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dataChanged) {
			dataChanged = false;
			if (currentFolder != null) {
				closeFolder();
			}
			loadFolders();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_editor_choose_back:
			onBackPressed();
			break;
		case R.id.bt_editor_choose_next:
			goEditor();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && currentFolder != null) {
			closeFolder();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (currentFolder != null) {
			closeFolder();
		} else {
			if (momentType) {
				// The moments screen reads the result's extras, and keeps its pictures when there are none.
				setResult(RESULT_CANCELED, new Intent());
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (folderAdapter != null) {
			folderAdapter.clearCache();
		}
		if (clipAdapter != null) {
			clipAdapter.clearCache();
		}
		super.onDestroy();
	}
}
