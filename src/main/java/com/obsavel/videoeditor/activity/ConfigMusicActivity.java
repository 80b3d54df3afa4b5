/*
 * Edits the background music of a project on a timeline while a GL preview plays it, then returns
 * the project to EditorActivity. The MediaDatabase arrives in the intent, its sound list is copied
 * for undo, and the render engine and MediaDataController are built only on the first window
 * focus. The engine reports back through PlaybackHandler messages, and each time update moves the
 * timeline cursor, the time label, the selected SoundEntity and the bound AudioClipService to the
 * render time. Timeline callbacks seek the engine and its video decoder, and message 43 pushes
 * changed sound settings into the preview. Music is picked in MusicActivityNew and comes back
 * through onActivityResult, sometimes via that activity's static fields.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.PopupWindowHelper;
import com.obsavel.videoeditor.tool.TimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ClipListCopier;
import com.obsavel.videoeditor.util.DialogUtils;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 配置背景音乐界面
 */
public class ConfigMusicActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, TimelineView.TimelineListener {

	private static final String TAG = "ConfigMusicActivity";


	/**
	 * Runs every render and activity message on the main looper, because it is created in
	 * initViews from onCreate. It drops all messages until rebuildGlView has created both the
	 * engine and the controller. The codes handled are 8 (load the database into the preview), 0
	 * (playback ended), 3 (render time tick), 25 (video prepared) and 43 (push sound data). Any
	 * other code falls through to the empty default.
	 */
	private class PlaybackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (renderEngine == null || previewController == null) {
				return;
			}
			switch (msg.what) {
			// Message 8 is sent once from rebuildGlView. onWindowFocusChanged sets
			// readyForPlayback right after rebuildGlView returns, so the flag is already true by
			// the time the queued message is handled.
			case 8:
				//刷新渲染预览视图，重新加载素材
				if(readyForPlayback){
					previewController.initData(mediaDatabase);
					previewController.resetData(true, 0);
					renderEngine.setPlayMode(1);
				}
				break;
			case 0:// 播放结束的消息回调
				// The engine is stopped and the preview button shown again so the user can restart
				// from the timeline.
				renderEngine.stop();
				previewButton.setVisibility(View.VISIBLE);
				break;
			case 3:// 渲染线程渲染时间回调
				
				Bundle data = msg.getData();	
				
				// Both times arrive in seconds and are converted to whole milliseconds for the
				// audio service, the label and the timeline.
				float curr_time = data.getFloat("cur_time");
				float total_time = data.getFloat("total_time");
				//转毫秒
				int curprocesstime = (int) (curr_time * 1000);
				int total_time_ms = (int) (total_time * 1000);
				//避免时间超出总时间
				if(curprocesstime == total_time_ms - 1)
				{
					curprocesstime = total_time_ms;
				}
				
				// The audio service is null until playAudio has bound it. Until then only the
				// picture follows the render time.
				if(audioService !=null)
				{
					audioService.updateTime(curprocesstime);
					audioService.syncPlayback(previewController,curprocesstime);		
				}			
				LogUtil.debug(TAG,"FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>"
						+ curr_time+"--->"+curprocesstime);
				seekText.setText(""
				+ SystemUtility.getTimeMinSecFormt(curprocesstime));
				// 播放过程更新时间轴
				if(curr_time == 0.0F )
				{
					if(!renderEngine.isPlaying()){
					pauseAudio();}
					timelineView.seekTo(0, false);
					//显示当前时间，单位可根据情况设置为分秒或秒
					seekText.setText(SystemUtility.getTimeMinSecFormt(0));	
					currentSound = timelineView.selectEntityAtCursor(true);
					updateSoundControls(currentSound);
					seekToClip(curr_time);
				}
				else if (renderEngine.isPlaying()) {
				
					timelineView.seekTo(curprocesstime, false);
					//显示当前时间，单位可根据情况设置为分秒或秒
					seekText.setText(""
							+ SystemUtility.getTimeMinSecFormt(curprocesstime));	
					currentSound = timelineView.selectEntityAtCursor(false);
					updateSoundControls(currentSound);
				}
			
				// The first tick after creation always selects under the cursor with the true
				// flag, whatever the branches above did.
				if(firstTimeUpdate) {
					firstTimeUpdate = false;
					
					currentSound = timelineView.selectEntityAtCursor(true);
					updateSoundControls(currentSound);
						
				}
				
				// The render time is mapped to a clip index to detect clip changes. lastClipIndex
				// starts at -1, so the first tick only records the index. Both indices are
				// bounds-checked against the clip list before use.
				int tmp_cur_clip_index = Integer
				.valueOf(previewController.getClipIndexByTime(curr_time));
				if(lastClipIndex != tmp_cur_clip_index){
					ArrayList<ClipInfo> m_clipList = previewController.getFxData().getClipList();
					if(lastClipIndex >= 0 && m_clipList.size() -1 >= lastClipIndex && tmp_cur_clip_index >= 0 && m_clipList.size() -1 >= tmp_cur_clip_index){
						ClipInfo cur_clip0 = m_clipList.get(lastClipIndex);
						ClipInfo cur_clip1 = m_clipList.get(tmp_cur_clip_index);
						// Leaving a video clip for an image clip stops the decoder and clears its
						// frame. Moving from one image to another only clears the frame. Every
						// other transition is left alone.
						if(cur_clip0.type == MediaType.Video && cur_clip1.type == MediaType.Image){
							renderEngine.stopVideo();
							renderEngine.requestClearVideo();
						}else if(cur_clip0.type == MediaType.Image && cur_clip1.type == MediaType.Image){
							renderEngine.requestClearVideo();
						}			
					}
					lastClipIndex = tmp_cur_clip_index;
				}			
					break;
			case 25: {// 视频预加载成功的消息回调
				// The prepared state read here is discarded. seekToClip aligns the decoder with
				// the engine's current render time.
				msg.getData().getBoolean("state");
				seekToClip(renderEngine.getRenderTime());
				break;
			}
			case 43: {// 保存音频设置并更新预览
				// isSaving is raised only around the synchronous updateSoundData call, so it
				// blocks only a re-entrant save made during that call.
				if(!isSaving && previewController != null){
					isSaving = true;
					previewController.updateSoundData(mediaDatabase);
					isSaving = false;
				}
				break;
			}
			default:
				break;
			}
		}
	}

	private FrameLayout previewFrame;
	private Button previewButton;
	private Button setAudioButton;// 设置原始音频(静音或不静音)
	private Button muteButton;//静音按钮

	/**
	 * Timeline length in milliseconds. It is set by the runnable posted in rebuildGlView and stays
	 * 0 until then, so seekToTimelineMs ignores seeks before that point.
	 */
	private int totalDuration;// 时间轴中总时间长度

	private TextView lengthText;// 显示总时长
	private LinearLayout volumeLayout;// 音量设置布局
	private TextView videoVolumeText;// 视频音量显示
	private TextView musicVolumeText;// 背景音乐音量显示
	private SeekBar volumeSeekBar;// 音量设置滑动条
	private TextView seekText;
	private TimelineView timelineView;
	private ImageButton addMusicButton;// 添加音乐按钮
	private ImageButton deleteMusicButton;// 删除音乐按钮
	private ImageButton cancelMusicButton;// 取消音乐按钮

	/**
	 * Static, so each onCreate overwrites it. screenWidth is also used as the preview frame's
	 * height, which makes the frame square.
	 */
	public static int screenWidth;// 屏幕宽度
	public static int screenHeight;// 屏幕高度

	/**
	 * Both come from the intent. They fall back to the measured size kept in the statics below
	 * from the last rebuildGlView in this process.
	 */
	public static int glWidth = 0;// 渲染视频时显示GLSurfaceView宽度
	public static int glHeight = 0;// 渲染视频时显示GLSurfaceView高度

	/**
	 * The measured render view size, or glWidth/glHeight if the view had no size yet. Both are
	 * sent back to EditorActivity on exit.
	 */
	private static int glViewWidth;// GLSurfaceView实际宽度
	private static int glViewHeight;// GLSurfaceView实际高度

	private RelativeLayout glViewLayout;// 渲染GLSurfacview布局
	private FrameLayout previewContainer;// 包含渲染GLSurfacview布局

	private RelativeLayout backLayout;
	private RelativeLayout nextLayout;
	private TextView titleText;

	/**
	 * Both are null until the first window focus runs rebuildGlView, which is why most methods
	 * check them first.
	 */
	private MediaDataController previewController;// 预览控制
	private VideoPlayerView renderEngine;// 预览引擎
	/**
	 * Receives engine callbacks and is also used to post delayed work. Everything posted to it
	 * runs in order on the main thread.
	 */
	private Handler playbackHandler;

	/**
	 * Forces the entity under the cursor to be selected on the first time tick after the preview
	 * starts.
	 */
	private boolean firstTimeUpdate = true;
	private MediaDatabase mediaDatabase;

	private Button durationButton;
	// 当前选中的音乐
	private SoundEntity currentSound;
	
	public static boolean musicEnabled = true;
	
	/** 打开当前界面传递过来的类型 **/
	private String loadType;

	/**
	 * Holds the last non-zero volume seen before a mute, and is restored on unmute. It starts at
	 * 0, so unmuting before any non-zero value was seen leaves the volumes at 0.
	 */
	private int savedMusicVolume = 0;
	
	/**
	 * Set in onServiceConnected and cleared on disconnect or in unbindAudioService. It is bound
	 * lazily by the first playAudio.
	 */
	private AudioClipService audioService = null;
	/**
	 * Clip index of the previous time tick, or -1 before the first tick.
	 */
	int lastClipIndex = -1;
	public boolean isSaving = false;
	
	private int popupDelay = 0;
	/**
	 * Set by onRestart, so the photo-movie tip in onResume shows only on the first resume and not
	 * after returning from another screen.
	 */
	private boolean restarted;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_conf_music);
		
		LogUtil.debug(TAG, "xxw onCreate===>");
		
		Intent intent = getIntent();
		// The database extra must be present, because it is dereferenced below without a check.
		mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
		loadType = intent.getStringExtra("load_type");
		glWidth = intent.getIntExtra("glWidthEditor", glViewWidth);
		glHeight = intent.getIntExtra("glHeightEditor", glViewHeight);
		renderTime = intent.getFloatExtra("editorRenderTime", 0.0F);
		clipIndex = intent.getIntExtra("editorClipIndex", 0);
		
		/** 备份一份声音列表，取消时恢复 **/
		originalSoundList = new ArrayList<SoundEntity>();
		if(mediaDatabase.getSoundList() != null){
			// The copy returned by ClipListCopier is kept so that finishWithResult(false) can put
			// the original music list back.
			originalSoundList.addAll(ClipListCopier.copy(mediaDatabase.getSoundList()));
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;// 屏幕宽度（像素）
		screenHeight = dm.heightPixels;// 屏幕高度（像素）
		
		initViews();
		
		popupDelay = getResources().getInteger(R.integer.popup_delay_time);
	}

	/**
	 * Looks up the views, wires every click through one ButtonClickListener and disables add,
	 * delete and volume controls. The runnable in rebuildGlView enables volume and delete.
	 * updateSoundControls enables add.
	 */
	private void initViews() {
		previewFrame = (FrameLayout) findViewById(R.id.conf_preview_container);
		previewButton = (Button) findViewById(R.id.conf_btn_preview);
		setAudioButton = (Button) findViewById(R.id.conf_set_audio);
		muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
		muteButton.setVisibility(View.INVISIBLE);
		lengthText = (TextView) findViewById(R.id.conf_text_length);
		volumeLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
		videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
		musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
		volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);
		seekText = (TextView) findViewById(R.id.conf_text_seek);
		timelineView = (TimelineView) findViewById(R.id.conf_timeline_view);
		addMusicButton = (ImageButton) findViewById(R.id.conf_add_music);
		deleteMusicButton = (ImageButton) findViewById(R.id.conf_del_music);
		cancelMusicButton = (ImageButton) findViewById(R.id.conf_cancel_music);

		// The preview frame is given the full width and a height equal to the screen width.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, screenWidth);
		previewFrame.setLayoutParams(mLayoutParams);

		glViewLayout = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
		previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

		ButtonClickListener buttonClickListener = new ButtonClickListener();

		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(buttonClickListener);
		//显示后退箭头
		View iv_back_arrow = findViewById(R.id.iv_back_arrow);
		iv_back_arrow.setVisibility(View.VISIBLE);
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		nextLayout.setOnClickListener(buttonClickListener);
		//显示完成勾号
		View iv_next_tick = findViewById(R.id.iv_next_tick);
		iv_next_tick.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getResources().getText(R.string.toolbox_multi_music));

		// Tapping the preview area only pauses a running preview. Starting playback goes through
		// the preview button.
		previewFrame.setOnClickListener(buttonClickListener);
		previewButton.setOnClickListener(buttonClickListener);
		addMusicButton.setOnClickListener(buttonClickListener);
		deleteMusicButton.setOnClickListener(buttonClickListener);
		cancelMusicButton.setOnClickListener(buttonClickListener);
		volumeSeekBar.setOnSeekBarChangeListener(this);
		muteButton.setOnClickListener(buttonClickListener);
		//禁用操作按钮
		addMusicButton.setEnabled(false);
		volumeSeekBar.setEnabled(false);
		deleteMusicButton.setEnabled(false);

		// Built with the no-argument Handler constructor, so it binds to this thread's looper: the
		// main thread, because initViews runs from onCreate.
		playbackHandler = new PlaybackHandler();
		timelineView.setOnTimelineListener(this);

		// 默认单位为分钟、秒
		seekText.setText(""
				+ SystemUtility.getTimeMinSecFormt(0));
		durationButton = (Button) findViewById(R.id.bt_duration_selection);
		durationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDurationSelection();
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		restarted = true;
	}

	boolean wasPlayingBeforePause = false;
	private SoundEntity pendingSound = null;
	
	@Override
	protected void onPause() {
		super.onPause();
		hasFocus = false;
		com.umeng.analytics.MobclickAgent.onPause(this);
		
		if (renderEngine != null && renderEngine.isPlaying()) {
			wasPlayingBeforePause = true;
			
			renderEngine.stopPlayback();
			renderEngine.pauseRender();
			pauseAudio();
		} else {
			wasPlayingBeforePause = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
		if (wasPlayingBeforePause) {
			wasPlayingBeforePause = false;

			// Playback and audio restart 800 ms after resume. renderEngine is non-null here
			// because it was playing at pause time.
			playbackHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					renderEngine.startPlayback();
					playAudio();
					previewButton.setVisibility(View.GONE);
				}
			}, 800);
		}
		
		// The default music tip appears only on a first resume, for the "image" load type, and
		// when the stored preference allows it. It waits popupDelay and shows only if the window
		// still has focus.
		if (!restarted && "image".equals(loadType)){
			if(VideoEditorPrefs.shouldShowMusicDefaultAddTip(this)) {
				timelineView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && hasFocus){
							PopupWindowHelper.showCenterTips(
									ConfigMusicActivity.this, timelineView,
									R.string.default_music_tip_photomovie, 0, 10, 0);
						}
					}
				}, popupDelay);
			}
		}

		if (renderEngine != null) {
			// Undoes the background pause that onStop sets.
			renderEngine.setBackgroundPaused(false);
		}
	}

	/**
	 * When no service is bound yet, this only starts binding. onServiceConnected then starts
	 * playback, so the first call plays after the bind completes.
	 */
	private synchronized void playAudio(){
		if(audioService != null)
			audioService.play();
		else{
			bindAudioService();
		}
	}
	
	/**
	 * Does nothing while the service is unbound.
	 */
	private synchronized void pauseAudio(){
		if(audioService != null)
			audioService.pause();
	}
	
	//根据传入的时间定位跳转片段（见视频预加载成功的消息回调）
	private void seekToClip(float currentTime)
	{
		if(renderEngine == null || previewController == null)
			return;
		int tmp_cur_clip_index = previewController.getClipIndexByTime(currentTime);
		ArrayList<ClipInfo> m_clipList = previewController.getFxData()
				.getClipList();
		// seek到当前片段开始的请求视频预加载指定时间处
		ClipInfo mVisualClip;
		if (m_clipList != null) {
			LogUtil.debug("ClearVideoPath",
					"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
							+ tmp_cur_clip_index);
			mVisualClip = m_clipList.get(tmp_cur_clip_index);
			if (mVisualClip.type != MediaType.Image) {
				final float seek_clip_time = renderEngine.getRenderTime()
						- mVisualClip.gVideoClipStartTime
						+ mVisualClip.trimStartTime;
				LogUtil.debug(TAG,"prepared===" + 
						renderEngine.getRenderTime()+"==="+
						mVisualClip.gVideoClipStartTime+"==="+
						mVisualClip.trimStartTime);
				// Offsets of 0.1 s or less skip the seek. playVideo is still requested for any
				// non-image clip, and both runnables run in posting order after the current
				// message.
				if (seek_clip_time > 0.1) {
					 
					playbackHandler.postDelayed(
							new Runnable() {
								@Override
								public void run() {
									LogUtil.debug("Seek",
											"seekVideo"
													+ " EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
									renderEngine.seekVideo((int) (seek_clip_time* 1000) +10);
								}
							}, 0);
				}

				playbackHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(renderEngine != null)
							renderEngine.playVideo();
					}
				}, 0);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress is the video share of the mix, and the music share is the rest. For example,
		// progress 30 shows video 30% and music 70%, and sets the service volume to 0.7 on both
		// channels.
		int video_volume = progress;
		int music_volume = 100 - video_volume;

		// setProgress(99) fires this listener again with 99, and that second call updates the
		// labels and volumes, so the stored value never reaches 100.
		if(progress == 100)
		{
			//进度不允许达到100
			volumeSeekBar.setProgress(progress-1);
		}	
		else{
			
			videoVolumeText.setText(video_volume + "%");
			musicVolumeText.setText(music_volume + "%");

			//当前为非自动保存属性时，同步音量到所有音频
			if(!FxConfig.autoSave){
				ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();
				if(soundList != null){
					int c = soundList.size();
					for(int i = 0; i < c; i++){
						SoundEntity soundEntity = soundList.get(i);
						if(soundEntity != null)
							soundEntity.musicset_video = progress;	
					}
				}
				soundList = mediaDatabase.getVoiceList();
				if(soundList != null){
					int c = soundList.size();
					for(int i = 0; i < c; i++){
						SoundEntity soundEntity = soundList.get(i);
						if(soundEntity != null)
							soundEntity.musicset_video = progress;
					}
				}
			}else{
				if(currentSound != null)
					currentSound.musicset_video = progress;
			}
			if(audioService != null)
			audioService.setVolume((float) music_volume / 100, (float) music_volume / 100);
			
			if(progress == 0){
				ToastUtil.show(R.string.video_mute_tip);				
			}
			
			//调节音量后，更新预览效果
			Message msg = new Message();
			msg.what = 43;
			playbackHandler.sendMessage(msg);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Handles seek when user moves progress indicator.
	 * 
	 * @param timeMillis
	 *            where to move progress.
	 */
	@Override
	public void onSeek(int timeMillis) {
		// The timeline position is turned into milliseconds before use. Seek-moving mode is
		// switched on here and switched off 200 ms after the drag ends in onTimelineDragged.
		// seekToTimelineMs ignores the request while playing.
		timeMillis = timelineView.timelineToMsec((float) timeMillis);
		LogUtil.debug(TAG,"================>"+timeMillis);
		seekText.setText(""
				+ SystemUtility.getTimeMinSecFormt(timeMillis));
		if(renderEngine !=null)
		{
			renderEngine.setSeekMoving(true);
		}
		seekToTimelineMs(timeMillis);
	}

	@Override
	public void onTimelineDragged(boolean controlChanged, float startTime) {
		// Refreshes the controls for whatever entity the timeline now reports as current.
		updateSoundControls(timelineView.getCurSoundEntity());
		
		playbackHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				renderEngine.setSeekMoving(false);
			}
		}, 200);
	}

	@Override
	public void onTimelineUpdated(TimelineView timelineView) {
		// Any timeline edit stops a running preview and its audio. The duration button is hidden
		// until a trim or a selection shows it again.
		if(renderEngine != null){
			if (renderEngine.isPlaying()) {
				renderEngine.stopPlayback();
				if (audioService != null)
					audioService.pause();
				previewButton.setVisibility(View.VISIBLE);
			}
			
			durationButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSoundEntityMoved(int touchEdge,
			SoundEntity changedEntity) {
		// touchEdge 0 is the start edge, and any other value is the end edge. Entity times are in
		// ms, so a start of 3500 becomes 3.5 s for seekToTime.
		float newGTime = 0;
		if (touchEdge == 0) {
			newGTime = changedEntity.gVideoStartTime / 1000.0f;
		} else {
			newGTime = changedEntity.gVideoEndTime / 1000.0f;
		}

		seekText.setText(SystemUtility.getTimeMinSecFormt((int) (newGTime * 1000)));
		seekToTime(newGTime);
	}

	@Override
	public void onSoundEntityTrimmed(int touchEdge,
			SoundEntity changedEntity) {
		if(renderEngine ==null)
		{
			return;
		}
		float newGTime = 0;
		if (touchEdge == 0) {
			newGTime = changedEntity.gVideoStartTime / 1000.0f;
			// This local shadows the field of the same name. It holds the clip index returned by
			// seekToTime, and the field is not changed.
			int lastClipIndex = seekToTime(newGTime);
			ClipInfo fromClip = previewController.getMediaClip(lastClipIndex);
			if(fromClip != null && fromClip.type == MediaType.Video){
				if(mediaDatabase.getSoundList().indexOf(changedEntity) == 0){						
					int curPlayingTime = MediaPin.getVideoPosition();
					LogUtil.debug("Music","ConfigMusicActivity onTouchThumbUp curPlayingTime:"+ curPlayingTime+ " render_time:" + renderEngine.getRenderTime()*1000);
					// The clip offset in seconds is scaled to ms before the cast, then the
					// playing time in ms is added.
					int render_time = (int) ((fromClip.gVideoClipStartTime - fromClip.trimStartTime)*1000) + curPlayingTime;				
					LogUtil.debug("Music","ConfigMusicActivity onTouchThumbUp render_time:"+ render_time);
					// The snapped start is kept at least 500 ms before the entity's end, and
					// values of 20 ms or less snap to 0.
					if(render_time >= changedEntity.gVideoEndTime){
						render_time = changedEntity.gVideoEndTime - 500;
					}
					if(render_time <= 20){
						render_time = 0;
					}
					renderEngine.seekTo(render_time / 1000.0f);
					changedEntity.gVideoStartTime = render_time;
					seekToTime(render_time / 1000.0f);
				}
			}
			// Re-read because the branch above may have changed the start time.
			newGTime = changedEntity.gVideoStartTime / 1000.0f;
		} else {
			newGTime = changedEntity.gVideoEndTime / 1000.0f;
			seekToTime(newGTime);
		}
		
		durationButton.setVisibility(View.VISIBLE);

		// Leaves the cursor and label on the edited edge.
		timelineView.setTimelineByMsec((int) (newGTime * 1000));
		seekText.setText(SystemUtility.getTimeMinSecFormt((int) (newGTime * 1000)));
	}

	@Override
	public void onSoundEntitySelected(SoundEntity selectedEntity) {
		updateSoundControls(selectedEntity);
	}

	// 前端跳转到指定时间点
	private void seekToTimelineMs(int gstart_time) 
	{
		if (renderEngine == null || previewController == null ||renderEngine.isPlaying()) 
		{
			return;
		}
		if(totalDuration == 0)
		{
			return;
		}
		// A request for exactly the total is pulled back 1 ms, for example 12000 becomes 11.999 s,
		// so it falls before the end of the timeline.
		if (gstart_time == totalDuration) {
			gstart_time = gstart_time - 1;
		}
		float seek_edit_time = gstart_time / 1000.0f;
		//跳转时间	
		renderEngine.seekTo(seek_edit_time);

		// 如果之前有裁剪请求，立刻取消
		if (renderEngine.getPlayMode() != -1) {
			renderEngine.setPlayMode(-1);
		}
		ArrayList<ClipInfo> m_clipArray = previewController.getFxData()
				.getClipList();

		if (m_clipArray != null) 
		{
			int tmp_cur_clip_index = previewController.getClipIndexByTime(seek_edit_time);
			ClipInfo mVisualClip;
			mVisualClip = m_clipArray.get(tmp_cur_clip_index);
			if (mVisualClip.type == MediaType.Video) {
				// seek到当前片段开始的请求视频预加载指定时间处
				final float seek_clip_time = seek_edit_time
						- mVisualClip.gVideoClipStartTime
						+ mVisualClip.trimStartTime;
				if (seek_clip_time >= 0f) {
					int render_time = (int) (seek_clip_time * 1000);					
					renderEngine.seekVideo(render_time);
				}
			}
		}

	}

	/**
	 * Seeks the render engine to the given time and returns the index of the
	 * clip at that time.
	 * 
	 * @param timeSec
	 *            to where RenderEngine seeks.
	 */
	private int seekToTime(float timeSec) 
	{
		if (renderEngine == null)
		{
			return 0;
		}
		//跳转时间
		renderEngine.seekTo(timeSec);
		int clipNo = previewController.getClipIndexByTime(timeSec);
		
		//视频片段需从裁剪起点开始计算
		MediaClip moveClip = mediaDatabase.getClip(clipNo);
		if(moveClip != null && moveClip.mediaType == VideoEditData.VIDEO_TYPE)
		{
			float gStartTime = previewController.getClipStartTime(clipNo);
			int render_time = moveClip.getTrimStartTime() + (int)((timeSec - gStartTime) * 1000);
			renderEngine.seekVideo(render_time);
		}
		return clipNo;
	}

	/**
	 * Needs a built preview, a selected sound and a stopped engine. The dialog gets the total
	 * length and the current time in ms, plus the entity's current range, and reports the chosen
	 * range back as an int[]{start, end} tag on the clicked view.
	 */
	private void showDurationSelection() {
		if (renderEngine == null || previewController == null) 
		{
			return;
		}
		if (currentSound == null) 
		{
			return;
		}
		// 播放状态下不允许操作
		if (renderEngine.isPlaying()) 
		{
			ToastUtil.show(R.string.voice_info1);
			return;
		}
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] range = (int[]) v.getTag();
				// 起止时间都有变化
				if (range[1] != currentSound.gVideoEndTime
						&& range[0] != currentSound.gVideoStartTime) {
					currentSound.gVideoEndTime = range[1];
					currentSound.gVideoStartTime = range[0];
					// 更新配置片段时间轴
					timelineView.seekTo(currentSound.gVideoStartTime,
							true);
				} else if (range[1] != currentSound.gVideoEndTime) {
					currentSound.gVideoEndTime = range[1];
					timelineView.seekTo(currentSound.gVideoEndTime,
							true);
				} else if (range[0] != currentSound.gVideoStartTime) {
					currentSound.gVideoStartTime = range[0];
					timelineView.seekTo(currentSound.gVideoStartTime,
							true);
				}
			}
		};
		int curTime = (int)(renderEngine.getRenderTime() * 1000);
		DialogUtils.showDurationInputDialog(this, listener, null, (int) (previewController.getFxData()
				.getTotalDuration() * 1000), curTime,
				currentSound.gVideoStartTime,
				currentSound.gVideoEndTime);
	}

	/**
	 * Clicks on back and next go through here even before the preview exists. The other actions
	 * need a render engine.
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.conf_preview_container:
				if (renderEngine != null) {
					if (renderEngine.isPlaying()) {
						setPreviewState(true);
					}
				}
				break;
			case R.id.conf_btn_preview:
				// Always queues message 43. It also starts playback when stopped, so a tap while
				// playing only pushes the sound data.
				if (renderEngine != null) {
					Message msg = new Message();
					msg.what = 43;
					playbackHandler.sendMessage(msg);
					
					if (!renderEngine.isPlaying()) {
						setPreviewState(false);
					} 
				}
				break;
			case R.id.bt_video_sound_mute:
				if(renderEngine != null){
					// The button is locked for 1000 ms against repeated taps. Playback is paused
					// and the preview rewound to 0 before the volumes change.
					muteButton.setEnabled(false);
					muteButton.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							muteButton.setEnabled(true);
						}
					}, 1000);
	                if (renderEngine.isPlaying()) {
	                    setPreviewState(true);
	                }
	               
	                renderEngine.seekTo(0);
	                renderEngine.requestClearVideo();
					ArrayList<SoundEntity> soundList = mediaDatabase.getSoundList();				
					if (soundList != null && soundList.size() >0)
					{
						// The first music entry's volume, or the first voice entry's when there are
						// voices, is remembered when non-zero so unmuting can restore both lists.
						int currentVolume = soundList.get(0).musicset_video;
						if(currentVolume !=0 )
							savedMusicVolume = currentVolume;
					
						for (int i = 0; i < soundList.size(); i++)
						{
							SoundEntity soundEntity = soundList.get(i);
							// The selected state means muted. Unselected sets every volume to 0,
							// and selected restores savedMusicVolume; the toggle at the end flips
							// the state.
							if(!muteButton.isSelected()){
								soundEntity.musicset_video = 0;
							}else
							{
								soundEntity.musicset_video = savedMusicVolume;
							}
	
						}
					}
				
					List<SoundEntity> recordList = mediaDatabase.getVoiceList();
					if (recordList != null && recordList.size() >0)
					{
		
						int currentVolume = recordList.get(0).musicset_video;
						if(currentVolume !=0 )
							savedMusicVolume = currentVolume;
				
						for (int i = 0; i < recordList.size(); i++)
						{
							SoundEntity soundEntity = recordList.get(i);
							if(!muteButton.isSelected()){
								soundEntity.musicset_video = 0;
							}
							else
							{
								soundEntity.musicset_video = savedMusicVolume;
							}
						}
					
					}
					muteButton.setSelected(!muteButton.isSelected());	
					// Pushes the changed volumes into the preview on a background thread.
					new AsyncTask<Void, Integer, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							previewController.updateSoundData(mediaDatabase);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							
						}
					}.execute();
				}
				break;
			case R.id.conf_del_music:
				if (renderEngine != null) {
					// 播放状态下不允许操作
					if (renderEngine.isPlaying()) {
						ToastUtil.show(R.string.voice_info1);
						return;
					}
					// Removes the selected entity and selects whatever now lies under the cursor.
					timelineView.removeSoundEntity(currentSound);
					currentSound = timelineView.selectEntityAtCursor( false);
					updateSoundControls(currentSound);
					boolean thumbListEmpty = false;
					if(mediaDatabase.getVoiceList() != null){
						if (mediaDatabase.getVoiceList().size() == 0
								&& mediaDatabase.getSoundList().size() == 0) {
							thumbListEmpty = true;
						}
					}else{
						if (mediaDatabase.getSoundList().size() == 0) {
							thumbListEmpty = true;
						}
					}
					
					// Message 43 is sent here only when no music or voice entries remain, so the
					// preview drops all sound.
					if(thumbListEmpty){
						Message msg = new Message();
						msg.what = 43;
						playbackHandler.sendMessage(msg);
					}
						
				}
				break;
			case R.id.conf_add_music:
				if (renderEngine != null) {
					// 播放状态下不允许操作
					if (renderEngine.isPlaying()) {
						ToastUtil.show(R.string.voice_info1);
						return;
					}
					// Refused with a toast when the database reports no free music space from the
					// cursor for the timeline's length.
					if (!mediaDatabase.requestMusicSpace(
							timelineView.getMsecForTimeline(),
							timelineView.getDurationMsec())) {
						ToastUtil.show(R.string.timeline_not_space);
						return;
					}
					// The picker gets the current music list plus the render time and clip index.
					// They can come back through its static fields and are restored into
					// renderTime and clipIndex.
					Intent intent = new Intent(ConfigMusicActivity.this,
							MusicActivityNew.class);
					intent.putExtra("REQUEST_CODE", 1);
					intent.putExtra("RESULT_CODE", 1);
					if (mediaDatabase.getSoundList() != null)
					{
						Bundle bundle = new Bundle();
						bundle.putSerializable("soundList",
								mediaDatabase.getSoundList());
						intent.putExtras(bundle);
					}
					
					if (previewController != null ) {
						float nowTime = renderEngine.getRenderTime();
						LogUtil.debug(TAG, "xxw conf_add_music===>"+nowTime);
						intent.putExtra("editorRenderTime",
								nowTime);
						intent.putExtra("editorClipIndex", previewController.getClipIndexByTime(nowTime));
					}				

					startActivityForResult(intent, 1);
				}
				break;
			case R.id.rl_back:
				finishWithResult(false);
				break;
			case R.id.rl_next:
				finishWithResult(true);
				break;
			default:
				break;
			}
		}
	}
	
	
	//back键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {	
		LogUtil.debug(TAG, "xxw onSaveInstanceState===>");
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		LogUtil.debug(TAG, "xxw onActivityResult>> "+"resultCode:"+resultCode);
		
		switch (resultCode) {
		case 0:
		case 2:
			pendingSound = null;
			
			if(resultCode == 0 && data == null &&
					MusicActivityNew.selectedSound != null){
				pendingSound = MusicActivityNew.selectedSound;
				clipIndex = MusicActivityNew.editorClipIndex;
				renderTime = MusicActivityNew.editorRenderTime;
				
				if(mediaDatabase != null)
					mediaDatabase.setSoundList(MusicActivityNew.soundList);
			}else if (data != null) {
				pendingSound = (SoundEntity)data.getSerializableExtra("item");	
			}

			MusicActivityNew.selectedSound = null;
			MusicActivityNew.soundList = null;
			if (pendingSound != null) {					
				// Without a preview the sound stays in pendingSound, and onWindowFocusChanged adds
				// it 800 ms after the preview is rebuilt.
				if(previewController != null && renderEngine != null){
					addSoundEntity(pendingSound);					
					pendingSound = null;
				}
				
				Message msg = new Message();
				msg.what = 43;
				playbackHandler.sendMessage(msg);
			}

			break;
		// Result 12 either clears every music entry from the timeline, when cancelMusic is set, or
		// adds the returned item.
		case 12:
			if (data != null) {
				boolean cancelMusic = data.getBooleanExtra("cancelMusic", false);
				if(cancelMusic){
					timelineView.clearSoundList();
				}else{
					pendingSound = (SoundEntity)data.getSerializableExtra("item");	
					if (pendingSound != null) {					
						if(previewController != null && renderEngine != null){
							addSoundEntity(pendingSound);
							pendingSound = null;
						}
						Message msg = new Message();
						msg.what = 43;
						playbackHandler.sendMessage(msg);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing until the preview exists. The cursor is placed at the render time, and the
	 * timeline decides whether the entity fits starting in the current clip. On success, the
	 * label, the audio service list and the selection follow the new entity. On failure, a toast
	 * is shown and an analytics event logs the duration, the cursor and every entity's range.
	 */
	public void addSoundEntity(SoundEntity changedEntity) {
		if(changedEntity == null || mediaDatabase == null || previewController == null
				 || renderEngine == null)
			return;
		
		// The timeline may not have the database yet when a result arrives before rebuildGlView's
		// posted runnable has run.
		if (timelineView.getMediaDatabase() == null) {
			timelineView.setMediaDatabase(mediaDatabase);
		}

		int curClipIndex = previewController.getClipIndexByTime(renderEngine.getRenderTime());
		
		timelineView.setTimelineByMsec((int) (renderEngine.getRenderTime() * 1000));
		ClipInfo fromClip = previewController.getMediaClip(curClipIndex);
		
		if(timelineView.addSoundEntity(changedEntity, fromClip)){
			seekText.setText(SystemUtility.getTimeMinSecFormt(changedEntity.gVideoStartTime));
			
			if (audioService != null)
				audioService.setSoundList(mediaDatabase.getSoundList());
			
			currentSound = timelineView.selectEntityAtCursor(true);
			updateSoundControls(currentSound);
			//第一次添加音频提示长按修剪，弹提示框
			if (VideoEditorPrefs.shouldShowMusicDragAxisTip(this)) {
				timelineView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && hasFocus)
							PopupWindowHelper.showCenterTips(
									ConfigMusicActivity.this, timelineView,
									R.string.popup_tap_clip_tips, 0, 10, 0);
					}
				}, popupDelay);
			}
		}else{
			ToastUtil.show(R.string.timeline_not_space);
			String info = "dura="+totalDuration+" - cur="+timelineView.getMsecForTimeline()+"{";

			for (int i = 0; i < mediaDatabase.getSoundList().size(); i++) 
			{
				SoundEntity itemSoundEntity = mediaDatabase.getSoundList().get(i);
				info += "g0=" +  itemSoundEntity.gVideoStartTime+"-g1="+itemSoundEntity.gVideoEndTime+" | ";
			}
			info +="}";
			System.out.println("===="+info);
			
			com.umeng.analytics.MobclickAgent.onEvent(this, "CONFIG_MUSIC_NO_SPACE_NEW", info);
		}
	}
	
	private ArrayList<SoundEntity> originalSoundList;//原背景音乐列表
	
	/**
	 * Saving calls upCameraClipAudio, and cancelling restores the backup list. Either way, the
	 * engine and audio service are stopped, the GL view is removed and the database goes back to
	 * EditorActivity with result 6.
	 */
	private void finishWithResult(boolean isSave){
		if(isSave){
			mediaDatabase.upCameraClipAudio();
		}else{
			//放弃修改，恢复备份列表
			mediaDatabase.setSoundList(originalSoundList);
		}
		if(renderEngine != null){
			renderEngine.stopVideo();
		    renderEngine.stop();
		}

		glViewLayout.removeAllViews();
		unbindAudioService();
		Intent intent = new Intent(ConfigMusicActivity.this,
				EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
        
        intent.putExtra("isConfigTextEditor", true);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        
		// Sends back the measured render view size taken in rebuildGlView.
		intent.putExtra("glWidthConfig", glViewWidth);
		intent.putExtra("glHeightConfig", glViewHeight);
		setResult(6, intent);

		finish();
		
	}

	
	/**
	 * true pauses audio and video, shows the preview button and reselects under the cursor. false
	 * hides the buttons, clears the timeline selection and starts audio, then video, and cancels
	 * any pending play mode.
	 */
	private void setPreviewState(final boolean isPreview) {
		if (isPreview) 
		{
			pauseAudio();	
			renderEngine.stopPlayback();
			previewButton.setVisibility(View.VISIBLE);			
			currentSound = timelineView.selectEntityAtCursor(true);
			updateSoundControls(currentSound);
		} else 
		{
			previewButton.setVisibility(View.GONE);
			durationButton.setVisibility(View.GONE);
			timelineView.clearSelection();
			// The first call only binds the service. Audio starts when onServiceConnected runs.
			playAudio();	
			renderEngine.startPlayback();
			
			if(renderEngine.getPlayMode()!=-1)
			{
				//之前有裁剪请求，立刻取消
				renderEngine.setPlayMode(-1);
			}			
		}
	}
	
	// 页面销毁
	@Override
	public void onDestroy() { 
		super.onDestroy();
		
	}
	
	/**
	 * Once connected, the service gets the current music list and starts playing immediately,
	 * which completes the first playAudio.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
			LogUtil.debug("ConfigMusicActivity", "onServiceDisconnected=============断开绑定============");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.debug("ConfigMusicActivity", "onServiceConnected =============绑定成功============");
			audioService = ((AudioClipService.AudioBinder) service).getService();

			if (audioService != null) {
				audioService.setSoundList(mediaDatabase.getSoundList());
				LogUtil.debug("ConfigMusicActivity", "onServiceConnected====>"+timelineView.getMsecForTimeline());
				audioService.play();
			}
		}
	};
	
	private void bindAudioService(){
		if(audioService == null){
			// BIND_AUTO_CREATE creates the service if it is not running. A second call while bound
			// does nothing.
			bindService(new Intent(ConfigMusicActivity.this, AudioClipService.class), audioConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void unbindAudioService(){
		// The reference is cleared before unbinding. Any exception from stop or unbind is printed
		// and ignored.
		if(audioService != null){
			try{
				audioService.stop();
				audioService = null;
				unbindService(audioConnection);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the entity as the selection. With an entity, the volume panel shows its split, for
	 * example musicset_video 40 gives video 40% and music 60%. Without one, only the add button
	 * shows. The add button disabled in initViews is enabled on the first call.
	 */
	private void updateSoundControls(SoundEntity entity){
		currentSound = entity;
		
		if(entity != null){
			addMusicButton.setVisibility(View.GONE);
			deleteMusicButton.setVisibility(View.VISIBLE);		
			volumeLayout.setVisibility(View.VISIBLE);
			// If the value differs from the bar's position, setProgress calls onProgressChanged.
			// That writes the value back to the entities and queues message 43.
			volumeSeekBar.setProgress(entity.musicset_video);
			videoVolumeText.setText(entity.musicset_video + "%");
			musicVolumeText.setText((100 - entity.musicset_video) + "%");
			
			durationButton.setVisibility(View.VISIBLE);		
		}else{
			addMusicButton.setVisibility(View.VISIBLE);
			deleteMusicButton.setVisibility(View.GONE);
			volumeLayout.setVisibility(View.GONE);
			durationButton.setVisibility(View.GONE);
		}
		if(!addMusicButton.isEnabled())
			addMusicButton.setEnabled(true);
	}
	
	/**
	 * Any previous engine is dropped, and a new VideoPlayerView and MediaDataController are built
	 * at glWidth x glHeight. The engine starts at renderTime limited to the clip range clipIndex
	 * to clipIndex+1. Message 8 then loads the database into the preview.
	 */
	private void rebuildGlView() {
		if (renderEngine != null) {
			glViewLayout.removeView(renderEngine.getView());
			renderEngine.stop();
			renderEngine = null;
		}
		
		EditorGlHelper.reset();
		
		previewController = null;
		renderEngine = new VideoPlayerView(this, playbackHandler);

		RelativeLayout.LayoutParams glViewParams = new RelativeLayout.LayoutParams(
				glWidth, glHeight);
		renderEngine.getView().setLayoutParams(glViewParams);
		EditorGlHelper.setGlSize(glWidth, glHeight);
		renderEngine.getView().setVisibility(View.VISIBLE);

		glViewLayout.removeAllViews();
		glViewLayout.addView(renderEngine.getView());

		FrameLayout.LayoutParams previewParams = new FrameLayout.LayoutParams(
				glWidth, glHeight, Gravity.CENTER);
		previewContainer.setLayoutParams(previewParams);
		LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + glWidth
				+ " height:" + glHeight);

		// A view that has not been laid out yet reports 0, so the requested size is used instead.
		glViewWidth = renderEngine.getView().getWidth() == 0 ? glWidth
				: renderEngine.getView().getWidth();
		glViewHeight = renderEngine.getView().getHeight() == 0 ? glHeight
				: renderEngine.getView().getHeight();

		if (previewController == null) {					
			renderEngine.seekTo(renderTime);
			renderEngine.setClipRange(clipIndex,
					clipIndex + 1);

			previewController = new MediaDataController(this,
					renderEngine, playbackHandler);
			Message msg = new Message();
			msg.what = 8;
			playbackHandler.sendMessage(msg);
			// Queued behind message 8, so it runs after initData has loaded the preview. It stores
			// the total in ms, gives the timeline the database and length, fills the length label
			// and enables the volume and delete controls.
			playbackHandler
					.post(new Runnable() {
						@Override
						public void run() {
							if (previewController.getFxData() != null) {								
								float totalDuration = previewController
										.getFxData().getTotalDuration();
								LogUtil.debug(TAG, "视频片段的总时间："
										+ totalDuration);
								//配置片段详情显示条设置导入的素材信息
								ConfigMusicActivity.this.totalDuration = (int)(totalDuration * 1000);
								timelineView.setMediaDatabaseWithDuration(
										mediaDatabase,
										ConfigMusicActivity.this.totalDuration);
								//显示总时长
								lengthText
										.setText(""
												+ SystemUtility
														.getTimeMinSecFormt((int) (totalDuration * 1000)));
								LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
										"changeGlViewSizeDynamic--->"
												+ totalDuration);
							}
							
							volumeSeekBar.setEnabled(true);
							deleteMusicButton.setEnabled(true);
						}
					});					
		}

	}

	/**
	 * Start position handed over by EditorActivity. onActivityResult may replace it with the
	 * values MusicActivityNew left in its static fields.
	 */
	private float renderTime = 0;
	private int clipIndex = 0;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Any focus change, gained or lost, sets hasFocus here. Only onPause clears it.
		this.hasFocus = true;
		// The first focus builds the preview exactly once. readyForPlayback is set before the
		// queued message 8 is handled. The posted runnable then aligns the decoder, cursor, label
		// and selection with renderTime.
		if(firstFocusPending){
			firstFocusPending = false;
			rebuildGlView();
			readyForPlayback = true;
			playbackHandler.post(new Runnable() {
				@Override
				public void run() {
					MediaClip clip = mediaDatabase.getClip(clipIndex);
	            	if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
	    				float gStartTime = previewController.getClipStartTime(clipIndex);
	    				// For example, a video clip starting at 4.0 s with a 1000 ms trim start
	    				// and renderTime 6.5 s gives 1000 + 2500 = 3500 ms.
	    				int render_time = clip.getTrimStartTime() + (int)((renderTime - gStartTime) * 1000);
	    				renderEngine.seekVideo(render_time);
	    			}	
	            	
	            	//前端控件设置当前显示时间
	        		timelineView.seekTo((int)(renderTime * 1000), false);
	    			//显示当前时间，单位可根据情况设置为分秒或秒
	    			seekText.setText(""+SystemUtility.getTimeMinSecFormt((int)(renderTime * 1000)));	
	    			currentSound = timelineView.selectEntityAtCursor(false);
	    			updateSoundControls(currentSound);
	            	
	            	// A sound that came back before the preview existed is added 800 ms later,
	            	// after the preview has had time to load.
	            	if (pendingSound != null) {	
	        			playbackHandler.postDelayed(
	    						new Runnable() {
	    							@Override
	    							public void run() 
	    							{
	    								addSoundEntity(pendingSound);
	    								pendingSound = null;
	    							}
	    						}, 800);
	     			}
				}
			});
		}
	}

	/**
	 * Starts true and is cleared by the first onWindowFocusChanged, so rebuildGlView runs once per
	 * activity instance.
	 */
	boolean firstFocusPending = true;
	private boolean pendingAction = false;
	
	/** 同步素材之后再启动render **/
	private boolean readyForPlayback = false;
	/**
	 * Read by the delayed tip runnables, which skip their popups while it is false.
	 */
	private boolean hasFocus = false;
	
	@Override
	public void onStop()
	{
		super.onStop();
		LogUtil.debug(TAG, "ConfigMusicActivity stopped");
		if (renderEngine != null) {
			renderEngine.setBackgroundPaused(true);
			//清除已渲染的surface
			if (true == FxConfig.exportHd && renderEngine.getView() != null) {
				HLRenderThread.clearRenderedSurface();
			} 
		}
	}
	int tempIndex = 0;
	int tempCount = 0;
	int tempOffset = 0;
	int tempLength = 0;
	float tempTime = 0;
	private float tempRatio = 0f;
	int selectedIndex = -1;
}
