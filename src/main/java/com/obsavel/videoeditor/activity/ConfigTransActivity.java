/*
 * Lets the user pick a transition for each clip of a MediaDatabase received through the launching
 * Intent, and previews the result in a VideoPlayerView. The clip list is shown in a StoryBoardView
 * and the transition choices in a HorizontalListView. Taps on either one change the database, then
 * post a message to PlaybackHandler. That handler reloads the MediaDataController from the
 * database, seeks the player, and keeps the storyboard highlight in step with playback time. Bound
 * audio and voice services follow the player's render time. On exit the database goes back to
 * EditorActivity with result code 11; on cancel the copy taken at entry is restored first.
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
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.FloatWindowUtil;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.StoryBoardView;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Also receives taps on the storyboard's clip grid, plus its delete and move callbacks, so the
 * storyboard drives clip selection and reordering here.
 */
public class ConfigTransActivity extends BaseActivity implements AdapterView.OnItemClickListener, StoryBoardView.OnDeleteClipListener,
		StoryBoardView.OnMoveListener {

	// 机身所在界面的宽像素
	public static int screenWidth = 0;
	/**
	 * Filled in onCreate from the display's height in pixels; it is static, so the value from the
	 * most recently created instance is what other classes see.
	 */
	public static int screenHeight = 0;
	/**
	 * Size given to the player view in setupPlayer; onCreate copies it from
	 * glWidthEditor/glHeightEditor after initViews has run.
	 */
	public static int glViewWidth = 0;
	public static int glViewHeight = 0;
	/**
	 * Captured once in onWindowFocusChanged before setupPlayer. setupPlayer stores half of (backup
	 * - current) in glWidthChange/glHeightChange, so on the first layout both changes are 0.
	 */
	int glViewHeightBackup;
	int glViewWidthBackup;
	int unusedCounterT, unusedCounterU;
	/**
	 * Y position of the GL container, recorded on first window focus; setupPlayer adds
	 * glHeightChange to it to get glViewTop.
	 */
	float glOriginY;
	float unusedFloatA;
	/**
	 * Read from the intent extras; when an extra is absent, it falls back to the static defaults
	 * that setupPlayer recorded from the player view.
	 */
	private int glWidthEditor, glHeightEditor;
	private float unusedFloatAw;
	int unusedIntB = -1;
	/**
	 * Set in initViews and cleared on the first window focus, so the player is built only once,
	 * after the layout has been measured and getY and the heights are real.
	 */
	boolean needsLayout;
	private Context appContext;
	private RelativeLayout backButton;
	private RelativeLayout nextButton;
	private TextView titleView;
	private RelativeLayout glViewContainer;
	private VideoPlayerView previewPlayer;
	private FrameLayout previewContainer;
	private Button previewButton;
	private Handler playbackHandler;

	Button autoTransButton;
	private final String logTag = "ConfigTransActivity";
	private HorizontalListView transListView;
	private SlidingFxAdapter transAdapter;
	private StoryBoardView storyBoard;
	/** 媒体池相关信息 */
	private MediaDatabase mediaDatabase;
	/**
	 * Created in setupPlayer; PlaybackHandler ignores every message while this or previewPlayer is
	 * still null.
	 */
	private MediaDataController clipManager;
	/**
	 * Clip index the screen opens on; loadIntentData clamps it to the clip list, and storyboard
	 * taps update it.
	 */
	private int editorClipIndex;

	private AudioClipService audioServiceHolder = null;
	/**
	 * Preview start time in seconds, handed over by the caller. It is set to 0 when a leading
	 * append clip is removed, and setupPlayer seeks to it.
	 */
	private float editorRenderTime;
	private Integer curClipIndexObj;
	private MediaClip currentClip;
	/**
	 * Index of the clip the handler last treated as current. -1 means none yet, which makes the
	 * time-update case call selectClip without pausing, so the services get seeked.
	 */
	int lastClipIndex = -1;
	/**
	 * Static fallbacks for the glWidthEditor/glHeightEditor extras; setupPlayer overwrites them
	 * with the player view's measured size.
	 */
	private static int defaultGlWidth, defaultGlHeight;
	/**
	 * Initial clip position; it starts equal to editorClipIndex and is used once to look up
	 * currentClip.
	 */
	private int clipIndex;
	// 预览区顶部的y坐标
	public static float glViewTop = 0;
	// 预览区底部的y坐标
	public static float glViewBottom = 0;
	// 预览区高度变化量的一半
	public static float glHeightChange = 0;

	/**
	 * Half of the width shrink since the first layout, computed in setupPlayer in the same way as
	 * glHeightChange.
	 */
	public static float glWidthChange = 0;
	/**
	 * Read from resources in onCreate.
	 */
	private int popupDelayTime = 0;
	/**
	 * transNameRes, transIcons and transOutputNames are parallel arrays with 10 entries each. A
	 * list position indexes all of them, and position 0 is the "none" entry.
	 */
	public static int[] transNameRes = { R.string.editor_trans_type_none, R.string.editor_trans_type_clock, R.string.editor_trans_type_iris_inout,
			R.string.editor_trans_type_dissolution, R.string.editor_trans_type_shutters, R.string.editor_trans_type_dissolve, R.string.editor_trans_type_reduce,
			R.string.editor_trans_type_right, R.string.editor_trans_type_white, R.string.editor_trans_type_black };
	public static int[] transIcons = { R.drawable.icon_effect_none, R.drawable.trans_clock, R.drawable.trans_iris_inout, R.drawable.trans_dissolution,
			R.drawable.trans_shutters, R.drawable.trans_dissolve, R.drawable.trans_reduce, R.drawable.trans_right, R.drawable.trans_white, R.drawable.trans_black };
	public static String[] transOutputNames = { "OUTPUT_TRANS_NONE", "OUTPUT_TRANS_CLOCK", "OUTPUT_TRANS_IRIS_INOUT", "OUTPUT_TRANS_DISSOLUTION",
			"OUTPUT_TRANS_SHUTTERS", "OUTPUT_TRANS_DISSOLVE", "OUTPUT_TRANS_REDUCE", "OUTPUT_TRANS_RIGHT", "OUTPUT_TRANS_WHITE", "OUTPUT_TRANS_BLACK" };
	//转场
	public static int[] transIds = { -1, 24, 25, 26, 23, 28, 14, 17, 15, 16, 10, 8, 9, 11, 6, 7 };

	/**
	 * Analytics event name for each list position, in the same order as transIcons. The item-click
	 * bounds check against transIcons.length therefore also keeps this index in range.
	 */
	private String[] clickEventNames = { "CLICK_EDITOR_SCREEN_TRANS_NONE", "CLICK_EDITOR_SCREEN_TRANS_CLOCK", "CLICK_EDITOR_SCREEN_TRANS_IRIS_INOUT",
			"CLICK_EDITOR_SCREEN_TRANS_DISSOLUTION", "CLICK_EDITOR_SCREEN_TRANS_SHUTTERS", "CLICK_EDITOR_SCREEN_TRANS_DISSOLVE",
			"CLICK_EDITOR_SCREEN_TRANS_REDUCE", "CLICK_EDITOR_SCREEN_TRANS_RIGHT", "CLICK_EDITOR_SCREEN_TRANS_WHITE", "CLICK_EDITOR_SCREEN_TRANS_BLACK" };

	/**
	 * The only mode buildTransItems handles.
	 */
	private final int transModeOne = 1;
	/**
	 * Copy of the clip list made in loadIntentData after the append clips are removed.
	 * exitEditor(false) restores it, then re-adds the head and tail clips.
	 */
	private ArrayList<MediaClip> clipsBackup = new ArrayList<MediaClip>();
	/**
	 * True while a single transition is being previewed. While it is set, the list ignores taps,
	 * and the time-update case stops playback about one second after clipStartTime and returns to
	 * renderTime.
	 */
	private boolean isTransPreviewing;
	/**
	 * The first list tap always applies the tapped transition, even when it matches the current
	 * clip's transition; later taps on the matching entry replay it instead.
	 */
	private boolean isFirstSelection = true;
	/**
	 * Player time saved before a preview jumps to the clip start, so the time-update case can seek
	 * back there.
	 */
	private float renderTime;

	// 是否所在界面跳转
	private boolean returnFromPause = false;

	/**
	 * Set by audioConnection when the service binds, and cleared on disconnect or in
	 * unbindAudioService.
	 */
	private AudioClipService audioService = null;
	// 人声服务
	private VoiceClipService voiceService = null;

	/** 当前选中片段开始时间 */
	float clipStartTime = 0;
	/** 当前裁剪片段开始时间 */
	float trimStartTime = 0;
	// 播放中点击片段后，等待重新定位播放时间
	private boolean seekPending = false;
	/** 媒体播放时间 */
	float playTime = 0;
	/**
	 * Play time at the last accepted video-prepared message; the prepared case skips its re-seek
	 * when nothing has moved since then.
	 */
	float lastPlayTime = 0;
	/**
	 * Total length in seconds, set by message 4 and by each time update; the drag case uses it for
	 * its snap-to-start ratio.
	 */
	float totalTime = 0;
	/**
	 * Set when playback moves onto a video clip by drag release or by a tap; the video-prepared
	 * case uses it to force one seek into the clip and then clears it.
	 */
	private boolean needSeekVideo = false;
	// 当前是否为单锁转场
	private boolean isSingleTrans = false;
	/**
	 * Render time in milliseconds, pushed to both services on every time update.
	 */
	private int currentTimeMs;

	private final int unsetValue = -1;
	/**
	 * zeroValue is the "none" list position used by SET_ALL_NULL and the zero test in the drag
	 * case.
	 */
	private final int zeroValue = 0, oneValue = 1;

	/**
	 * The order matters here. loadIntentData must run before initViews, because initViews reads
	 * mediaDatabase and editorClipIndex. screenWidth must be set before initViews, because the
	 * preview container is sized screenWidth by screenWidth.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		setContentView(R.layout.activity_conf_trans);
		loadIntentData();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		initViews();
		glViewWidth = glWidthEditor;
		glViewHeight = glHeightEditor;
		popupDelayTime = getResources().getInteger(R.integer.popup_delay_time);
		// Resets the first-tap rule so the first list tap applies its transition instead of
		// replaying one.
		isFirstSelection = true;
	}

	/**
	 * Without extras, no field is set here. With extras, append clips at the head and tail are
	 * detached so the storyboard shows only editable clips; exitEditor puts them back.
	 */
	private void loadIntentData() {
		Bundle bundle = getIntent().getExtras();
		LogUtil.verbose(logTag, "getIntentData....bundle:" + bundle);
		if (bundle != null) {

			Intent intent = getIntent();
			mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
			editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
			editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
			ArrayList<MediaClip> listMediaClips = mediaDatabase.getClipArray();
			// This requires a non-empty clip list. The last clip is kept aside only when it is an
			// append clip; otherwise tailClip is cleared so exitEditor adds nothing.
			tailClip = listMediaClips.get(listMediaClips.size() - 1);
			if (tailClip.isAppendClip) {
				listMediaClips.remove(listMediaClips.size() - 1);
			} else {
				tailClip = null;
			}
			// Checked after the tail removal, so index 0 is the first clip that remains.
			headClip = listMediaClips.get(0);
			if (headClip.isAppendClip) {
				listMediaClips.remove(0);
				editorRenderTime = 0;
			} else {
				headClip = null;
			}

			//需要获取下剪辑时间 和 播放时间 进行比较。
			if (editorClipIndex >= listMediaClips.size()) {
				editorClipIndex = listMediaClips.size() - 1;
				editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0f;
			}
			// The copy is taken on a worker thread from the list after both append clips were
			// removed, so restoring it brings back only the editable clips.
			new Thread() {
				@Override
				public void run() {
					clipsBackup.addAll(ClipListCopier.copy(mediaDatabase.getClipArray()));
				}
			}.start();
			glWidthEditor = intent.getIntExtra("glWidthEditor", defaultGlWidth);
			glHeightEditor = intent.getIntExtra("glHeightEditor", defaultGlHeight);
			clipIndex = editorClipIndex;
			LogUtil.verbose(logTag, "getIntentData....clipPosition:" + clipIndex);
			// The clip whose transition the list and the auto button act on; selectClip and
			// storyboard taps replace it later.
			currentClip = mediaDatabase.getClip(clipIndex);
		}
	}

	/**
	 * Builds the views and their listeners. playbackHandler is created last, which works because
	 * the listeners that use it only fire after onCreate returns.
	 */
	private void initViews() {
		this.previewContainer = ((FrameLayout) findViewById(R.id.conf_preview_container));
		this.previewButton = ((Button) findViewById(R.id.conf_btn_preview));
		glViewContainer = ((RelativeLayout) findViewById(R.id.conf_rl_trans_openglview));
		// The preview area is a square as wide as the screen.
		FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(screenWidth, screenWidth);
		glViewContainer.setLayoutParams(rl);
		ButtonClickListener bl = new ButtonClickListener();
		this.backButton = ((RelativeLayout) findViewById(R.id.rl_back));
		backButton.setOnClickListener(bl);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		this.nextButton = ((RelativeLayout) findViewById(R.id.rl_next));
		nextButton.setOnClickListener(bl);
		findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
		this.titleView = ((TextView) findViewById(R.id.tv_title));
		titleView.setText(this.getResources().getText(R.string.editor_trans));
		this.previewContainer.setOnClickListener(bl);
		this.previewButton.setOnClickListener(bl);

		storyBoard = (StoryBoardView) findViewById(R.id.choose_storyboard_view_trans);
		storyBoard.setTxtCountTipsVisible(View.GONE);
		storyBoard.setBtnExpandVisible(View.VISIBLE);
		// The storyboard receives the database's own list object rather than a copy, so reordering
		// clips in the storyboard changes mediaDatabase directly.
		storyBoard.setData(mediaDatabase.getClipArray());
		storyBoard.getSortClipGridView().setOnItemClickListener(this);
		storyBoard.setMoveListener(this);
		storyBoard.getSortClipAdapter().setShowSelection(true);
		storyBoard.getSortClipAdapter().setSelectorBackground(R.drawable.edit_clip_select_bg);
		storyBoard.getSortClipAdapter().setShowDelete(false);
		storyBoard.getSortClipAdapter().setSelectedPosition(editorClipIndex);

		transListView = (HorizontalListView) findViewById(R.id.hlv_trans);
		transAdapter = new SlidingFxAdapter(appContext, buildTransItems(transModeOne), true, 4);
		transListView.setAdapter(transAdapter);
		transListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				LogUtil.debug("fdfsll", "transListView.setOnItemClickListener     " + position);

				// Taps are ignored while a preview is running, before the player exists, or beyond
				// the last icon.
				if (!isTransPreviewing && (position < transIcons.length)) {
					if (previewPlayer != null) {
						MobclickAgent.onEvent(appContext, clickEventNames[position]);
						// The first clip takes no transition. The tap seeks to the start of the
						// next clip, puts the highlight back on the clip's existing transition,
						// and shows a toast unless "none" was tapped. For example, with the render
						// time inside clip 0, getClipIndexByTime gives 0 and the seek goes to the
						// start of clip 1.
						if (mediaDatabase.getCurrentClipIndex() == 0) {

							previewPlayer.seekTo(clipManager.getClipStartTime(clipManager.getClipIndexByTime(previewPlayer.getRenderTime()) + 1));

							syncTransSelection(-1);
							playbackHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									previewPlayer.setRotation(1);
								}
							}, 100);
							if (position != 0) {
								ToastUtil.show(R.string.firstclip_noSupport);
							}

						} else {
							// Tapping the transition the clip already has replays it. The current
							// time is saved, the player seeks to the clip start with the video at
							// its trim offset, and playback starts; the time-update case stops it
							// one second later.
							if (!isFirstSelection && currentClip != null && currentClip.fxTransEntityNew != null
									&& currentClip.fxTransEntityNew.index == position) {
								// 重复点击当前转场时，从片段开头预览该转场效果
								isTransPreviewing = true;
								renderTime = previewPlayer.getRenderTime();

								clipStartTime = clipManager.getClipStartTime(currentClip.index);
								if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
									// The trim start is converted from milliseconds to seconds for
									// video clips; images start at 0.
									trimStartTime = currentClip.getTrimStartTime() / 1000f;
								} else {
									trimStartTime = 0;
								}
								previewPlayer.seekTo(clipStartTime);
								previewPlayer.seekVideo((int) (trimStartTime * 1000));
								if (previewPlayer.getRotation() != -1) {
									previewPlayer.setRotation(-1);
								}
								previewPlayer.startPlayback();
							} else {
								// Any other tap applies the transition to the current clip only.
								// applyTransMode then posts message 10, which reloads the preview.
								isFirstSelection = false;
								transAdapter.setSelectedPosition(position);
								applyTransMode(position, EditorGlHelper.ApplyMode.SET_ONE_SELECT_VALUES, false, true);
							}
						}
					}
				}
			}
		});
		// Opens the popup titled with the current clip's transition name, after storing that
		// transition's id as TR_CURRENT_VALUES so "apply to all" copies it. This needs currentClip
		// and its fxTransEntityNew to be non-null.
		autoTransButton = (Button) findViewById(R.id.bt_autotr_editor_activity);
		autoTransButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = transNameRes[EditorGlHelper.getTransIndex(currentClip.fxTransEntityNew.transId)];
				mediaDatabase.setTR_CURRENT_VALUES(currentClip.fxTransEntityNew.transId);
				showAutoPopup(EditorGlHelper.AutoValueType.TR_AUTO, new AutoSelectClickListener(EditorGlHelper.AutoValueType.TR_AUTO), id);
			}
		});

		// Created on the UI thread, so messages posted from anywhere are handled on the main
		// looper.
		playbackHandler = new PlaybackHandler();
		needsLayout = true;

	}

	/**
	 * Builds one FxItem per icon, paired with its localized name; only transModeOne fills the
	 * arrays.
	 */
	private List<FxItem> buildTransItems(int mode) {
		int[] effectIcons = null, effectNames = null;
		switch (mode) {
		case transModeOne: {
			effectIcons = transIcons;
			effectNames = transNameRes;
			break;
		}
		}
		List<FxItem> effectLists = new ArrayList<FxItem>();
		for (int i = 0; i < effectIcons.length; i++) {
			FxItem efxItem = new FxItem();
			efxItem.iconResId = effectIcons[i];
			efxItem.name = getResources().getString(effectNames[i]);
			effectLists.add(efxItem);
		}
		return effectLists;
	}

	/**
	 * Writes filter entities to clips according to the apply mode and stores filterMode on the
	 * database. Unless isAutoType is true, it posts message 9 with the current clip's transition
	 * id, which goes on to message 8 and reloads the preview.
	 */
	public void applyFxMode(int filterMode, EditorGlHelper.ApplyMode mode, boolean isAutoType, boolean isBeforeInsertFx) {
		if (mode == EditorGlHelper.ApplyMode.SET_ONE_SELECT_VALUES) {
			FxFilterEntity fxfilter = new FxFilterEntity();
			fxfilter.index = filterMode;
			fxfilter.startTime = 0;
			// This end time is far beyond any clip length, so the filter covers the whole clip.
			fxfilter.endTime = 10000000000.0f;
			fxfilter.filterId = EditorGlHelper.getFilterId(filterMode);
			if (currentClip == null) {
				currentClip = mediaDatabase.getCurrentClip();
				if (currentClip == null) {
					return;
				}
			}

			currentClip.setFxFilter(fxfilter);
			mediaDatabase.setFX_CURRENT_VALUES(fxfilter.filterId);
		} else if (mode == EditorGlHelper.ApplyMode.SET_ALL_AUTO_VALUES) {
			// getAutoValues returns one value per clip, indexed the same way as the clip list.
			int[] autoValues = EditorGlHelper.getAutoValues(mediaDatabase.getClipArray().size(), EditorGlHelper.AutoValueType.FX_AUTO, isAutoType);
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
				// In auto mode, unless isBeforeInsertFx is true, clips that already have a filter
				// (index > -1) keep it.
				if (isAutoType && !isBeforeInsertFx && mediaClip.fxFilterEntity != null && mediaClip.fxFilterEntity.index > -1)
					continue;
				LogUtil.debug("autoValues by FX", autoValues[i] + "");
				FxFilterEntity fxfilter = new FxFilterEntity();
				fxfilter.index = autoValues[i];
				// getClipStartTime returns an int sum of the preceding durations, so dividing by
				// 1000 truncates; for example, 7500 becomes 7.
				fxfilter.startTime = getClipStartTime(i) / 1000;
				fxfilter.endTime = fxfilter.startTime + mediaDatabase.getCurrentClip().duration / 1000;
				fxfilter.filterId = EditorGlHelper.getFilterId(autoValues[i]);
				mediaClip.setFxFilter(fxfilter);
				syncTransSelection(-1);
			}
		} else if (mode == EditorGlHelper.ApplyMode.SET_ALL_SELECT_VALUES) {
			// A single FxFilterEntity instance is shared by every clip it is assigned to.
			FxFilterEntity fxfilter = new FxFilterEntity();
			fxfilter.index = EditorGlHelper.getFxValue(isAutoType ? filterMode : mediaDatabase.getTR_CURRENT_VALUES(), 0);
			fxfilter.startTime = 0;
			fxfilter.endTime = 10000000000.0f;
			if (isAutoType) {
				fxfilter.filterId = filterMode;
			} else {
				fxfilter.filterId = mediaDatabase.getFX_CURRENT_VALUES();
			}
			ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
			if (mediaClips != null) {
				for (int i = 0; i < mediaClips.size(); i++) {
					MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
					if (isAutoType && !isBeforeInsertFx && mediaClip.fxFilterEntity != null && mediaClip.fxFilterEntity.index > -1)
						continue;
					mediaClip.setFxFilter(fxfilter);
				}
			}
		} else if (mode == EditorGlHelper.ApplyMode.SET_ALL_NULL) {
			// Every clip gets filter position 0 through one shared instance. The stored FX value
			// becomes -1 and the list highlight moves to the first entry.
			FxFilterEntity fxfilter = new FxFilterEntity();
			fxfilter.index = 0;
			fxfilter.filterId = EditorGlHelper.getFilterId(fxfilter.index);
			fxfilter.startTime = 0;
			fxfilter.endTime = 10000000000.0f;
			for (int i = 0; i < mediaDatabase.getClipArray().size(); i++) {
				MediaClip mediaClip = mediaDatabase.getClipArray().get(i);
				mediaClip.setFxFilter(fxfilter);
			}
			mediaDatabase.setFX_CURRENT_VALUES(-1);
			transAdapter.setSelectedPosition(0);
		}
		mediaDatabase.setmFilterMode(filterMode);
		// arg1 carries the current clip's transition id; message 9 also sets the player rotation
		// when that id is positive. currentClip and its transition must be non-null here.
		if (!isAutoType) {
			Message msg = new Message();
			msg.arg1 = currentClip.fxTransEntityNew.transId;
			msg.what = 9;
			playbackHandler.sendMessage(msg);
		}
	}

	/***
	 * 统一的转场方法
	 * 
	 * @param transMode
	 *            转场位置
	 * @param mode
	 *            应用方式 SET_ALL_AUTO_VALUES 随机 SET_ALL_SELECT_VALUES 全部设置
	 *            SET_ONE_SELECT_VALUES 只设置单个转场 SET_ALL_NULL 清除
	 * @param isAutoType
	 *            为 true 时只处理尚未设置转场的片段（除非 isBeforeInsertTr 为 true），且不刷新预览
	 * @param isBeforeInsertTr
	 *            为 true 时覆盖所有片段已有的转场
	 */
	private void applyTransMode(int transMode, EditorGlHelper.ApplyMode mode, boolean isAutoType, boolean isBeforeInsertTr) {
		// With fewer than two clips nothing changes, the preview is not refreshed, and
		// isTransPreviewing keeps its old value.
		if (mediaDatabase.getClipArray().size() >= 2) {
			isSingleTrans = false;
			if (mode == EditorGlHelper.ApplyMode.SET_ALL_AUTO_VALUES) {
				// 确认此时特效不在播放
				isTransPreviewing = false;

				ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
				// One value per clip, in clip-list order.
				int[] autoValues = EditorGlHelper.getAutoValues(mediaDatabase.getClipArray().size(), EditorGlHelper.AutoValueType.TR_AUTO, isAutoType);
				for (int i = 0; i < mediaClips.size(); i++) {
					MediaClip mediaClip = mediaClips.get(i);
					// 判断转场是否为空
					if (!isAutoType || isBeforeInsertTr || mediaClip.fxTransEntityNew == null || mediaClip.fxTransEntityNew.index <= -1) {
						FxTransEntityNew fxTransEntity = new FxTransEntityNew();
						fxTransEntity.index = autoValues[i];
						fxTransEntity.transId = EditorGlHelper.getTransId(autoValues[i]);
						mediaClip.fxTransEntityNew = fxTransEntity;
					}
				}
			} else if (mode == EditorGlHelper.ApplyMode.SET_ALL_SELECT_VALUES) {
				// 确认此时特效不在播放
				isTransPreviewing = false;
				ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
				// The source is the explicit transMode in auto mode, and TR_CURRENT_VALUES
				// otherwise. The popup calls pass isAutoType false, so they copy the id the auto
				// button stored. Every clip then shares one entity.
				int transIndex = EditorGlHelper.getTransIndex(isAutoType ? transMode : mediaDatabase.getTR_CURRENT_VALUES());
				FxTransEntityNew fxTransEntity = new FxTransEntityNew();
				fxTransEntity.index = transIndex;
				if (isAutoType) {
					fxTransEntity.transId = transMode;
				} else {
					fxTransEntity.transId = mediaDatabase.getTR_CURRENT_VALUES();
				}
				for (int i = 0; i < mediaClips.size(); i++) {
					MediaClip mediaClip = mediaClips.get(i);
					if (!isAutoType || isBeforeInsertTr || mediaClip.fxTransEntityNew == null || mediaClip.fxTransEntityNew.index <= -1) {
						mediaClip.fxTransEntityNew = fxTransEntity;
					}
				}
			} else if (mode == EditorGlHelper.ApplyMode.SET_ONE_SELECT_VALUES) {
				// 确认此时特效正在播放
				isTransPreviewing = true;

				// 如果是单锁转场播放所有转场一样，外部播放时只播放当前的转场
				isSingleTrans = true;

				// After these assignments, index holds the list position transMode and transId
				// holds getTransId(transMode). That id is also stored as TR_CURRENT_VALUES, so the
				// popup's "apply to all" reuses it.
				FxTransEntityNew fxTransEntity = new FxTransEntityNew();
				int index = EditorGlHelper.getTransId(transMode);
				fxTransEntity.index = index;
				fxTransEntity.transId = index;
				fxTransEntity.index = transMode;
				fxTransEntity.effectPath = null;
				if (FileUtil.exists(fxTransEntity.effectPath)) {
					fxTransEntity.effectMode = 1;
				} else {
					fxTransEntity.effectMode = 0;
					fxTransEntity.effectPath = null;
				}
				// Falls back to the database's current clip; if there is none, the method returns
				// before the preview is refreshed.
				if (currentClip == null) {
					// 防止当前Clip被删除
					currentClip = mediaDatabase.getCurrentClip();
					if (currentClip == null) {
						return;
					}
				}

				mediaDatabase.setTR_CURRENT_VALUES(index);
				currentClip.fxTransEntityNew = fxTransEntity;
			} else if (mode == EditorGlHelper.ApplyMode.SET_ALL_NULL) {
				// Every clip shares one entity set to the "none" position and its id, and the
				// preview flag is cleared.
				FxTransEntityNew fxTransEntity = new FxTransEntityNew();
				int index = EditorGlHelper.getTransId((zeroValue));
				fxTransEntity.index = zeroValue;
				fxTransEntity.transId = index;
				ArrayList<MediaClip> mediaClips = mediaDatabase.getClipArray();
				for (int i = 0; i < mediaClips.size(); i++) {
					MediaClip mediaClip = mediaClips.get(i);
					mediaClip.fxTransEntityNew = fxTransEntity;
				}
				mediaDatabase.setTR_CURRENT_VALUES(index);
				isTransPreviewing = false;
			}
			// Records the list position applied; the popup actions pass -1.
			mediaDatabase.transPosition = transMode;
			// Unless isAutoType is true, this saves the render time, the start of the clip at that
			// time, and the trim start. It then posts message 10, which leads to message 8; that
			// case restarts from clipStartTime when a preview is flagged. previewPlayer and
			// clipManager must both exist at this point.
			if (!isAutoType) {
				// 更新Preview时间戳
				renderTime = previewPlayer.getRenderTime();
				clipStartTime = clipManager.getClipStartTime(clipManager.getClipIndexByTime(renderTime));
				if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
					trimStartTime = currentClip.getTrimStartTime() / 1000f;
				} else {
					trimStartTime = 0;
				}
				Message msg = new Message();
				msg.what = 10;
				playbackHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Sums the durations of the clips before position. For example, with durations 2000 and 3000,
	 * position 2 gives 5000; position 0 gives 0.
	 */
	private int getClipStartTime(int position) {
		int curMediaClipStartTime = 0;
		if (position == 0) {
			curMediaClipStartTime = 0;
		} else {
			for (int i = 0; i < position; i++) {
				MediaClip mMediaClip = mediaDatabase.getClip(i);
				curMediaClipStartTime += mMediaClip.duration;
			}
		}
		return curMediaClipStartTime;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.clipgridview: {
			if (previewPlayer != null && previewPlayer.isTimeAdvancing()) {
				ToastUtil.show(R.string.voice_info1, Toast.LENGTH_SHORT);
			} else {
				currentClip = storyBoard.getSortClipAdapter().getClip(position);
				if (currentClip != null) {
					editorClipIndex = position;
					storyBoard.getSortClipAdapter().setSelectedPosition(position);
					Message msg = new Message();
					msg.what = 6;
					msg.obj = position;
					msg.arg1 = 0;
					playbackHandler.sendMessage(msg);
					// Marks a pending re-seek for message 39 if the player still reports playing.
					if (previewPlayer.isPlaying()) {
						seekPending = true;
					}
					if (!previewPlayer.isTimeAdvancing()) {
						previewButton.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		}
		}
	}

	@Override
	public void onDeleteClip(MediaClip clip) {
	}

	/**
	 * Refreshes the clip indices, then posts message 17, which funnels into the full reload in
	 * message 8; case 17 does not read the two positions put in the bundle.
	 */
	@Override
	public void onMove(int fromPosition, int toPosition) {
		LogUtil.debug("11111", "1111111111fromPosition  " + fromPosition + " toPosition  " + toPosition);
		if (mediaDatabase != null) {
			mediaDatabase.updateIndex();
		}
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = 17;
		bundle.putInt("fromPosition", fromPosition);
		bundle.putInt("toPosition", toPosition);
		msg.setData(bundle);
		playbackHandler.sendMessage(msg);
	}

	/**
	 * Handles the preview area, the play button, and the back and next buttons. Pause and play
	 * each disable both controls and re-enable them after delay_response_time, so repeated taps
	 * within that delay are ignored.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.conf_preview_container:
				// 正在播放时才暂停
				if (previewPlayer.isTimeAdvancing()) {
					previewButton.setVisibility(View.VISIBLE);
					previewButton.setEnabled(false);
					previewContainer.setEnabled(false);
					previewPlayer.pauseVideo();
					previewPlayer.stopPlayback();
					pauseServices();
					playbackHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							previewButton.setEnabled(true);
							previewContainer.setEnabled(true);
						}
					}, getResources().getInteger(R.integer.delay_response_time));
				}
				break;
			case R.id.conf_btn_preview:
				// 未在播放时才开始播放
				if (!previewPlayer.isTimeAdvancing()) {
					previewButton.setVisibility(View.GONE);
					previewButton.setEnabled(false);
					previewContainer.setEnabled(false);
					previewPlayer.startPlayback();
					previewPlayer.playVideo();
					startServices();
					if (previewPlayer.getRotation() != -1) {
						previewPlayer.setRotation(-1);
					}
					playbackHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							previewButton.setEnabled(true);
							previewContainer.setEnabled(true);
						}
					}, getResources().getInteger(R.integer.delay_response_time));
				}
				break;
			case R.id.rl_back:
				exitEditor(false);
				break;
			case R.id.rl_next:
				exitEditor(true);
				break;
			}
		}
	}

	/**
	 * Runs the preview state on the main looper. The player and MediaDataController receive this
	 * handler and post time, seek and prepare events to it; the activity posts reload and
	 * selection messages. Nothing is handled until both previewPlayer and clipManager exist.
	 */
	private class PlaybackHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			if (previewPlayer != null && clipManager != null) {
				switch (msg.what) {
				// End of playback: pause, return to the first clip, and rewind both services to 0.
				case 0: {
					// 播放结束
					pausePreview();
					playTime = 0;
					lastClipIndex = -1;
					storyBoard.getSortClipAdapter().setSelectedPosition(0);
					selectClip(0, true);
					if (audioService != null) {
						audioService.seekTo(0, false);
					}
					// 人声录制停止
					if (voiceService != null) {
						voiceService.seekTo(0, false);
					}
					previewPlayer.resetPlayState();
					break;
				}
				// Time tick. cur_time and total_time arrive in seconds, and both services are
				// updated with the render time in milliseconds.
				case 3: {
					// 播放时间更新
					Bundle data = msg.getData();
					playTime = data.getFloat("cur_time");

					totalTime = data.getFloat("total_time");
					if (previewPlayer != null) {
						currentTimeMs = (int) (previewPlayer.getRenderTime() * 1000);
						if (audioService != null) {
							audioService.updateTime(currentTimeMs);
						}
						// 人声跟随更新
						if (voiceService != null) {
							voiceService.updateTime(currentTimeMs);
						}
						// During a preview, playback stops once playTime reaches one second past
						// clipStartTime; for example, a clip starting at 4.0 stops at 5.0. The
						// player then seeks back to renderTime, and for video clips the video also
						// seeks to trim + (renderTime - clipStart): with trim 1.5 and renderTime
						// 6.2, that is 1500 + 2200 = 3700 ms. The break skips clip tracking while
						// a preview runs.
						if (isTransPreviewing) {

							if (previewPlayer.isTimeAdvancing()) {
								if (playTime * 1000 >= (clipStartTime * 1000 + 1000)) {
									previewPlayer.stopPlayback();
									pauseServices();
									previewPlayer.seekTo(renderTime);
									if (previewPlayer.getRotation() != 1) {
										previewPlayer.setRotation(1);
									}
									if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
										previewPlayer.seekVideo((int) (trimStartTime * 1000 + (renderTime - clipStartTime) * 1000));
										LogUtil.info("handlers", "ooooooooooooooo"
												+ (trimStartTime * 1000 + (renderTime - clipStartTime) * 1000)
												+ String.format("clipIndexStartTrimTime=%f ,clipRenderTime=%f ,clipIndexStartTime=%f", trimStartTime, renderTime,
														clipStartTime));

									}
									playbackHandler.postDelayed(new Runnable() {

										@Override
										public void run() {
											isTransPreviewing = false;
											if (renderTime >= clipStartTime + 1) {
												if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
													previewPlayer.setRotation(-1);
												}
											}

										}
									}, 200);
								}
							}
							break;
						}

						// Outside a preview, works out the clip at playTime. When it changes, this
						// moves the storyboard highlight, selects the clip, re-syncs the list, and
						// stops the video when playback passes from a video clip to an image.
						curClipIndexObj = clipManager.getClipIndexByTime(playTime);
						clipManager.setSelectClipState(false);
						if (lastClipIndex != curClipIndexObj) {
							LogUtil.info("ClearVideoPath", "EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_UPDATE_CURRENT_TIME cur_clip_index:"
									+ lastClipIndex + "index:" + curClipIndexObj + "fx_play_cur_time:" + playTime);

							storyBoard.getSortClipAdapter().setSelectedPosition(curClipIndexObj);

							if (lastClipIndex == -1) {
								selectClip(curClipIndexObj, false);
							} else {
								selectClip(curClipIndexObj, true);
							}
							if (previewPlayer.getRotation() != -1) {
								previewPlayer.setRotation(-1);
							}

							syncTransSelection(-1);
							ArrayList<ClipInfo> clips = clipManager.getFxData().getClipList();
							if (lastClipIndex >= 0 && clips != null && clips.size() - 1 >= lastClipIndex && curClipIndexObj >= 0
									&& clips.size() - 1 >= curClipIndexObj) {
								ClipInfo clipPre = clips.get(lastClipIndex);
								ClipInfo clipCur = clips.get(curClipIndexObj);
								if (clipPre.type == MediaType.Video && clipCur.type == MediaType.Image) {
									previewPlayer.stopVideo();
									previewPlayer.resetVideoFilePath();
								} else if (clipPre.type == MediaType.Image && clipCur.type == MediaType.Video) {

								}
							}

							lastClipIndex = curClipIndexObj;
						}
						LogUtil.info("handler", "index:" + curClipIndexObj);
					}
					break;
				}
				// Drag seek; msg.obj is the target in seconds. A target at or below one fiftieth
				// of the total snaps to 0. For example, with a 100 s total, 1.5 s gives
				// 100000/1500 = 66 and snaps, while 3 s gives 33 and stays.
				case 5: {
					// 拖动进度
					Bundle data = msg.getData();
					previewPlayer.setRotation(-1);
					playTime = (Float) msg.obj;
					int curtTimeDrag = (int) (totalTime * 1000);
					int curTime = (int) (playTime * 1000);

					LogUtil.info("Seek", "mag: curTime==0");
					if (curTime != zeroValue) {
						int result = curtTimeDrag / curTime;
						LogUtil.info("Seek", "mag:" + result);
						if (result >= 50) {
							playTime = 0;
						}
					} else {
						LogUtil.info("Seek", "mag: curTime==0");
					}
					float first = previewPlayer.getRenderTime();
					previewPlayer.seekTo(playTime);
					seekServices(-1);
					LogUtil.info("EDITORACTIVITY", "last_play_time:" + first + ",fx_play_cur_time:" + playTime);

					// A "move" state only seeks. Other states also recompute the clip, the
					// seek-moving flag and the video position.
					if (!data.getString("state").equals("move")) {

						curClipIndexObj = clipManager.getClipIndexByTime(playTime);
						syncTransSelection(curClipIndexObj);

						ArrayList<ClipInfo> clips = clipManager.getFxData().getClipList();
						if (clips != null) {
							if (lastClipIndex < 0) {
								lastClipIndex = clipManager.getClipIndexByTime(previewPlayer.getRenderTime());
							}
							int clipNum = clips.size();
							if (lastClipIndex < clipNum && curClipIndexObj < clipNum) {
								ClipInfo clipPre = clips.get(lastClipIndex);
								ClipInfo clipCur = clips.get(curClipIndexObj);
								int action = data.getInt("state");
								if (action == 2) {
									previewPlayer.setSeekMoving(true);
								} else {
									playbackHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											previewPlayer.setSeekMoving(false);
										}

									}, 200);
								}
								LogUtil.info("EDITORACTIVITY", "cur_clip_index:" + lastClipIndex + ",index:" + curClipIndexObj + "clipCur.type="
										+ clipPre.type.toString());
								// Leaving a video clip for an image stops the video. Staying
								// within a video clip seeks the video to the local time, playTime
								// - gVideoClipStartTime + trimStartTime.
								if (lastClipIndex != curClipIndexObj && clipPre.type == MediaType.Video && clipCur.type == MediaType.Image) {

									previewPlayer.stopVideo();// 无声音
								} else if (lastClipIndex == curClipIndexObj && clipPre.type == MediaType.Video) {

									float seek_time = playTime - clipPre.gVideoClipStartTime + clipPre.trimStartTime;

									LogUtil.info("Seek", "seek FX_STATE_PLAY_DRAG_PROGRESS seekTime=" + seek_time);
									previewPlayer.seekVideo((int) (seek_time * 1000));// seek无声音
								}
								// On a clip change the shared video is stopped. For a video clip
								// on "up", the path is reset and needSeekVideo is set, so the
								// prepared case seeks into the new clip; an image clears the
								// video.
								if (lastClipIndex != curClipIndexObj) {

									LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS cur_clip_index:" + lastClipIndex + " index" + curClipIndexObj);
									MediaPin.stopVideoStatic();
									if (clipCur.type == MediaType.Video) {
										if (data.getString("state").equals("up")) {
											needSeekVideo = true;
											LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_DRAG_PROGRESS MyView.resetVideoFilePath");
											previewPlayer.resetVideoFilePath();
										}
									} else {
										previewPlayer.requestClearVideo();
									}
									lastClipIndex = curClipIndexObj;
									storyBoard.getSortClipAdapter().setSelectedPosition(curClipIndexObj);
									selectClip(curClipIndexObj, true);
								}
								LogUtil.info("handler", "index:" + curClipIndexObj);
							}
						}
					}
					break;
				}
				case 4:
					// 设置总时长
					totalTime = (Float) msg.obj;
					break;
				// Clip selection. arg1 0 comes from storyboard taps and arg1 1 from the delayed
				// re-select in case 8. An index past the clip list wraps to 0.
				case 6: {
					// 点击片段
					int auto = msg.arg1;
					curClipIndexObj = (Integer) msg.obj;
					ArrayList<ClipInfo> clips = clipManager.getFxData().getClipList();
					if (clips != null && clips.size() > 0) {

						if (curClipIndexObj >= clips.size()) {
							curClipIndexObj = 0;
						}

						LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS cur_clip_index:" + lastClipIndex + " index:" + curClipIndexObj + " auto:" + auto);
						boolean sameIndex = (lastClipIndex == curClipIndexObj);
						lastClipIndex = curClipIndexObj;
						ClipInfo clipCur = clips.get(lastClipIndex);
						// Only taps (arg1 0) change the rotation, reset the video path, seek the
						// player to the clip start, and re-sync the list.
						if (auto == 0) {
							//播放生成原图，显示转场效果
							previewPlayer.setRotation(1);
						}
						if (clipCur.type == MediaType.Video) {

							if (auto == 0) {
								needSeekVideo = true;
								LogUtil.info("ClearVideoPath", "FX_STATE_PLAY_CLICK_CLIPS MyView.resetVideoFilePath");
								// The video path is reset only when a different clip was tapped,
								// so tapping the same clip again keeps the loaded video.
								if (sameIndex == false) {

									previewPlayer.resetVideoFilePath();
								}
							}
							float seek_time = clipCur.trimStartTime;
							if (seek_time == 0) {
								previewPlayer.seekVideo((int) clipCur.gVideoClipStartTime);
							} else {
								seek_time = playTime - clipCur.gVideoClipStartTime + clipCur.trimStartTime;
								previewPlayer.seekVideo((int) (seek_time * 1000));
							}

						} else {

							// Picture clips stop and clear the video. After a single-transition
							// apply, the play button is shown again.
							previewPlayer.stopVideo();
							if (auto == 0) {
								previewPlayer.resetVideoFilePath();
							}
							previewPlayer.requestClearVideo();
							//静态图片转场播放以后显示播放按钮 音乐不会停止播放
							if (isSingleTrans) {
								previewButton.setVisibility(View.VISIBLE);
							}
						}

						storyBoard.getSortClipAdapter().setSelectedPosition(curClipIndexObj);

						if (auto == 0) {
							previewPlayer.seekTo(clipManager.selectClipAndGetStartTime(curClipIndexObj));
						}
						playTime = previewPlayer.getRenderTime();

						// Taps pass needPause false, so the services also seek to the new render
						// time; re-selects from case 8 leave them alone.
						selectClip(curClipIndexObj, (auto == 1) ? true : false);
						clipManager.setSelectMediaClipState(true);
						if (auto == 0) {
							syncTransSelection(-1);
						}
					}
					break;
				}
				// Removes the clip from the controller; setupPlayer then drops clipManager,
				// rebuilds it and posts message 8.
				case 7: {
					// 移除片段
					Bundle data1 = msg.getData();
					curClipIndexObj = data1.getInt("position");
					data1.getString("path");
					clipManager.removeClip(curClipIndexObj, true);
					setupPlayer();
					break;
				}
				// Full reload of the controller from mediaDatabase. If a preview is flagged,
				// playback restarts at the clip start and trim offset. After 200 ms, the clip at
				// playTime is re-selected through message 6 with arg1 1.
				case 8: {
					// 重置媒体数据
					clipManager.initData(mediaDatabase);
					clipManager.resetData(true, 0);
					previewPlayer.setRotation(-1);
					if (isTransPreviewing) {
						previewPlayer.seekTo(clipStartTime);
						previewPlayer.seekVideo((int) (trimStartTime * 1000));
						previewPlayer.startPlayback();
					}
					playbackHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 6;
							msg.obj = clipManager.getClipIndexByTime(playTime);
							msg.arg1 = 1;
							playbackHandler.sendMessage(msg);
						}
					}, 200);
					break;
				}
				// A filter change funnels into the reload in message 8.
				case 9: {
					// 设置滤镜效果
					LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_FILTER_EFFECT");
					playbackHandler.sendEmptyMessage(8);
					if (msg.arg1 > 0) {
						playbackHandler.post(new Runnable() {
							@Override
							public void run() {
								previewPlayer.setRotation(1);
							}
						});
					}
					break;
				}
				// A transition change refreshes the camera clip audio, then funnels into message
				// 8.
				case 10: {
					// 设置转场效果
					mediaDatabase.addCameraClipAudio();
					Message msg1 = new Message();
					LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_SET_TRANS_EFFECT");
					msg1.what = 8;
					playbackHandler.sendMessage(msg1);
					break;
				}
				// After a move, the same as message 10: refresh the camera clip audio, then
				// reload.
				case 17: {
					// 片段移动后重新插入
					mediaDatabase.addCameraClipAudio();
					Message msg2 = new Message();
					LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "FX_STATE_PLAY_INSERT_OLD_CLIP");
					msg2.what = 8;
					playbackHandler.sendMessage(msg2);
					break;
				}
				// Video prepared. It acts only when a seek is forced, the time moved since the
				// last accepted message, or a resume is flagged. For a trimmed or forced clip
				// whose local time is over 0.1 s, the video seeks 10 ms past that time, then
				// plays. For example, playTime 7.0, clip start 5.0 and trim 1.0 give local time
				// 3.0 and seekVideo(3010).
				case 25: {
					// 视频已准备好
					boolean playResume = msg.getData().getBoolean("state");

					if (needSeekVideo || lastPlayTime != playTime || playResume) {
						lastPlayTime = playTime;
						final int tmp_cur_clip_index = clipManager.getClipIndexByTime(previewPlayer.getRenderTime());
						ArrayList<ClipInfo> fxData = clipManager.getFxData().getClipList();
						LogUtil.info("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);

						if (fxData == null) {
							break;
						}

						final ClipInfo clipCur1 = fxData.get(tmp_cur_clip_index);
						if (clipCur1.type != MediaType.Image) {
							final float local_time = playTime - clipCur1.gVideoClipStartTime + clipCur1.trimStartTime;
							LogUtil.info("Seek", "prepared: fx_play_cur_time:" + playTime + " clipCur1.gVideoClipStartTime:" + clipCur1.gVideoClipStartTime
									+ " clipCur1.trimStartTime:" + clipCur1.trimStartTime);

							LogUtil.info("Seek", "prepared: local_time:" + local_time + " needSeekVideo:" + needSeekVideo);

							if (clipCur1.trimStartTime > 0 || needSeekVideo) {
								if (local_time > 0.1 || needSeekVideo) {
									playbackHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											LogUtil.info("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
											if (null != previewPlayer) {
												previewPlayer.seekVideo(10 + (int) (local_time * 1000));
											}
										}
									}, 0);
								}
								needSeekVideo = false;
							}

							playbackHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (null != previewPlayer) {
										previewPlayer.playVideo();
									}
								}
							}, 0);
						}

					} else {
						LogUtil.info("Seek", "prepared: break; fx_play_cur_time:" + playTime);
					}
					break;
				}
				// Seek finished: maps the video position back to timeline time, (ms / 1000) - trim
				// + clip start. If lastClipIndex is unset or out of range, it is recomputed from
				// the render time first.
				case 26: {
					// 视频定位完成
					if (lastClipIndex < 0) {
						lastClipIndex = clipManager.getClipIndexByTime(previewPlayer.getRenderTime());
					}
					int seek_complete = msg.getData().getInt("cur_time_seek_complete");
					ArrayList<ClipInfo> fxData = clipManager.getFxData().getClipList();
					if (fxData != null) {
						if (lastClipIndex >= fxData.size()) {
							lastClipIndex = clipManager.getClipIndexByTime(previewPlayer.getRenderTime());
						}
						ClipInfo lastClip = fxData.get(lastClipIndex);
						float trimStartTime = lastClip.trimStartTime;
						float clipStartTime = clipManager.getClipStartTime(lastClipIndex);
						float new_time_float = seek_complete / 1000f - trimStartTime + clipStartTime;
						LogUtil.info("Seek", "seek FX_STATE_PLAY_VIDEO_SEEK_COMPLETE seek_complete=" + seek_complete + " trimStartTime=" + trimStartTime
								+ " new_time_float=" + new_time_float);
					}
					break;
				}
				// Only acts when a storyboard tap during playback set seekPending. A non-negative
				// arg1 is milliseconds converted to seconds; a negative one seeks to the start of
				// lastClipIndex.
				case 39: {
					// 重新定位播放时间
					if (seekPending) {
						int msec = msg.arg1;
						float seekToSec;
						if (msec >= 0) {
							seekToSec = msec / 1000F;
						} else {
							seekToSec = clipManager.getClipStartTime(lastClipIndex);
						}
						previewPlayer.seekTo(seekToSec);
						seekPending = false;
					}
					break;
				}
				}
			}
		}
	}

	/**
	 * 选择播放段
	 */
	public void selectClip(int index, boolean needPause) {

		// 更新当前播放的片段索引值
		mediaDatabase.setCurrentClip(index);
		// An index the database cannot resolve falls back to clip 0. needPause false also seeks
		// both services to the render time.
		currentClip = mediaDatabase.getCurrentClip();
		// 防止当前Clip被删除
		if (currentClip == null) {
			mediaDatabase.setCurrentClip(0);
			currentClip = mediaDatabase.getCurrentClip();
		}
		// 给对应的音乐跳转至指定播放段
		if (!needPause) {
			seekServices(-1);
		}
		mediaDatabase.isExecution = true;
	}

	/**
	 * Stops the preview and the services, shows the play button, and ends any single-transition
	 * preview.
	 */
	private void pausePreview() {
		previewPlayer.stopPlayback();
		previewPlayer.pauseVideo();
		// 人声停止
		pauseServices();
		previewButton.setVisibility(View.VISIBLE);
		if (isTransPreviewing) {
			isTransPreviewing = false;
		}
	}

	/**
	 * Builds the player when none exists and sizes it to glViewWidth by glViewHeight. It then
	 * records the offsets and creates a fresh MediaDataController. The player seeks to
	 * editorRenderTime with clip range [editorClipIndex, editorClipIndex + 1] before the
	 * controller exists, and message 8 then loads the data.
	 */
	private void setupPlayer() {

		if (previewPlayer == null) {
			if (previewPlayer != null) {
				pausePreview();
				glViewContainer.removeView(previewPlayer.getView());
				previewPlayer.releaseBackgroundView();
				previewPlayer = null;
			}
			EditorGlHelper.reset();
			clipManager = null;
			previewPlayer = new VideoPlayerView(this, playbackHandler);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(glViewWidth, glViewHeight);
			previewPlayer.getView().setLayoutParams(rl);
			EditorGlHelper.setGlSize(glViewWidth, glViewHeight);
			previewPlayer.getView().setVisibility(View.VISIBLE);
			glViewContainer.removeAllViews();
			glViewContainer.addView(previewPlayer.getView());

		} else {

			clipManager = null;

		}
		LogUtil.info("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth + " height:" + glViewHeight);

		float oldGlHeightChange = ConfigTransActivity.glHeightChange;
		float oldGlWidthChange = ConfigTransActivity.glWidthChange;

		// Before layout the view reports a width of 0, so the requested size is stored instead.
		defaultGlWidth = previewPlayer.getView().getWidth() == 0 ? glViewWidth : previewPlayer.getView().getWidth();
		defaultGlHeight = previewPlayer.getView().getHeight() == 0 ? glViewHeight : previewPlayer.getView().getHeight();
		// Example: with a backup of 1080 and a current width of 1080 the change is 0, so glViewTop
		// equals glOriginY and glViewBottom equals glViewTop + glViewHeight.
		ConfigTransActivity.glWidthChange = (glViewWidthBackup - glViewWidth) / 2.0f;
		ConfigTransActivity.glHeightChange = (glViewHeightBackup - glViewHeight) / 2.0f;
		glViewTop = ConfigTransActivity.glHeightChange + glOriginY;
		glViewBottom = glViewTop + glViewHeight;

		LogUtil.info("EditorActivity", "changeGlViewSizeDynamic" + " oldGlViewWidthChange:" + oldGlWidthChange + " glViewWidthChange:"
				+ ConfigTransActivity.glWidthChange + " oldGlViewHeightChange:" + oldGlHeightChange + " glViewHeightChange:" + ConfigTransActivity.glHeightChange
				+ " glOriginY:" + glOriginY + " glViewTop:" + glViewTop + " glViewTop:" + glViewBottom);

		if (clipManager == null) {
			previewPlayer.seekTo(editorRenderTime);
			previewPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);
			clipManager = new MediaDataController(this, previewPlayer, playbackHandler);
			LogUtil.info("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic");
			Message msg = new Message();
			msg.what = 8;
			playbackHandler.sendMessage(msg);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the first focus after initViews runs this block.
		if (needsLayout) {
			needsLayout = false;

			glViewHeightBackup = glViewHeight;
			glViewWidthBackup = glViewWidth;
			glOriginY = glViewContainer.getY();
			setupPlayer();
			// Posted after setupPlayer has queued message 8, so it runs once the reload is
			// handled. It seeks the video to trim + offset into the clip; for example, render time
			// 6.5, clip start 5.0 and trim 2000 give 2000 + 1500 = 3500.
			playbackHandler.post(new Runnable() {
				@Override
				public void run() {
					MediaClip playerClip = mediaDatabase.getClip(editorClipIndex);
					if (playerClip != null && playerClip.mediaType == VideoEditData.VIDEO_TYPE) {
						float spanTime = (editorRenderTime - clipManager.getClipStartTime(editorClipIndex));
						previewPlayer.seekVideo(playerClip.getTrimStartTime() + (int) (spanTime * 1000));
					}
				}
			});

			int titleActionBarHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_title_height);
			LinearLayout mLlbLayer = (LinearLayout) findViewById(R.id.lb_clip_tools);
			// The storyboard takes the screen height left after the title bar and the tools bar,
			// with a minimum of 25 pixels.
			int clipBarHeght = VideoEditorApplication.screenHeight - titleActionBarHeight - mLlbLayer.getHeight();
			if (clipBarHeght < 25) {
				clipBarHeght = 25;
			}
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, clipBarHeght);

			rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			storyBoard.setAllowLayout(true);
			storyBoard.setLayoutParams(rl);
			storyBoard.setVisibility(View.VISIBLE);

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Remembers whether playback was running, so onResume restarts it 800 ms later.
		if (previewPlayer != null && previewPlayer.isTimeAdvancing()) {
			returnFromPause = true;
			previewPlayer.stopPlayback();
			previewPlayer.pauseVideo();
			pauseServices();
		} else {
			returnFromPause = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (returnFromPause) {
			returnFromPause = false;
			playbackHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					previewPlayer.startPlayback();
					previewPlayer.playVideo();
					startServices();
					previewButton.setVisibility(View.GONE);
				}

			}, 800);
		}
		// Paired with setBackgroundPaused(false) in onStop.
		if (previewPlayer != null) {
			previewPlayer.setBackgroundPaused(true);
		}

	}

	/**
	 * 同步音乐与人声的播放位置，status 为 0 时开始播放，为 1 时暂停
	 */
	private synchronized void seekServices(final int status) {
		// Both services seek to the render time in milliseconds, passing whether time is
		// advancing. Callers in this class pass -1, so neither start nor pause follows.
		if (audioService != null) {
			int seekTime = (int) (previewPlayer.getRenderTime() * 1000);
			audioService.seekTo(seekTime, previewPlayer.isTimeAdvancing());
		}
		if (voiceService != null) {
			int seekTime = (int) (previewPlayer.getRenderTime() * 1000);
			voiceService.seekTo(seekTime, previewPlayer.isTimeAdvancing());
		}
		switch (status) {
		case 0:
			startServices();
			break;
		case 1:
			pauseServices();
			break;
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.info(logTag, "ConfigTransActivity stopped");
		if (previewPlayer != null) {
			previewPlayer.setBackgroundPaused(false);
			// When FxConfig.exportHd is set, the rendered surface is cleared once the activity
			// stops.
			if (true == FxConfig.exportHd) {
				if (previewPlayer.getView() != null) {
					HLRenderThread.clearRenderedSurface();
				}
			}
		}
	}

	/**
	 * On connect, the service gets the music volume and sound list and starts playing. So the
	 * first startServices call begins playback here, and later calls only call play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioClipService.AudioBinder audioServiceBinder = (AudioClipService.AudioBinder) service;
			// get service
			audioService = audioServiceBinder.getService();
			if (audioService != null) {
				audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
				audioService.setSoundList(mediaDatabase.getSoundList());
				audioService.play();
			}
		}
	};

	/**
	 * Binds on first use and otherwise resumes the bound service.
	 */
	private synchronized void bindAudioService() {
		if (audioService != null) {
			audioService.play();
		} else {
			bindService(new Intent(appContext, AudioClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private synchronized void bindVoiceService() {
		if (voiceService != null) {
			voiceService.play();

		} else {
			bindService(new Intent(appContext, VoiceClipService.class), voiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Stops the service and clears the field before unbinding; any exception is printed and
	 * swallowed.
	 */
	private synchronized void unbindAudioService() {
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

	private synchronized void unbindVoiceService() {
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

	/**
	 * On connect, the service gets the volume and the database's voice list and starts playing.
	 */
	private ServiceConnection voiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			VoiceClipService.VoiceBinder voiceServiceBinder = (VoiceClipService.VoiceBinder) service;
			// get service
			voiceService = voiceServiceBinder.getService();
			if (voiceService != null) {
				voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
				voiceService.setVoiceList(mediaDatabase.getVoiceList());
				voiceService.play();
			}
		}

	};

	/**
	 * Called by play and resume. Pausing keeps both services bound; only stopServices, called from
	 * exitEditor, unbinds them.
	 */
	private synchronized void startServices() {
		bindAudioService();
		bindVoiceService();

	}

	private synchronized void stopServices() {
		unbindAudioService();
		unbindVoiceService();

	}

	private synchronized void pauseServices() {
		if (audioService != null) {
			audioService.pause();
		}
		if (voiceService != null) {
			voiceService.pause();
		}
	}

	/**
	 * Back first closes the floating overlay if it is showing; otherwise it leaves without saving.
	 * The key is consumed in both cases.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (FloatWindowUtil.isOverlayShowing()) {
				FloatWindowUtil.removeOverlay();
			} else {
				exitEditor(false);
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Append clips detached in loadIntentData and re-attached in exitEditor, whichever way the
	 * user leaves.
	 */
	private MediaClip headClip, tailClip;

	/**
	 * 退出转场编辑，isSave 为 false 时恢复进入前的片段
	 */
	private void exitEditor(boolean isSave) {
		// Cancel swaps in the backup list, and both paths re-attach the head and tail clips.
		// Saving also refreshes the camera clip audio. The player and services are released before
		// the database is returned.
		if (!isSave) {
			mediaDatabase.setClipArray(clipsBackup);
		}
		if (headClip != null) {
			mediaDatabase.getClipArray().add(0, headClip);
		}
		if (tailClip != null) {
			mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
		}
		if (isSave) {
			mediaDatabase.addCameraClipAudio();
		}
		if (previewPlayer != null) {
			previewPlayer.stopVideo();
			previewPlayer.releaseBackgroundView();
		}
		glViewContainer.removeAllViews();
		stopServices();
		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		setResult(11, intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Highlights the list entry for the current clip's transition id, but only while the list is
	 * visible. The current clip's fxTransEntityNew must be non-null.
	 */
	private void syncTransSelection(int tm) {
		if (currentClip == null) {
			currentClip = mediaDatabase.getCurrentClip();
			if (currentClip == null) {
				return;
			}
		}

		if (transListView != null && transListView.getVisibility() == View.VISIBLE) {

			transAdapter.setSelectedPosition(EditorGlHelper.getTransIndex(currentClip.fxTransEntityNew.transId));
		}
	}

	/**
	 * Routes the popup rows by view id to random, apply-current-to-all, or clear for the stored
	 * type. Every call passes isAutoType false and a forcing flag of true, so every clip is
	 * overwritten and the preview reloads.
	 */
	public class AutoSelectClickListener implements View.OnClickListener {
		private EditorGlHelper.AutoValueType autoType;

		/***
		 * 
		 * 构造
		 * 
		 * @param value
		 *            AutoValueType
		 */
		public AutoSelectClickListener(EditorGlHelper.AutoValueType value) {
			autoType = value;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.opera_auto_values: {
				applyAuto();
				break;
			}
			case R.id.opera_current_values: {
				applySelectAll();
				break;
			}
			case R.id.opera_all_clear: {
				clearAll();
				break;
			}
			}
		}

		/**
		 * 应用AutoType随机类型
		 */
		private void applyAuto() {
			if (autoType == EditorGlHelper.AutoValueType.FX_AUTO) {
				MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_FX_SET_ALL_RANDOM");
				applyFxMode(-1, EditorGlHelper.ApplyMode.SET_ALL_AUTO_VALUES, false, true);
			} else if (autoType == EditorGlHelper.AutoValueType.TR_AUTO) {
				MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_TRANS_SET_ALL_RANDOM");
				applyTransMode(-1, EditorGlHelper.ApplyMode.SET_ALL_AUTO_VALUES, false, true);
			}
		}

		/**
		 * 全部应用当前FX类型
		 */
		private void applySelectAll() {
			if (autoType == EditorGlHelper.AutoValueType.FX_AUTO) {
				MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_FX_SOMEONE_SET_ALL");
				applyFxMode(-1, EditorGlHelper.ApplyMode.SET_ALL_SELECT_VALUES, false, true);
			} else if (autoType == EditorGlHelper.AutoValueType.TR_AUTO) {
				MobclickAgent.onEvent(appContext, "CLICK_EDITOR_SCREEN_TRANS_SOMEONE_SET_ALL");
				applyTransMode(-1, EditorGlHelper.ApplyMode.SET_ALL_SELECT_VALUES, false, true);
			}
		}

		/**
		 * 清空所有当前FX类型
		 */
		private void clearAll() {
			if (autoType == EditorGlHelper.AutoValueType.FX_AUTO) {
				applyFxMode(-1, EditorGlHelper.ApplyMode.SET_ALL_NULL, false, true);
			} else if (autoType == EditorGlHelper.AutoValueType.TR_AUTO) {
				applyTransMode(-1, EditorGlHelper.ApplyMode.SET_ALL_NULL, false, true);
			}
		}
	}

	/**
	 * 显示自动,打开auto转场，滤镜方案
	 * 
	 * @param autoType
	 *            EditorGlHelper.AutoValueType
	 * @param listener
	 *            AutoSelectClickListener
	 * @param stringId
	 *            int ,为"无"效果的名称时不显示当前值选项
	 */
	private void showAutoPopup(EditorGlHelper.AutoValueType autoType, final View.OnClickListener listener, int stringId) {
		// For the "none" name the "current value" row is hidden; otherwise its text is prefixed
		// with the quoted effect name. Each row runs the listener first, then dismisses the
		// dialog.
		View popupAutoSelect = LayoutInflater.from(this).inflate(R.layout.popup_auto_select, null);
		final Dialog d = new ScreenFitDialog(ConfigTransActivity.this, R.style.fade_dialog_style);
		d.setContentView(popupAutoSelect);

		TextView opera_current_values = (TextView) d.findViewById(R.id.opera_current_values);
		TextView opera_auto_values = (TextView) d.findViewById(R.id.opera_auto_values);
		TextView opera_all_clear = (TextView) d.findViewById(R.id.opera_all_clear);
		if (autoType == EditorGlHelper.AutoValueType.FX_AUTO) {
			opera_auto_values.setText(R.string.use_auto_fx_values);
			if (stringId == R.string.editor_fx_type_none) {
				opera_current_values.setVisibility(View.GONE);
			} else {
				opera_current_values.setText(new StringBuffer().append("\"").append(appContext.getResources().getString(stringId)).append("\":")
						.append(opera_current_values.getText()).toString());
			}
		} else if (autoType == EditorGlHelper.AutoValueType.TR_AUTO) {
			opera_auto_values.setText(R.string.use_auto_tr_values);
			if (stringId == R.string.editor_trans_type_none) {
				opera_current_values.setVisibility(View.GONE);
			} else {
				opera_current_values.setText(new StringBuffer().append("\"").append(appContext.getResources().getString(stringId)).append("\":")
						.append(opera_current_values.getText()).toString());
			}
		}
		opera_current_values.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(v);
				// The dialog is dismissed only while the activity is not finishing.
				if (appContext == null || isFinishing()) {
					return;
				}
				if (d != null && d.isShowing()) {
					d.dismiss();
				}
			}
		});

		opera_auto_values.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if (appContext == null || isFinishing()) {
					return;
				}
				if (d != null && d.isShowing()) {
					d.dismiss();
				}
			}
		});

		opera_all_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(v);
				if (appContext == null || isFinishing()) {
					return;
				}
				if (d != null && d.isShowing()) {
					d.dismiss();
				}
			}
		});

		d.show();

	}
}
