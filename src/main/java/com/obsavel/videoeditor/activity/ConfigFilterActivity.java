/*
 * Runs the screen where each clip of a video project gets a color filter from a horizontal strip,
 * with a live preview. onCreate unpacks the project from the intent, removes appended header and
 * footer clips, and starts a background copy of the clip list. On first window focus the player
 * and its MediaDataController are created, and message 8 loads the project into them. Player
 * callbacks, storyboard taps and filter changes all go through PlayHandler message codes, which
 * keep currentFxIndex, currentClipIndex and fxPlayTime in step and make the audio and voice
 * services follow the player. saveAndExit restores the copy on back or keeps the edits on next,
 * re-attaches header and footer, and returns the project with result code 11.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.SlidingFxAdapter;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.FxItem;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ScreenFitDialog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ClipListCopier;
import com.obsavel.videoeditor.util.SystemRuntimeInfo;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.StoryBoardView;

import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Storyboard grid taps come in through onItemClick and reorders through onMove; the delete
 * callback does nothing here.
 */
public class ConfigFilterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, StoryBoardView.OnDeleteClipListener,
		StoryBoardView.OnMoveListener {
	private final String TAG = "ConfigFilterActivity";
	private Context context;
	/**
	 * Null until the first onWindowFocusChanged builds it in changeGlViewSizeDynamic; PlayHandler
	 * drops every message while it is null.
	 */
	private VideoPlayerView player;

	/** 屏幕宽度 */
	public static int screenWidth = 0;
	/** 屏幕高度 */
	public static int screenHeight = 0;
	/** 播放区域宽 */
	public static int glViewWidth = 0;
	/** 播放区域高 */
	public static int glViewHeight = 0;
	/** 播放窗口顶部位置 */
	public static float glViewTop = 0;
	/** 播放窗口底部位置 */
	public static float glViewBottom = 0;
	/** 播放区域高度差的1/2值 */
	public static float glViewHeightChange = 0;
	/** 播放区域宽度差的1/2值 */
	public static float glViewWidthChange = 0;

	/**
	 * Holds the player's view. initViews makes it a square screenWidth pixels on each side.
	 */
	private RelativeLayout glViewContainer;
	private FrameLayout previewContainer;
	private Button previewButton;
	Button autoFxButton;
	private RelativeLayout backButton;
	private RelativeLayout nextButton;
	private TextView titleView;
	private HorizontalListView fxListView;
	private SlidingFxAdapter fxAdapter;
	private StoryBoardView storyBoard;
	private MediaDatabase mediaDatabase;
	private int clipPosition;
	/** 当前剪辑 */
	private MediaClip currentClip;
	/** 附加片头 */
	private MediaClip headerClip;
	/** 附加片尾 */
	private MediaClip footerClip;
	/**
	 * Rebuilt on every changeGlViewSizeDynamic call. It maps timeline seconds to clip indices and
	 * clip start times for PlayHandler.
	 */
	private MediaDataController fxPlayHelper;
	private int currentTimeMs;
	private Handler handler;
	/**
	 * Clip index named by the latest player or click message; PlayHandler compares it with
	 * currentFxIndex to detect a clip change.
	 */
	private Integer currentClipIndex;
	/**
	 * Null while unbound; set in audioConnection.onServiceConnected and cleared by stopAudioClip
	 * or a disconnect.
	 */
	private AudioClipService audioService = null;
	private AudioClipService audioClipService = null;
	private VoiceClipService voiceService = null;
	/**
	 * Clip the player is treated as showing, or -1 before any is known; several PlayHandler cases
	 * resolve it from render time when negative.
	 */
	int currentFxIndex = -1;

	/**
	 * Static, so the view size recorded by changeGlViewSizeDynamic carries over as the fallback
	 * for intent extras in a later instance within the same process; both are 0 before the first
	 * run.
	 */
	private static int defaultGlWidth;
	private static int defaultGlHeight;

	private int popupDelayTime = 0;

	/** 编辑的渲染时间（秒） */
	private float editorRenderTime = 0;
	/** 打开编辑出时的当前片段 */
	private int clipIndex = 0;
	/**
	 * The only mode buildFxItems fills, and the only one passed to it.
	 */
	private final int FxListMode = 1;

	/**
	 * Filled from ClipListCopier.copy on a separate thread; saveAndExit(false) sets it back as the
	 * clip array, so leaving backward drops this screen's edits.
	 */
	private ArrayList<MediaClip> clipBackup = new ArrayList<MediaClip>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: loadIntentData must run before initViews, which reads mediaDatabase and
		// clipIndex, and the screen metrics must be read before initViews because the player
		// container is sized from screenWidth.
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_conf_filter);
		loadIntentData();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		initViews();
		// editorGlWidth and editorGlHeight were set from the intent inside loadIntentData.
		glViewWidth = editorGlWidth;
		glViewHeight = editorGlHeight;

		popupDelayTime = getResources().getInteger(
				R.integer.popup_delay_time);
	}

	/**
	 * Reads the project, render time and clip index sent by the editor, and removes appended clips
	 * so that every index used on this screen counts only the user's own clips.
	 */
	private void loadIntentData() {
		// 获取编辑传过来的数据
		Bundle bundle = this.getIntent().getExtras();
		LogUtil.info(TAG, "getIntentData....bundle:" + bundle);
		if (null != bundle) {
			Intent intent = this.getIntent();
			// The same extra key carries the project back in saveAndExit.
			mediaDatabase = (MediaDatabase) intent
					.getSerializableExtra("serializableImgData");
			editorRenderTime = intent
					.getFloatExtra("editorRenderTime", 0);
			clipIndex = intent.getIntExtra("editorClipIndex", 0);
			// The list must hold at least one clip. The footer is removed before the header so
			// index 0 is not shifted first. Example: [H, a, b, F] becomes [H, a, b], then [a, b].
			ArrayList<MediaClip> clipList = mediaDatabase.getClipArray();
			footerClip = clipList.get(clipList.size() - 1);
			if (footerClip.isAppendClip) {
				clipList.remove(clipList.size() - 1);
			} else {
				footerClip = null;
			}
			headerClip = clipList.get(0);

			if (headerClip.isAppendClip) {
				clipList.remove(0);
				// When a header is stripped, the render time passed in is discarded and preview
				// starts at 0.
				editorRenderTime = 0;
			} else {
				headerClip = null;
			}

			// Clamps an index past the last remaining clip. Example: index 3 with 3 clips becomes
			// 2, and a total duration of 12000 gives a render time of (12000 - 100) / 1000 = 11.9
			// seconds.
			if(clipIndex >= clipList.size())
			{
				clipIndex = clipList.size() - 1;
				editorRenderTime = (mediaDatabase.getTotalDuration() - 100)/ 1000.0f;
			}
			
			// Started after the header and footer removals above, so it copies the stripped list.
			new Thread() {
				@Override
				public void run() {
					clipBackup.addAll(ClipListCopier.copy(mediaDatabase
							.getClipArray()));
				}
			}.start();

			// Falls back to the static sizes from a previous changeGlViewSizeDynamic run, which
			// are 0 on first use.
			editorGlWidth = intent.getIntExtra("glWidthEditor", defaultGlWidth);
			editorGlHeight = intent.getIntExtra("glHeightEditor",
					defaultGlHeight);
			clipPosition = clipIndex;
			LogUtil.info(TAG, "getIntentData....clipPosition:" + clipPosition);
			// clipPosition indexes the stripped list, the same list the storyboard shows.
			currentClip = mediaDatabase.getClip(clipPosition);
		}
	}

	private void initViews() {
		// While true, the next strip tap applies even if it matches the clip's current filter
		// index.
		needsFirstSelect = true;
		previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
		previewButton = (Button) findViewById(R.id.conf_btn_preview);
		glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
		// Square preview: screenWidth pixels on both sides, whatever the clip's aspect ratio.
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
				screenWidth, screenWidth);
		glViewContainer.setLayoutParams(layoutParam);
		ControlClickListener conListener = new ControlClickListener();
		/** 上一步 */
		backButton = (RelativeLayout) findViewById(R.id.rl_back);
		backButton.setOnClickListener(conListener);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		/** 下一步 */
		nextButton = (RelativeLayout) findViewById(R.id.rl_next);
		nextButton.setOnClickListener(conListener);
		findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(
				R.string.editor_fx));

		previewContainer.setOnClickListener(conListener);
		previewButton.setOnClickListener(conListener);

		storyBoard = (StoryBoardView) findViewById(R.id.choose_storyboard_view_fx);
		storyBoard.setTxtCountTipsVisible(View.GONE);
		storyBoard.setBtnExpandVisible(View.VISIBLE);
		// Binds the storyboard to the stripped clip array, so grid positions match database clip
		// indices.
		storyBoard.setData(mediaDatabase.getClipArray());
		storyBoard.getSortClipGridView().setOnItemClickListener(this);
		storyBoard.setMoveListener(this);

		storyBoard.getSortClipAdapter().setShowSelection(true);
		storyBoard.getSortClipAdapter().setSelectorBackground(R.drawable.edit_clip_select_bg);
		storyBoard.getSortClipAdapter().setShowDelete(false);
		storyBoard.getSortClipAdapter().setSelectedPosition(clipIndex);

		fxListView = (HorizontalListView) findViewById(R.id.hlv_fx);

		fxAdapter = new SlidingFxAdapter(context, buildFxItems(FxListMode),
				true, FxListMode);

		fxListView.setAdapter(fxAdapter);
		fxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Skips re-applying a filter the current clip already uses, except for the very
				// first tap and for a clip with no filter.
				if (needsFirstSelect || currentClip == null
						|| currentClip.fxFilterEntity == null
						|| currentClip.fxFilterEntity.index != pos) {
					needsFirstSelect = false;
					fxAdapter.setSelectedPosition(pos);
					
					// Sends an analytics event keyed by the filter's string for this strip
					// position.
					MobclickAgent.onEvent(context,
							EditorGlHelper
									.getFilterString(EditorGlHelper.getFilterId(pos), 3));

					// Applies to the current clip only. Because isAutoMatic is false, applyFilter
					// ends by posting message 9, which reloads the player data.
					applyFilter(pos,
							EditorGlHelper.ApplyMode.SET_ONE_SELECT_VALUES,
							false, true);
				}
			}
		});

		autoFxButton = (Button) findViewById(R.id.bt_autofx_editor_activity);
		autoFxButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// String resource of the clip's filter name shown in the dialog, or the "none"
				// string when the clip has no filter yet.
				int FxId = currentClip.fxFilterEntity == null ? R.string.editor_fx_type_none
						: EditorGlHelper.getFxValue(currentClip.fxFilterEntity.filterId, 2);
				// Stores the clip's filter id, or -1, as the current value that
				// SET_ALL_SELECT_VALUES later copies to all clips.
				mediaDatabase
						.setFX_CURRENT_VALUES(currentClip.fxFilterEntity == null ? -1
								: currentClip.fxFilterEntity.filterId);
				showAutoDialog(EditorGlHelper.AutoValueType.FX_AUTO,
						new PopupOperaListener(
								EditorGlHelper.AutoValueType.FX_AUTO), FxId);
			}
		});

		// Created last; nothing can post to the handler before this point.
		handler = new PlayHandler();
		// Player creation waits for the first onWindowFocusChanged, when the container has a
		// position on screen.
		initialLayoutPending = true;
	}

	/**
	 * Builds the strip's entries. Each position i is mapped to a filter id, then getFxValue slot 1
	 * gives its icon and slot 2 its name string resource.
	 */
	private List<FxItem> buildFxItems(int mode) {
		int FxCount = 0;
		int[] FxIcons = null;
		int[] FxText = null;
		switch (mode) {

		case FxListMode:
			FxCount = 32;
			FxIcons = new int[FxCount];
			FxText = new int[FxCount];
			for (int i = 0; i < FxIcons.length; i++) {
				int FxId = EditorGlHelper.getFilterId(i);
				FxIcons[i] = EditorGlHelper.getFxValue(FxId, 1);
				FxText[i] = EditorGlHelper.getFxValue(FxId, 2);

			}

		}
		List<FxItem> items = new ArrayList<FxItem>();
		for (int i = 0; i < FxIcons.length; i++) {
			FxItem item = new FxItem();
			item.iconResId = FxIcons[i];
			item.name = getResources().getString(FxText[i]);
			items.add(item);
		}
		return items;
	}

	/**
	 * Writes FxFilterEntity values into clips according to mode. Every caller in this class passes
	 * isAutoMatic false and b true, so the skip branches below are not taken from here, and the
	 * method always ends by posting message 9.
	 */
	public void applyFilter(int index, EditorGlHelper.ApplyMode mode,
			boolean isAutoMatic, boolean b) {
		if (mode == EditorGlHelper.ApplyMode.SET_ONE_SELECT_VALUES) {
			// The new entity covers the clip from time 0 to a fixed endTime. Its strip position is
			// kept in index and the mapped id in filterId.
			FxFilterEntity filterentity = new FxFilterEntity();
			filterentity.index = index;
			filterentity.startTime = 0;
			filterentity.endTime = 10000000000L;
			filterentity.filterId = EditorGlHelper.getFilterId(index);
			// Falls back to the database's current clip; with none, it returns before touching the
			// database or the handler.
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();
				if (currentClip == null) {
					return;
				}
			}
			currentClip.setFxFilter(filterentity);

			// Remembered so that "apply to all" in the dialog can reuse this filter.
			mediaDatabase.setFX_CURRENT_VALUES(filterentity.filterId);

		} else if (mode == EditorGlHelper.ApplyMode.SET_ALL_AUTO_VALUES) {
			int filterA[] = null;
			// getAutoValues returns one strip index per clip, read as filterA[i] in the loop.
			filterA = EditorGlHelper.getAutoValues(mediaDatabase.getClipArray()
					.size(), EditorGlHelper.AutoValueType.FX_AUTO, isAutoMatic);
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
				// When automatic and not forced, clips that already have a filter (index above -1)
				// keep it.
				if (isAutoMatic && !b) {
					if (null != mediaClip.fxFilterEntity
							&& mediaClip.fxFilterEntity.index > -1) {
						continue;
					}
				}
				LogUtil.debug("autoValues by FX", "" + filterA[i]);
				FxFilterEntity filterentity = new FxFilterEntity();
				filterentity.index = filterA[i];
				// Start is the sum of earlier clip durations divided by 1000. Example: durations
				// 3000 and 5000 give clip 2 a start of 8.
				filterentity.startTime = getClipStartTime(i) / 1000;
				filterentity.endTime = filterentity.startTime
						+ mediaDatabase.getCurrentClip().duration
						/ 1000;
				filterentity.filterId = EditorGlHelper.getFilterId(filterA[i]);
				mediaClip.setFxFilter(filterentity);
				// Refreshes the strip highlight from currentClip after each assignment.
				updateFxSelection(-1);
			}
		} else if (mode == EditorGlHelper.ApplyMode.SET_ALL_SELECT_VALUES) {
			FxFilterEntity filterentity = new FxFilterEntity();
			if (isAutoMatic) {
				// With isAutoMatic false, the index comes from the stored TR value and the filter
				// id from the stored FX value; with true, index is used as a filter id.
				filterentity.index = EditorGlHelper.getFxValue(index, 0);
			} else {
				filterentity.index = EditorGlHelper.getFxValue(
						mediaDatabase.getTR_CURRENT_VALUES(), 0);
			}
			filterentity.startTime = 0;
			filterentity.endTime = 10000000000.0F;
			if (isAutoMatic) {
				filterentity.filterId = index;
			} else {
				filterentity.filterId = mediaDatabase.getFX_CURRENT_VALUES();
			}
			ArrayList<MediaClip> cliparray = mediaDatabase.getClipArray();
			if (cliparray != null) {
				for (int i = 0; i < cliparray.size(); i++) {
					MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
					if (isAutoMatic && !b) {
						if (null != mediaClip.fxFilterEntity
								&& mediaClip.fxFilterEntity.index > -1) {
							continue;
						}
					}
					// The same entity object is passed to setFxFilter for every clip.
					mediaClip.setFxFilter(filterentity);
				}
			}
		} else if (mode == EditorGlHelper.ApplyMode.SET_ALL_NULL) {
			FxFilterEntity filterentity = new FxFilterEntity();
			// Clearing gives every clip strip position 0's filter, resets the stored current value
			// to -1 and highlights position 0.
			filterentity.index = 0;
			filterentity.filterId = EditorGlHelper.getFilterId(0);
			filterentity.startTime = 0;
			filterentity.endTime = 10000000000.0f;

			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip iMediaClip = mediaDatabase.getClipArray().get(i);
				iMediaClip.setFxFilter(filterentity);
			}
			mediaDatabase.setFX_CURRENT_VALUES(-1);
			fxAdapter.setSelectedPosition(0);
		}
		// Callers from the dialog pass -1 here; the strip passes the tapped position.
		mediaDatabase.setmFilterMode(index);
		if (!isAutoMatic) {
			Message msgScrollFx = new Message();
			// arg1 is the current clip's transition id; case 9 sets play mode 1 after the reload
			// only when it is above 0. currentClip must be non-null here.
			msgScrollFx.arg1 = currentClip.fxTransEntityNew.transId;
			msgScrollFx.what = 9;
			handler.sendMessage(msgScrollFx);
		}

	}

	/** 前面所有片段的总时长 */
	private int getClipStartTime(int index) {
		int startTime = 0;
		if (index != 0) {
			for (int i = 0; i < index; i++) {
				startTime = mediaDatabase.getClip(i).duration + startTime;
			}
		}
		return startTime;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.clipgridview:
			// Clip switching is refused with a toast while the player's time is advancing.
			if (player != null && player.isTimeAdvancing()) {
				ToastUtil.show(R.string.voice_info1,
						Toast.LENGTH_SHORT);
				return;
			}
			// Positions come from the storyboard adapter; a null clip ends the tap with no other
			// change.
			currentClip = storyBoard.getSortClipAdapter().getClip(
					position);
			if (currentClip == null) {
				return;
			}

			clipIndex = position;
			storyBoard.getSortClipAdapter().setSelectedPosition(position);

			// arg1 0 marks a user tap, so case 6 seeks the timeline to the clip's start and
			// reloads its video path.
			Message msg = new Message();
			msg.what = 6;
			msg.obj = position;
			msg.arg1 = 0;
			handler.sendMessage(msg);
			
			if(player.isPlaying())
			{
				// Asks case 39 to seek once when the player next reports in.
				fxSeekPending = true;
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onDeleteClip(MediaClip clip) {
	}

	@Override
	public void onMove(int oldPosition, int newPosition) {
		// Refreshes clip indices after a drag, then message 17 reloads the player data. Case 17
		// does not read the from and to positions in the bundle.
		if (null != mediaDatabase) {
			mediaDatabase.updateIndex();
		}
		LogUtil.debug("11111",
				"1111111111fromPosition  " + oldPosition + " toPosition  "
						+ newPosition);
		Message msg = new Message();
		Bundle b = new Bundle();
		msg.what = 17;
		b.putInt("fromPosition", oldPosition);
		b.putInt("toPosition", newPosition);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * Set by onPause when playback was advancing, and consumed by onResume to restart it.
	 */
	boolean wasPlaying = false;
	float unusedFloatE = 0;
	float unusedFloatF = 0;
	private boolean fxSeekPending = false;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Stops the player and pauses bound audio and voice so nothing plays while the screen is
		// away.
		if (player != null && player.isTimeAdvancing()) {
			wasPlaying = true;
			player.stopPlayback();
			player.pauseVideo();
			pauseClips();
		} else {
			wasPlaying = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (wasPlaying) {
			wasPlaying = false;
			// Restarts 800 ms after resume and hides the preview button, matching the playing
			// state.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					player.startPlayback();
					player.playVideo();
					startClips();
					previewButton.setVisibility(View.GONE);
				}
			}, 800);
		}
	}

	/**
	 * Seeks both bound services to the player's render time in ms (2.5 s gives 2500), then state 0
	 * starts them, 1 pauses them, and any other value, such as the -1 callers pass, only seeks.
	 */
	private synchronized void updatePlayback(int state) {
		if (audioService != null) {
			audioService.seekTo(
					(int) (player.getRenderTime() * 1000.0f),
					player.isTimeAdvancing());
		}
		if (voiceService != null) {
			voiceService.seekTo(
					(int) (player.getRenderTime() * 1000.0f),
					player.isTimeAdvancing());
		}
		switch (state) {
		case 0:
			startClips();
			break;

		case 1:
			pauseClips();
			break;
		}
	}

	private boolean needsFirstSelect = true;

	/**
	 * An index with no clip makes getCurrentClip null, so selection falls back to clip 0. Passing
	 * b true skips the audio resync.
	 */
	public void selectClip(int index, boolean b) {
		mediaDatabase.setCurrentClip(index);
		currentClip = mediaDatabase.getCurrentClip();
		if (currentClip == null) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
		}
		if (!b) {
			updatePlayback(-1);
		}
		mediaDatabase.isExecution = true;
	}

	private void pausePreview() {
		player.stopPlayback();
		player.pauseVideo();
		pauseClips();
		previewButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The preview area pauses only while playing and the button starts only while stopped. Both
	 * controls stay disabled for delay_response_time afterward, so a second tap in that window is
	 * ignored.
	 */
	private class ControlClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.conf_preview_container:
				if (player.isTimeAdvancing()) {
					previewButton.setVisibility(View.VISIBLE);
					previewButton.setEnabled(false);
					previewContainer.setEnabled(false);
					player.pauseVideo();
					player.stopPlayback();
					pauseClips();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							previewButton.setEnabled(true);
							previewContainer.setEnabled(true);
						}
					}, getResources().getInteger(
							R.integer.delay_response_time));
				}
				break;
			case R.id.conf_btn_preview:
				if (!player.isTimeAdvancing()) {
					previewButton.setVisibility(View.GONE);
					previewButton.setEnabled(false);
					previewContainer.setEnabled(false);
					player.startPlayback();
					player.playVideo();
					startClips();
					player.setPlayMode(1);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							previewButton.setEnabled(true);
							previewContainer.setEnabled(true);
						}
					}, getResources().getInteger(
							R.integer.delay_response_time));
				}
				break;
			case R.id.rl_back:
				// Back discards edits by restoring clipBackup; next keeps them.
				saveAndExit(false);
				break;
			case R.id.rl_next:
				saveAndExit(true);
				break;
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SystemRuntimeInfo.logRuntimeInfo("EditorActivity onStop before:");
		LogUtil.verbose("VIDEOEDIT", "EditorActivity onStop");
		LogUtil.verbose("ClearVideoPath", "EditorActivity.onStop");

		SystemRuntimeInfo.logRuntimeInfo("EditorActivity onStop after:");
	}

	/**
	 * When the service is already bound it plays at once. Otherwise binding is asynchronous, and
	 * play starts in audioConnection.onServiceConnected after the volume and sound list are set.
	 */
	private synchronized void startAudioClip() {
		if (audioService != null) {
			audioService.play();
		} else {
			Intent intent = new Intent(context, AudioClipService.class);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void startVoiceClip() {
		if (voiceService != null) {
			voiceService.play();
		} else {
			Intent intent = new Intent(context, VoiceClipService.class);
			bindService(intent, voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Clears the field before unbinding so no later call uses the stopped service. Exceptions from
	 * stop or unbind are printed and swallowed.
	 */
	private synchronized void stopAudioClip() {
		if (audioService != null) {
			try {
				audioService.stop();
				audioService = null;
				unbindService(audioConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void stopVoiceClip() {
		if (voiceService != null) {
			try {
				voiceService.stop();
				voiceService = null;
				unbindService(voiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void startClips() {
		startAudioClip();
		startVoiceClip();
	}

	private synchronized void stopClips() {
		stopAudioClip();
		stopVoiceClip();
	}

	/**
	 * Acts only on services that are bound; an unbound one is skipped.
	 */
	private synchronized void pauseClips() {
		if (audioService != null) {
			audioService.pause();
		}
		if (voiceService != null) {
			voiceService.pause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean deal = false;
		// The hardware back key takes the same path as the back button, so edits are discarded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndExit(false);
			deal = true;
		} else {
			deal = super.onKeyDown(keyCode, event);
		}
		return deal;
	}

	/**
	 * direction true keeps the edited clips and adds camera clip audio; false puts back the copy
	 * taken at load.
	 */
	private void saveAndExit(boolean direction) {
		if (!direction) {
			mediaDatabase.setClipArray(clipBackup);
		} else {
			mediaDatabase.addCameraClipAudio();
		}
		// The header is re-added at index 0 and the footer at the end, so the editor receives the
		// full list again.
		if (headerClip != null) {
			mediaDatabase.getClipArray().add(0, headerClip);
		}
		if (footerClip != null) {
			mediaDatabase.getClipArray().add(
					mediaDatabase.getClipArray().size(), footerClip);
		}
		// Stops and releases the player, empties the container and unbinds the services before
		// finishing.
		if (player != null) {
			player.stopVideo();
			player.releaseBackgroundView();
		}
		glViewContainer.removeAllViews();
		stopClips();
		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		// Result code 11 carries the project back under the same key it arrived with.
		setResult(11, intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Configures the service with the project's music volume on both channels and its
			// sound list, then starts play; this is where a first startAudioClip actually begins.
			AudioClipService.AudioBinder binder = (AudioClipService.AudioBinder) service;
			audioService = binder.getService();
			if (audioService == null) {
				return;
			}
			audioService.setVolume(
					mediaDatabase.f_music,
					mediaDatabase.f_music);
			audioService.setSoundList(mediaDatabase.getSoundList());
			audioService.play();
		}
	};

	private ServiceConnection voiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Mirrors audioConnection but loads the voice list; it also uses f_music for volume.
			VoiceClipService.VoiceBinder binder = (VoiceClipService.VoiceBinder) service;
			voiceService = binder.getService();
			if (voiceService == null) {
				return;
			}
			voiceService.setVolume(
					mediaDatabase.f_music,
					mediaDatabase.f_music);
			voiceService.setVoiceList(mediaDatabase.getVoiceList());
			voiceService.play();
		}
	};

	/**
	 * Drops every message until both player and fxPlayHelper exist, so messages sent before
	 * changeGlViewSizeDynamic are lost.
	 */
	private class PlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (player == null || fxPlayHelper == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				// Case 0 resets to the start: pauses preview, clears the time and index, selects
				// clip 0 without audio resync, seeks the services to 0 and resets the player
				// state.
				pausePreview();
				fxPlayTime = 0;
				currentFxIndex = -1;
				storyBoard.getSortClipAdapter().setSelectedPosition(0);
				selectClip(0, true);
				if (audioService != null) {
					audioService.seekTo(0, false);
				}
				if (voiceService != null) {
					voiceService.seekTo(0, false);
				}
				player.resetPlayState();
				break;
			case 3: {
				Bundle b = msg.getData();
				// Player time update in seconds. The services receive the render time in ms, and
				// the clip under that time decides whether selection changes.
				fxPlayTime = b.getFloat("cur_time");
				totalTime = b.getFloat("total_time");
				if (player != null) {
					currentTimeMs = (int) (player.getRenderTime() * 1000.0f);
					if (audioService != null) {
						audioService.updateTime(currentTimeMs);
					}
					if (voiceService != null) {
						voiceService.updateTime(currentTimeMs);
					}
					currentClipIndex = fxPlayHelper.getClipIndexByTime(fxPlayTime);
					fxPlayHelper.setSelectClipState(false);
					if (currentFxIndex != currentClipIndex) {
						LogUtil.verbose(
										"ClearVideoPath",
										"EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME"
												+ " cur_clip_index:"
												+ currentFxIndex + "index:"
												+ currentClipIndex
												+ "fx_play_cur_time:"
												+ fxPlayTime);

						storyBoard.getSortClipAdapter().setSelectedPosition(
								currentClipIndex);
						// Only the first selection (index -1) resyncs the audio services; later
						// clip changes during playback do not.
						if (currentFxIndex == -1) {
							selectClip(currentClipIndex, false);
						} else {
							selectClip(currentClipIndex, true);
						}
						player.setPlayMode(-1);
						updateFxSelection(-1);
						ArrayList<ClipInfo> list = fxPlayHelper.getFxData().getClipList();
						// Both indices must fall inside the clip list before it is read.
						if (currentFxIndex >= 0 && list != null
								&& list.size() - 1 >= currentFxIndex
								&& currentClipIndex >= 0
								&& list.size() - 1 >= currentClipIndex) {
							ClipInfo clipCur = list.get(currentFxIndex);
							ClipInfo clipNext = list.get(currentClipIndex);
							// Moving from a video clip to an image stops the video and resets its
							// path.
							if (clipCur.type == MediaType.Video
									&& clipNext.type == MediaType.Image) {
								player.stopVideo();
								player.resetVideoFilePath();
							} else if (clipCur.type == MediaType.Image
									&& clipNext.type == MediaType.Video) {
							}
						}
						currentFxIndex = currentClipIndex;
					}
					LogUtil.verbose("handler", "index:" + currentClipIndex);
				}
				break;
			}
			case 4: {
				totalTime = (Float) msg.obj;
				break;
			}
			case 5: {
				Bundle b = msg.getData();
				player.setPlayMode(-1);
				// Case 5 is a seek; obj holds the target time in seconds.
				fxPlayTime = (Float) msg.obj;
				int total_time = (int) (totalTime * 1000.0f);
				int cur_time = (int) (fxPlayTime * 1000.0f);
				LogUtil.verbose("Seek", "mag: curTime==0");
				// Seeks within about the first 2 percent of the total snap to 0. Example: total
				// 120 s and target 2 s give 120000 / 2000 = 60, at least 50, so time becomes 0. A
				// target of 0 skips the division.
				if (cur_time != 0) {
					int mag = total_time / cur_time;
					LogUtil.verbose("Seek", "mag:" + mag);
					if (mag >= 50) {
						fxPlayTime = 0;
					}
				} else {
					LogUtil.verbose("Seek", "mag: curTime==0");
				}

				float last_play_time = player.getRenderTime();
				player.seekTo(fxPlayTime);
				updatePlayback(-1);
				LogUtil.verbose("EDITORACTIVITY", "last_play_time:"
						+ last_play_time + ",fx_play_cur_time:" + fxPlayTime);
				// During a "move" seek only the timeline is moved; clip tracking waits for a later
				// state.
				if (b.getString("state").equals("move")) {
				} else {
					currentClipIndex = fxPlayHelper.getClipIndexByTime(fxPlayTime);
					updateFxSelection(currentClipIndex);
					ArrayList<ClipInfo> fxlist = fxPlayHelper.getFxData().getClipList();
					if (fxlist != null) {
						if (currentFxIndex < 0) {
							currentFxIndex = fxPlayHelper.getClipIndexByTime(player
									.getRenderTime());
						}
						int list_cur_clip_index = fxlist.size();
						if (currentFxIndex < list_cur_clip_index
								&& currentClipIndex < list_cur_clip_index) {
							ClipInfo clipCur = fxlist.get(currentFxIndex);
							ClipInfo clipNext = fxlist.get(currentClipIndex);

							// An int state of 2 marks the seek as moving; any other clears the
							// flag after 200 ms.
							if (b.getInt("state") == 2) {
								player.setSeekMoving(true);
							} else {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										player.setSeekMoving(false);
									}
								}, 200);
							}
							LogUtil.verbose("EDITORACTIVITY",
									"cur_clip_index:" + currentFxIndex + ","
											+ "index:" + currentClipIndex
											+ "clipCur.type="
											+ clipCur.type.toString());
							if (currentFxIndex != currentClipIndex
									&& clipCur.type == MediaType.Video
									&& clipNext.type == MediaType.Image) {// videotoImage,clear
								player.stopVideo();
							} else if (currentFxIndex == currentClipIndex) {
								if (clipCur.type == MediaType.Video) {
									// Same clip and video: local time = trimStartTime + (timeline
									// time - clip's timeline start). Example: trim 1.0, time 7.5,
									// clip start 5.0 give 3.5, so seekVideo(3500).
									float new_time_float = clipCur.trimStartTime;
									new_time_float += fxPlayTime
											- clipCur.gVideoClipStartTime;
									LogUtil.verbose("Seek",
											"seek FX_STATE_PLAY_DRAG_PROGRESS seekTime="
													+ new_time_float);
									player.seekVideo((int) (new_time_float * 1000));
								}
							}
							if (currentFxIndex != currentClipIndex) {
								LogUtil.verbose(
												"ClearVideoPath",
												"FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:"
														+ currentFxIndex
														+ " index"
														+ currentClipIndex);
								// On a clip change the static video stops. A next video reloads
								// its path only on "up" and sets needSeekVideo so case 25 seeks
								// after prepare; a next image clears the video.
								MediaPin.stopVideoStatic();
								if (clipNext.type == MediaType.Video) {
									if (b.getString("state").equals("up")) {
										needSeekVideo = true;
										LogUtil.verbose(
												"ClearVideoPath",
												"FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
										player.resetVideoFilePath();
									}
								} else {
									player.requestClearVideo();
								}
								currentFxIndex = currentClipIndex;
								storyBoard.getSortClipAdapter().setSelectedPosition(
										currentClipIndex);
								selectClip(currentClipIndex, true);
							}
							LogUtil.verbose("handler", "index:" + currentClipIndex);
						}
					}
				}
				break;
			}
			case 6: {
				boolean seekTime = false;
				// arg1 0 comes from a storyboard tap and 1 from the reload in case 8. An index
				// past the list wraps to 0.
				int metod = msg.arg1;
				currentClipIndex = (Integer) msg.obj;
				ArrayList<ClipInfo> fxlist = fxPlayHelper.getFxData().getClipList();
				if (fxlist != null && fxlist.size() > 0) {
					if (currentClipIndex >= fxlist.size()) {
						currentClipIndex = 0;
					}
					LogUtil.verbose(
									"ClearVideoPath",
									"FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:"
											+ currentFxIndex + " index:"
											+ currentClipIndex + " auto:"
											+ metod);
					// Re-selecting the clip already shown keeps its loaded video path.
					if (currentFxIndex == currentClipIndex) {
						seekTime = true;
					}
					currentFxIndex = currentClipIndex;
					ClipInfo clipCur = fxlist.get(currentFxIndex);
					if (metod == 0) {
						player.setPlayMode(1);
					}

					if (clipCur.type == MediaType.Video) {
						if (metod == 0) {
							needSeekVideo = true;
							LogUtil.verbose("ClearVideoPath",
									"FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
							if (!seekTime) {
								player.resetVideoFilePath();
							}
						}
						// A trimmed clip seeks to trim + (play time - clip start) in ms, as in
						// case 5.
						float new_time_float = clipCur.trimStartTime;
						if (new_time_float == 0) {
							player.seekVideo((int) (clipCur.gVideoClipStartTime));
						} else {
							new_time_float += fxPlayTime
									- clipCur.gVideoClipStartTime;
							player.seekVideo((int) (new_time_float * 1000));
						}
					} else {
						player.stopVideo();
						if (metod == 0) {
							player.resetVideoFilePath();
						}
						player.requestClearVideo();
					}
					storyBoard.getSortClipAdapter().setSelectedPosition(
							currentClipIndex);

					if (metod == 0) {
						// Only taps move the timeline to the clip's start; the reload keeps the
						// current time.
						player.seekTo(fxPlayHelper.selectClipAndGetStartTime(currentClipIndex));
					}
					fxPlayTime = player.getRenderTime();

					// Taps resync the audio services; the reload path (arg1 1) does not.
					selectClip(currentClipIndex, metod == 1);
					fxPlayHelper.setSelectMediaClipState(true);
					if (metod == 0) {
						updateFxSelection(-1);
					}
				}

				break;
			}
			case 7: {
				Bundle b = msg.getData();
				currentClipIndex = b.getInt("position");
				b.getString("path");
				// Removes the clip from the controller, then changeGlViewSizeDynamic builds a new
				// controller and sends message 8.
				fxPlayHelper.removeClip(currentClipIndex, true);
				changeGlViewSizeDynamic();
				break;
			}
			case 8: {
				// Reloads the controller from the database after any change, then 200 ms later
				// sends case 6 with arg1 1 for the clip under fxPlayTime, which re-syncs selection
				// without seeking.
				fxPlayHelper.initData(mediaDatabase);
				fxPlayHelper.resetData(true, 0);

				player.setPlayMode(1);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = fxPlayHelper.getClipIndexByTime(fxPlayTime);
						msg.arg1 = 1;
						handler.sendMessage(msg);
					}
				}, 200);
				break;
			}
			case 17: {
				// After a reorder, camera clip audio is added again before the reload.
				mediaDatabase.addCameraClipAudio();
				Message msgScrollFx = new Message();
				LogUtil.verbose(
								"FX_STATE_PLAY_RESET_MEDIABASE",
								"FX_STATE_PLAY_INSERT_OLD_CLIP");
				msgScrollFx.what = 8;
				handler.sendMessage(msgScrollFx);
				break;
			}
			case 9: {
				LogUtil.verbose(
										"FX_STATE_PLAY_RESET_MEDIABASE",
										"FX_STATE_PLAY_SET_FILTER_EFFECT");
				// After a filter change the player data is reloaded; a positive transition id in
				// arg1 also sets play mode 1.
				handler.sendEmptyMessage(8);
				if (msg.arg1 > 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							player.setPlayMode(1);
						}
					});

				}
				break;
			}

			case 26: {
				if (currentFxIndex < 0) {
					currentFxIndex = fxPlayHelper.getClipIndexByTime(player
							.getRenderTime());
				}
				Bundle b = msg.getData();
				int cur_time_seek_complete = b.getInt("cur_time_seek_complete");
				// Converts the video position to timeline seconds: position / 1000 - trim + clip
				// start. Example: 4500 ms, trim 1.0 and clip start 10.0 give 13.5.
				float new_time_float = cur_time_seek_complete / 1000F;
				ArrayList<ClipInfo> list = fxPlayHelper.getFxData().getClipList();
				if (list != null) {
					if (currentFxIndex >= list.size()) {
						currentFxIndex = fxPlayHelper.getClipIndexByTime(player
								.getRenderTime());
					}
					ClipInfo clipCur = list.get(currentFxIndex);
					float trimStartTime = clipCur.trimStartTime;
					new_time_float -= trimStartTime;
					new_time_float += fxPlayHelper
							.getClipStartTime(currentFxIndex);
					LogUtil.verbose(
									"Seek",
									"seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete="
											+ cur_time_seek_complete
											+ " trimStartTime="
											+ trimStartTime
											+ " new_time_float="
											+ new_time_float);
				}
				break;

			}

			case 25: {
				boolean bFirstPrepared = msg.getData().getBoolean("state");
				// A prepared video is handled only when a seek is pending, fxPlayTime changed
				// since the last handled prepare, or this is the first prepare; repeats for the
				// same time are ignored.
				if (needSeekVideo || lastPreparedTime != fxPlayTime
						|| bFirstPrepared) {
					lastPreparedTime = fxPlayTime;
				} else {
					LogUtil.verbose("Seek",
							"prepared: break; fx_play_cur_time:" + fxPlayTime);
					break;
				}
				int tmp_cur_clip_index = fxPlayHelper.getClipIndexByTime(player
						.getRenderTime());
				ArrayList<ClipInfo> list = fxPlayHelper.getFxData().getClipList();
				LogUtil.verbose("ClearVideoPath",
						"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
								+ tmp_cur_clip_index);
				if (list != null) {
					ClipInfo clipCur1 = list.get(tmp_cur_clip_index);
					if (clipCur1.type != MediaType.Image) {
						// Example: time 12.0, clip start 10.0 and trim 0.5 give local time 2.5,
						// and the seek goes to 2510 ms.
						final float local_time = fxPlayTime
								- clipCur1.gVideoClipStartTime
								+ clipCur1.trimStartTime;
						LogUtil.verbose("Seek",
								"prepared: fx_play_cur_time:" + fxPlayTime
								+ " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime
								+ " clipCur1.trimStartTime:" + clipCur1.trimStartTime);
						LogUtil.verbose("Seek",
								"prepared: local_time:" + local_time + " needSeekVideo:"
										+ needSeekVideo);
						if (clipCur1.trimStartTime > 0 || needSeekVideo) {
							if (local_time > 0.1 || needSeekVideo) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										LogUtil.verbose("Seek",
												"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
										if (player != null) {
											player.seekVideo((int) (local_time * 1000) + 10);
										}

									}
								}, 0);

							}
							needSeekVideo = false;
						}
						// Both runnables go to the same queue, so the seek above runs before play
						// starts.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (player != null) {
									player.playVideo();
								}
							}
						}, 0);
					}

				}
				break;
			}
			case 39: {
				if (fxSeekPending) {
					// Example: arg1 3500 seeks to 3.5 s. The flag is cleared so later messages do
					// not seek again.
					int seekMs = msg.arg1;
					// 负值表示跳到当前片段的开始位置
					float seekTime = seekMs >= 0 ? seekMs / 1000.0F
							: fxPlayHelper.getClipStartTime(currentFxIndex);
					player.seekTo(seekTime);
					fxSeekPending = false;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Maps the dialog's three rows to applyFilter modes. FX and TR types make identical
	 * applyFilter calls and differ only in the analytics event name; clearing sends no event.
	 */
	public class PopupOperaListener implements View.OnClickListener {

		private EditorGlHelper.AutoValueType operaType;

		public PopupOperaListener(EditorGlHelper.AutoValueType operaType) {
			this.operaType = operaType;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.opera_auto_values:
				applyAuto();
				break;
			case R.id.opera_current_values:
				applySelect();
				break;
			case R.id.opera_all_clear:
				clearAll();
				break;
			}
		}

		private void applyAuto() {
			if (operaType == EditorGlHelper.AutoValueType.FX_AUTO) {
				MobclickAgent.onEvent(context,
						"CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
				applyFilter(-1, EditorGlHelper.ApplyMode.SET_ALL_AUTO_VALUES,
						false, true);
			} else if (operaType == EditorGlHelper.AutoValueType.TR_AUTO) {
				MobclickAgent.onEvent(context,
						"CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
				applyFilter(-1, EditorGlHelper.ApplyMode.SET_ALL_AUTO_VALUES,
						false, true);
			}
		}

		private void applySelect() {
			if (operaType == EditorGlHelper.AutoValueType.FX_AUTO) {
				MobclickAgent.onEvent(context,
						"CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
				applyFilter(-1,
						EditorGlHelper.ApplyMode.SET_ALL_SELECT_VALUES, false,
						true);
			} else if (operaType == EditorGlHelper.AutoValueType.TR_AUTO) {
				MobclickAgent.onEvent(context,
						"CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
				applyFilter(-1,
						EditorGlHelper.ApplyMode.SET_ALL_SELECT_VALUES, false,
						true);
			}
		}

		private void clearAll() {
			if (operaType == EditorGlHelper.AutoValueType.FX_AUTO) {
				applyFilter(-1, EditorGlHelper.ApplyMode.SET_ALL_NULL, false,
						true);
			} else if (operaType == EditorGlHelper.AutoValueType.TR_AUTO) {
				applyFilter(-1, EditorGlHelper.ApplyMode.SET_ALL_NULL, false,
						true);
			}
		}
	}

	/** 当前播放时间（秒） */
	float fxPlayTime = 0;
	/**
	 * fxPlayTime at the last prepared message case 25 acted on.
	 */
	float lastPreparedTime = 0;
	/**
	 * Total timeline length in seconds, from cases 3 and 4; case 5 uses it to snap early seeks.
	 */
	float totalTime = 0;
	/**
	 * Set when a video path is reloaded; case 25 then seeks after prepare and clears it.
	 */
	private boolean needSeekVideo = false;
	private final int unsetIndex = -1, zeroIndex = 0, oneIndex = 1;

	/**
	 * When no player exists it creates one sized glViewWidth by glViewHeight, resets
	 * EditorGlHelper and puts the view in the container. Both paths null fxPlayHelper, so the
	 * rebuild at the end runs on every call.
	 */
	private void changeGlViewSizeDynamic() {

		if (player == null) {
			if (player != null) {
				pausePreview();

				glViewContainer.removeView(player.getView());
				player.releaseBackgroundView();
				player = null;
			}
			EditorGlHelper.reset();
			fxPlayHelper = null;
			player = new VideoPlayerView(this, handler);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(glViewWidth,
					glViewHeight);
			player.getView().setLayoutParams(layoutParams);
			EditorGlHelper.setGlSize(glViewWidth, glViewHeight);
			player.getView().setVisibility(View.VISIBLE);
			glViewContainer.removeAllViews();
			glViewContainer.addView(player.getView());

		} else {
			fxPlayHelper = null;
		}

		LogUtil.verbose("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth
				+ " height:" + glViewHeight);
		float oldGlViewHeightChange = glViewHeightChange;
		float oldGlViewWidthChange = glViewWidthChange;
		// An unlaid-out view reports width 0, so the gl size is stored instead.
		defaultGlWidth = player.getView().getWidth() == 0 ? glViewWidth
				: player.getView().getWidth();
		defaultGlHeight = player.getView().getHeight() == 0 ? glViewHeight
				: player.getView().getHeight();
		// Half the size difference from the previous layout. Example: previous 1080 by 1080, now
		// 1080 by 608, gives a height change of 236 and a top of 236 plus glOriginY.
		glViewWidthChange = (previousGlViewWidth - glViewWidth) / 2.0f;
		glViewHeightChange = (previousGlViewHeight - glViewHeight) / 2.0f;

		glViewTop = glViewHeightChange + glOriginY;
		glViewBottom = glViewTop + glViewHeight;
		LogUtil.verbose(
						"EditorActivity",
						"changeGlViewSizeDynamic oldGlViewWidthChange:"
								+ oldGlViewWidthChange + " glViewWidthChange:"
								+ glViewWidthChange
								+ " oldGlViewHeightChange:"
								+ oldGlViewHeightChange
								+ " glViewHeightChange:" + glViewHeightChange
								+ " glOriginY:" + glOriginY + " glViewTop:"
								+ glViewTop + " glViewTop:" + glViewBottom);
		if (fxPlayHelper == null) {
			// The new controller starts at the editor's render time with its clip range limited to
			// clipIndex up to clipIndex + 1, and message 8 loads the project into it.
			player.seekTo(editorRenderTime);
			player.setClipRange(clipIndex, clipIndex + 1);
			fxPlayHelper = new MediaDataController(this, player, handler);
			LogUtil.verbose("FX_STATE_PLAY_RESET_MEDIABASE",
					"changeGlViewSizeDynamic");
			Message msg = new Message();
			msg.what = 8;
			handler.sendMessage(msg);
		}
	}

	/** 编辑时的绘制宽度 */
	private int editorGlWidth = 0;
	/** 编辑时的绘制高度 */
	private int editorGlHeight = 0;
	float glLeftOffset = 0;

	int previousGlViewHeight = 0;
	int previousGlViewWidth = 0;
	int glOffsetX = 0;
	int glOffsetY = 0;
	float glOriginY = 0;
	int currentFxIndexSaved = -1;
	private float glTopOffset = 0;
	boolean initialLayoutPending = false;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once, on the first focus. Previous and current sizes are equal then, so the first
		// size changes come out 0.
		if (initialLayoutPending) {
			initialLayoutPending = false;
			previousGlViewHeight = glViewHeight;
			previousGlViewWidth = glViewWidth;
			glOriginY = glViewContainer.getY();
			changeGlViewSizeDynamic();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// For a video clip, the video is seeked to trim start + (render time - clip
					// start) * 1000. Example: trim 2000, render 7.0 and clip start 5.0 give 4000.
					MediaClip currentClip = mediaDatabase.getClip(clipIndex);
					if (currentClip != null
							&& currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
						float clipStart = fxPlayHelper.getClipStartTime(clipIndex);
						player.seekVideo(currentClip.getTrimStartTime()
								+ (int) ((editorRenderTime - clipStart) * 1000f));
					}
				}
			});

			int actionBarHeight = getResources().getDimensionPixelSize(
					R.dimen.actionbar_title_height);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lb_clip_tools);
			// The storyboard fills what is left under the action bar and tools bar, at least 25
			// pixels.
			int height = VideoEditorApplication.screenHeight - actionBarHeight
					- linearLayout.getHeight();
			if (height < 25) {
				height = 25;
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			storyBoard.setAllowLayout(true);
			storyBoard.setLayoutParams(params);
			storyBoard.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The highlight comes from currentClip's filter through getFxValue slot 0, not from the
	 * argument, and changes only while the strip is visible and the clip has a filter.
	 */
	private void updateFxSelection(int index) {
		if (currentClip == null) {
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				return;
			}
		}
		if (null != fxListView && fxListView.getVisibility() == View.VISIBLE
				&& currentClip.fxFilterEntity != null) {
			fxAdapter.setSelectedPosition(EditorGlHelper
					.getFxValue(currentClip.fxFilterEntity.filterId, 0));
		}
	}

	/**
	 * 显示自动选择的Dialog
	 * 
	 * @param type
	 */
	private void showAutoDialog(EditorGlHelper.AutoValueType type,
			final View.OnClickListener listener, int id) {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.popup_auto_select, null);

		final Dialog dialog = new ScreenFitDialog(this,
				R.style.fade_dialog_style);
		dialog.setContentView(layout);
		TextView valuesSelectVi = (TextView) dialog
				.findViewById(R.id.opera_current_values);
		TextView valuesAutoVi = (TextView) dialog
				.findViewById(R.id.opera_auto_values);
		TextView allClearVi = (TextView) dialog.findViewById(R.id.opera_all_clear);
		if (type == EditorGlHelper.AutoValueType.FX_AUTO) {
			valuesAutoVi.setText(R.string.use_auto_fx_values);
			// The "apply selected to all" row is hidden when no filter is chosen; otherwise it is
			// prefixed with the quoted filter name, such as "Name": followed by its own text.
			if (id == R.string.editor_fx_type_none) {
				valuesSelectVi.setVisibility(View.GONE);
			} else {
				StringBuffer sb = new StringBuffer("\"")
						.append(context.getResources().getString(id))
						.append("\":");
				sb.append(valuesSelectVi.getText());
				valuesSelectVi.setText(sb.toString());
			}
		} else if (type == EditorGlHelper.AutoValueType.TR_AUTO) {
			valuesAutoVi.setText(R.string.use_auto_tr_values);
			if (id == R.string.editor_trans_type_none) {
				valuesSelectVi.setVisibility(View.GONE);
			} else {
				StringBuffer sb = new StringBuffer("\"")
						.append(context.getResources().getString(id))
						.append("\":");
				sb.append(valuesSelectVi.getText());
				valuesSelectVi.setText(sb.toString());
			}
		}

		valuesSelectVi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row runs the listener first, then dismisses the dialog only if the activity
				// is not finishing.
				listener.onClick(v);
				if (context != null && !isFinishing()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		valuesAutoVi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if (context != null && !isFinishing()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		allClearVi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if (context != null && !isFinishing()) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});
		dialog.show();
	}
}
