package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MediaClipAdapter;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

import java.io.File;
import java.util.ArrayList;

import hl.productor.player.VideoPlayerView;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.draftbox.DraftBoxEntity;
import org.dradelor.videoeditor.draftbox.DraftBoxManager;
import org.melvetor.danmaku.helper.SystemUtility;

/**
 * The editor of a project (extra "serializableImgData"): a square preview of the project, the
 * strip of its clips, where a clip is picked, removed or dragged to another place, and the tools
 * that open the configuration screens (music, text, stickers, filters, transitions, drawing,
 * voice, output ratio, more clips). Each screen gets the project, the preview size
 * ("glWidthEditor", "glHeightEditor"), the preview time ("editorRenderTime") and the picked clip
 * ("editorClipIndex"), and gives the changed project back in its result. "Next" opens the share
 * screen, which exports the project. Leaving the editor keeps the project as a draft.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "EditorActivity";

	private static final int REQUEST_CONFIG = 1;
	private static final int REQUEST_ADD_CLIPS = 2;
	private static final int REQUEST_PAINT = 3;
	private static final int BLUR_RADIUS = 5;
	private static final int MSG_PLAY_END = 0;
	private static final int MSG_PLAY_TIME = 3;
	private static final int MSG_RESET_MEDIA = 8;

	/** The editor on screen, so that the share screen can close it after an export. */
	public static EditorActivity instance;
	/** Largest side, in pixels, that the preview and export render without turning the frame. */
	public static int maxOutputSize = 1280;
	public static int screenWidth;
	/** Output size of the project as last shown by the editor. */
	public static int exportWidth;
	public static int exportHeight;
	/**
	 * Set when the clip list changed in the strip (a removal or a move), so that the preview is
	 * built again; cleared when a drag in the strip starts.
	 */
	public static boolean needsRefresh = false;

	private MediaDatabase mediaDatabase;
	private DraftBoxEntity draft;
	private String loadType;
	private String editorType;
	private int glViewWidth;
	private int glViewHeight;
	private int clipIndex = 0;
	private float renderTime = 0;
	private boolean playerPending = true;

	private RelativeLayout glViewContainer;
	private ImageView previewImage;
	private Button playButton;
	private TextView timeText;
	private HorizontalListView clipListView;
	private MediaClipAdapter clipAdapter;
	private ImageLoader imageLoader;
	private VideoPlayerView player;
	private MediaDataController fxPlayHelper;
	private Handler handler;

	/**
	 * Radius of the blur of the picture that fills the preview around a clip of another shape.
	 */
	public static int getBlurRadius() {
		return BLUR_RADIUS;
	}

	/**
	 * Moves the output to the other storage (flag 1: to the second card, 0: back to the first)
	 * when the chosen one has no room, and tells the user with the given message.
	 */
	public static void switchExportStorage(Context context, int tipResId, int flag) {
		VideoEditorPrefs.setOutputPathType(context, flag == 1 ? 1 : 0);
		VideoEditorApplication.getInstance().initStoragePaths();
		ToastUtil.show(context.getResources().getString(tipResId), -1, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_editor);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		glViewWidth = screenWidth;
		glViewHeight = screenWidth;
		exportWidth = glViewWidth;
		exportHeight = glViewHeight;
		imageLoader = new ImageLoader(this);
		handler = new PlayHandler();
		readIntent(getIntent());
		initViews();
		showClips();
	}

	private void readIntent(Intent intent) {
		mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
		draft = (DraftBoxEntity) intent.getSerializableExtra("draftboxentity");
		loadType = intent.getStringExtra("load_type");
		editorType = intent.getStringExtra("editor_type");
		clipIndex = intent.getIntExtra("selected", 0);
		if (mediaDatabase == null) {
			mediaDatabase = new MediaDatabase(VideoEditorApplication.getOutputDirectory(),
					VideoEditorApplication.getTempDir());
		}
		// The renderer draws this project on its own background, not on the last one chosen.
		SettingVideoActivity.setBackgroundGlobals(mediaDatabase.background_color);
		// A project not opened from a draft is saved as a new draft.
		VideoEditorApplication.getInstance().getDraftBoxManager().setCurrentDraft(draft);
		int themeId = intent.getIntExtra("apply_new_theme_id", 0);
		if (themeId > 0) {
			applyTheme(themeId);
		}
	}

	/**
	 * Gives the project the downloaded theme of that id: its folder is where the store unpacks it
	 * (theme_new for the store's themes, else theme).
	 */
	private void applyTheme(int themeId) {
		FxThemeU3DEntity theme = new FxThemeU3DEntity();
		theme.fxThemeId = themeId;
		theme.u3dThemePath = FileManager.getThemeNewDir() + themeId + "material" + File.separator;
		if (!new File(theme.u3dThemePath).exists()) {
			theme.u3dThemePath = FileManager.getThemeDir() + themeId + "material" + File.separator;
		}
		mediaDatabase.initThemeU3D(theme, false, true);
	}

	private void initViews() {
		findViewById(R.id.rl_editor_back).setOnClickListener(this);
		findViewById(R.id.rl_editor_next).setOnClickListener(this);

		FrameLayout previewContainer = (FrameLayout) findViewById(R.id.fl_editor_preview);
		LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(glViewWidth, glViewHeight);
		previewContainer.setLayoutParams(previewParams);
		glViewContainer = (RelativeLayout) findViewById(R.id.rl_editor_openglview);
		previewImage = (ImageView) findViewById(R.id.iv_editor_preview);
		playButton = (Button) findViewById(R.id.bt_editor_play);
		playButton.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.tv_editor_time);

		int[] toolIds = { R.id.bt_editor_music, R.id.bt_editor_text, R.id.bt_editor_sticker,
				R.id.bt_editor_filter, R.id.bt_editor_trans, R.id.bt_editor_draw, R.id.bt_editor_voice,
				R.id.bt_editor_setting, R.id.bt_editor_add };
		for (int id : toolIds) {
			findViewById(id).setOnClickListener(this);
		}
		initPaintPads();

		clipListView = (HorizontalListView) findViewById(R.id.hlv_editor_clips);
		clipAdapter = new MediaClipAdapter(this, 1, clipListView);
		clipListView.setAdapter(clipAdapter);
		clipListView.setMediaDB(mediaDatabase);
		clipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectClip(position, true);
			}
		});
		clipListView.setDeleteListener(new HorizontalListView.DeleteListener() {
			@Override
			public void onDeleting(int index, String playurlString) {
				pausePreview();
			}

			@Override
			public void onDeleteFinished() {
				needsRefresh = true;
				refreshProject();
			}
		});
		clipListView.setMoveListener(new HorizontalListView.MoveListener() {
			@Override
			public void onMove(int from, int to) {
				mediaDatabase.updateIndex();
				needsRefresh = true;
				refreshProject();
			}
		});
	}

	/**
	 * Shows the project's clips in the strip and the picked one in the preview.
	 */
	private void showClips() {
		ArrayList<MediaClip> clips = mediaDatabase.getClipArray();
		clipAdapter.setClips(clips);
		if (clipIndex >= clips.size()) {
			clipIndex = clips.size() - 1;
		}
		if (clipIndex < 0) {
			clipIndex = 0;
		}
		selectClip(clipIndex, false);
		timeText.setText(SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration()));
	}

	private void selectClip(int position, boolean seek) {
		MediaClip clip = mediaDatabase.getClip(position);
		if (clip == null) {
			return;
		}
		clipIndex = position;
		clipAdapter.setSelected(position);
		imageLoader.displayImage(clip.path, previewImage, "hsview_big");
		if (seek && fxPlayHelper != null) {
			renderTime = fxPlayHelper.getClipStartTime(position);
			player.seekTo(renderTime);
		}
	}

	/**
	 * The project changed: the strip and the time are shown again and the preview is rebuilt.
	 */
	private void refreshProject() {
		showClips();
		if (needsRefresh && fxPlayHelper != null) {
			handler.sendEmptyMessage(MSG_RESET_MEDIA);
		}
		needsRefresh = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The player is made once the preview has its size.
		if (hasFocus && playerPending) {
			playerPending = false;
			createPlayer();
		}
	}

	/**
	 * The preview plays through the renderer; where it cannot start, the picked clip's picture
	 * stays as the preview.
	 */
	private void createPlayer() {
		try {
			EditorGlHelper.reset();
			player = new VideoPlayerView(this, handler);
			player.getView().setLayoutParams(new RelativeLayout.LayoutParams(glViewWidth, glViewHeight));
			EditorGlHelper.setGlSize(glViewWidth, glViewHeight);
			glViewContainer.removeAllViews();
			glViewContainer.addView(player.getView());
			fxPlayHelper = new MediaDataController(this, player, handler);
			handler.sendEmptyMessage(MSG_RESET_MEDIA);
		} catch (Exception e) {
			fail(e);
		} catch (LinkageError e) {
			fail(e);
		}
	}

	private void fail(Throwable e) {
		LogUtil.error(TAG, "no preview: " + e);
		player = null;
		fxPlayHelper = null;
		glViewContainer.removeAllViews();
	}

	private class PlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (player == null || fxPlayHelper == null) {
				return;
			}
			switch (msg.what) {
			case MSG_PLAY_END:
				pausePreview();
				player.resetPlayState();
				renderTime = 0;
				selectClip(0, false);
				break;
			case MSG_PLAY_TIME: {
				renderTime = msg.getData().getFloat("cur_time");
				int index = fxPlayHelper.getClipIndexByTime(renderTime);
				if (index >= 0 && index != clipIndex) {
					clipIndex = index;
					clipAdapter.setSelected(index);
				}
				timeText.setText(SystemUtility.getTimeMinSecFormt((int) (renderTime * 1000))
						+ "/" + SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration()));
				break;
			}
			case MSG_RESET_MEDIA:
				fxPlayHelper.initData(mediaDatabase);
				fxPlayHelper.resetData(true, 0);
				player.seekTo(renderTime);
				previewImage.setVisibility(View.GONE);
				break;
			}
		}
	}

	private void togglePreview() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			pausePreview();
		} else {
			player.startPlayback();
			playButton.setSelected(true);
		}
	}

	private void pausePreview() {
		if (player != null && player.isPlaying()) {
			player.stopPlayback();
		}
		playButton.setSelected(false);
	}

	/**
	 * Opens a configuration screen with the project; its result brings the project back.
	 */
	private void openConfig(Class<?> screen) {
		if (mediaDatabase.getClipArray().size() == 0) {
			ToastUtil.show(R.string.addimg_ok_info);
			return;
		}
		pausePreview();
		Intent intent = new Intent(this, screen);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("load_type", loadType);
		intent.putExtra("glWidthEditor", glViewWidth);
		intent.putExtra("glHeightEditor", glViewHeight);
		intent.putExtra("editorRenderTime", renderTime);
		intent.putExtra("editorClipIndex", clipIndex);
		startActivityForResult(intent, REQUEST_CONFIG);
	}

	private void openSetting() {
		pausePreview();
		Intent intent = new Intent(this, SettingVideoActivity.class);
		intent.putExtra("is_from_editoractivity", true);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glViewWidth", glViewWidth);
		intent.putExtra("glViewHeight", glViewHeight);
		startActivityForResult(intent, REQUEST_CONFIG);
	}

	private void addClips() {
		pausePreview();
		Intent intent = new Intent(this, EditorChooseActivityNew.class);
		intent.putExtra("type", "input");
		intent.putExtra("momentType", true);
		intent.putExtra("load_type", loadType == null ? "image/video" : loadType);
		intent.putExtra("bottom_show", "true");
		intent.putExtra("editortype", "editor_video");
		intent.putExtra("serializableImgData", mediaDatabase);
		startActivityForResult(intent, REQUEST_ADD_CLIPS);
	}

	/**
	 * The paint pads make a clip for the project, a drawing or a drawn blank clip, counting the
	 * clips the project holds; they hand it back with result code 5.
	 */
	private void initPaintPads() {
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pausePreview();
				Intent intent = new Intent(EditorActivity.this, v.getId() == R.id.bt_editor_paint
						? PaintPadActivity.class : PaintNewClipActivity.class);
				intent.putExtra("type", "isFromEditorActivity");
				intent.putExtra("clips_number", mediaDatabase.getClipArray().size());
				intent.putExtra("glWidthEditor", glViewWidth);
				intent.putExtra("glHeightEditor", glViewHeight);
				startActivityForResult(intent, REQUEST_PAINT);
			}
		};
		findViewById(R.id.bt_editor_paint).setOnClickListener(open);
		findViewById(R.id.bt_editor_paint_clip).setOnClickListener(open);
	}

	private void goShare() {
		if (mediaDatabase.getClipArray().size() == 0) {
			ToastUtil.show(R.string.addimg_ok_info);
			return;
		}
		pausePreview();
		saveDraft();
		Intent intent = new Intent(this, ShareActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("glViewWidth", glViewWidth);
		intent.putExtra("glViewHeight", glViewHeight);
		intent.putExtra("editorType", editorType);
		// A project not yet exported, as the draft list hands it over.
		intent.putExtra("tag", 3);
		intent.putExtra("videoLength", SystemUtility.getTimeMinSecFormt(mediaDatabase.getTotalDuration()));
		// As every other caller of the share screen does (Tools.startVideoExport, TrimActivity),
		// so that a finished export's flag does not close it at once.
		VideoEditorApplication.exportingState = 0;
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// The output ratio screen gives back only the chosen mode and background.
		if (resultCode == 13) {
			mediaDatabase.videoMode = data.getIntExtra("videoMode", mediaDatabase.videoMode);
			mediaDatabase.background_color = data.getIntExtra("background_color", mediaDatabase.background_color);
			needsRefresh = true;
			refreshProject();
			return;
		}
		MediaDatabase changed = (MediaDatabase) data.getSerializableExtra("serializableImgData");
		if (changed == null) {
			return;
		}
		if (resultCode == 5) {
			// A paint pad hands back a new project that holds the clip it made: it joins this one.
			for (MediaClip clip : changed.getClipArray()) {
				mediaDatabase.addClip(clip);
			}
			changed = mediaDatabase;
		}
		mediaDatabase = changed;
		clipListView.setMediaDB(mediaDatabase);
		needsRefresh = true;
		refreshProject();
	}

	/**
	 * Keeps the project as a draft, the one it was opened from if any.
	 */
	private void saveDraft() {
		if (mediaDatabase.getClipArray().size() == 0) {
			return;
		}
		DraftBoxManager draftBoxManager = VideoEditorApplication.getInstance().getDraftBoxManager();
		draftBoxManager.updateDraft(mediaDatabase, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_editor_back:
			leave();
			break;
		case R.id.rl_editor_next:
			goShare();
			break;
		case R.id.bt_editor_play:
			togglePreview();
			break;
		case R.id.bt_editor_music:
			openConfig(ConfigMusicActivity.class);
			break;
		case R.id.bt_editor_text:
			openConfig(ConfigTextActivity.class);
			break;
		case R.id.bt_editor_sticker:
			openConfig(ConfigStickerActivity.class);
			break;
		case R.id.bt_editor_filter:
			openConfig(ConfigFilterActivity.class);
			break;
		case R.id.bt_editor_trans:
			openConfig(ConfigTransActivity.class);
			break;
		case R.id.bt_editor_draw:
			openConfig(ConfigDrawActivity.class);
			break;
		case R.id.bt_editor_voice:
			openConfig(ConfigVoiceActivity.class);
			break;
		case R.id.bt_editor_setting:
			openSetting();
			break;
		case R.id.bt_editor_add:
			addClips();
			break;
		}
	}

	private void leave() {
		pausePreview();
		saveDraft();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			leave();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pausePreview();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.stopPlayback();
			player.releaseBackgroundView();
			player = null;
		}
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
