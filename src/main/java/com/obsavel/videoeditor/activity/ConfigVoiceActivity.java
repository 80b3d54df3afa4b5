/*
 * Lets the user record voice-overs and add picked audio files on a timeline that stays in sync
 * with a video preview of the project. The MediaDatabase from the intent feeds a VideoPlayerView,
 * which rebuildGlView creates on first window focus, and a MediaDataController that turns the
 * project into clip data. Player and recording events reach PreviewHandler as messages, and that
 * handler moves VoiceTimelineView, refreshes the buttons and pushes the voice list to a bound
 * VoiceClipService that plays the voices. Holding the record button starts RecordUtil and a ticker
 * thread that grows the new timeline entry every 100 ms until release or the video's end. Leaving
 * returns the database to EditorActivity, with the original voice list put back unless the user
 * confirmed.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.PopupWindowHelper;
import com.obsavel.videoeditor.tool.RecordUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VoiceTimelineView;
import com.obsavel.videoeditor.util.ClipListCopier;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.fxlib.FxConfig;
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
 * Screen for voice editing that listens to the volume SeekBar and to VoiceTimelineView events; it
 * must not do any player work before onWindowFocusChanged has built the preview.
 */
public class ConfigVoiceActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener, VoiceTimelineView.TimelineListener {
	private final String tag = "ConfigVoiceActivity";
	/**
	 * Display size, read in onCreate; screenWidth also sets the preview container's height, so the
	 * preview area is a square as wide as the screen.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Size requested for the GL preview, taken from the launching intent, or from the last used
	 * size if the intent gives none.
	 */
	public static int glWidth = 0;
	public static int glHeight = 0;
	/*** GL窗口宽*/
	private static int lastGlWidth = 0;
	/*** GL窗口高*/
	private static int lastGlHeight = 0;

	private RelativeLayout backLayout;
	private RelativeLayout nextLayout;

	private FrameLayout previewContainer;
	private Button previewButton;
	private FrameLayout previewFrame;
	private Button muteButton;
	private Button setAudioButton;
	private TextView lengthText;
	private TextView seekTimeText;
	private VoiceTimelineView timelineView;
	private ImageButton addMusicButton;
	private ImageButton deleteMusicButton;
	private Button addAudioButton;
	private RelativeLayout glViewContainer;

	private Button durationSelectButton;
	private TextView titleText;

	private LinearLayout volumeSeekLayout;
	private TextView videoVolumeText;
	private TextView musicVolumeLabel;
	private TextView musicVolumeText;
	private SeekBar volumeSeekBar;
	/**
	 * Music volume to restore when the mute button is switched off again; it keeps the last
	 * non-zero value read from the first sound entry.
	 */
	private int savedMusicVolume = 0;
	/**
	 * Non-null only between onServiceConnected and unbindVoiceService or a disconnect, so every
	 * use checks for null first.
	 */
	private VoiceClipService voiceService = null;

	private VideoPlayerView previewPlayer;
	private MediaDataController mediaDataController;

	/**
	 * Recording states; stateRecording and stateRecordDone are also sent as PreviewHandler message
	 * codes, which is why the handler has a case 2458 and a case stateRecordDone.
	 */
	private final int stateIdle = 2457;
	private final int stateRecording = 2458;
	private final int stateRecordDone = 2459;
	private int recordState = stateIdle;

	/**
	 * Length of one recording tick: the ticker thread sleeps this long and the handler grows the
	 * recorded entry by the same amount, so both clocks move together.
	 */
	private int recordIntervalMs = 100;
	/**
	 * Recording position in ms, set from the player at the start and moved forward only by the
	 * ticker thread.
	 */
	private int recordTimeMsec;
	/**
	 * Timeline position where the recording started; if the take is rejected the timeline and
	 * preview go back there.
	 */
	private int recordStartRenderTime;
	/**
	 * Wall clock at the start of recording; the done handler subtracts it from the end time to get
	 * the real length of the take.
	 */
	private long recordStartTimeMs = 0;
	/**
	 * Total project length in ms, known only after the post in rebuildGlView runs; while it is 0,
	 * seekPreviewToMsec does nothing.
	 */
	private int videoDurationMsec;
	/**判断语音是否处在录音长按状态而静音*/
	private boolean isMuteHeld = false;

	/**
	 * Index of the clip shown at the last progress message, starting at -1, so PreviewHandler can
	 * tell when playback crosses into another clip.
	 */
	int lastClipIndex = -1;
	/**进入配音编辑的初始渲染时间和片段项*/
	private float editorRenderTime = 0;
	/**
	 * Clip index the editor was on, used to limit the first playback range and to place the first
	 * video seek.
	 */
	private int editorClipIndex = 0;

	/**
	 * Re-entry guard for the save step in message 43.
	 */
	public boolean isSavingVoice = false;
	private MediaDatabase mediaDatabase;
	/**
	 * Copy of the voice list taken on entry; exitEditor(false) puts it back into the database so a
	 * cancel drops every change made here.
	 */
	private ArrayList<SoundEntity> voiceList;
	private SoundEntity currentSoundEntity;
	/**
	 * Set in onRestart, but nothing in this class reads it.
	 */
	private boolean needsRefresh;
	/**
	 * Delay before the "record too short" popup, read from resources in onCreate.
	 */
	private int popupDelayMs = 0;
	/**
	 * Makes the first progress message select the entry under the cursor, whatever the play state.
	 */
	private boolean isFirstPlayUpdate = true;

	/**
	 * Binding is asynchronous: when the service connects it gets the current voice list and starts
	 * playing at once, which finishes a playVoiceService call that found no service and had to
	 * bind.
	 */
	private ServiceConnection voiceServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			voiceService = null;
			LogUtil.debug(tag,
					"onServiceDisconnected=============断开绑定============");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.debug(tag,
					"onServiceConnected=============绑定成功============");
			VoiceClipService.VoiceBinder binder = (VoiceClipService.VoiceBinder) service;
			voiceService = binder.getService();
			if (voiceService != null) {
				voiceService.setVoiceList(mediaDatabase.getVoiceList());
				LogUtil.debug(
						tag,
						"onServiceConnected====>"
								+ timelineView.getMsecForTimeline());
				voiceService.play();
			}
		}
	};

	/**
	 * True from the first focus change until onPause; the popup after a short take is only shown
	 * while it is true.
	 */
	private boolean isWindowVisible = false;

	/**
	 * Records whether onPause stopped a running preview, so onResume only restarts playback the
	 * user had on.
	 */
	boolean wasPlayingOnPause = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_voice);

		Intent intent = getIntent();
		// The project arrives as a Serializable extra, and the code reads its voice list right
		// away, so the extra is assumed to be there.
		mediaDatabase = (MediaDatabase) intent
				.getSerializableExtra("serializableImgData");

		glWidth = intent.getIntExtra("glWidthEditor", lastGlWidth);
		glHeight = intent.getIntExtra("glHeightEditor", lastGlHeight);
		editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
		editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
		
		// The snapshot is taken before removeInvalidVoices trims the live list, so a cancel also
		// brings back entries that were trimmed as invalid.
		voiceList = new ArrayList<SoundEntity>();
		if (mediaDatabase.getVoiceList() != null) {
			voiceList.addAll(ClipListCopier.copy(mediaDatabase.getVoiceList()));
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// initViews must run first, since it creates previewHandler and the listeners that later
		// steps rely on.
		initViews();

		removeInvalidVoices();

		popupDelayMs = getResources().getInteger(R.integer.popup_delay_time);
	}

	//移除时间范围无效或时长不足1秒的配音
	private void removeInvalidVoices() {
		// Walks backwards so that removing an item does not shift the items not yet checked. For
		// example, an entry spanning 5000 to 5000 ms is dropped because its end is not after its
		// start, and one with duration 800 is dropped for being under 1000 ms.
		if (mediaDatabase != null) {
			ArrayList<SoundEntity> voices = mediaDatabase.getVoiceList();
			if (voices != null) {
				for (int i = voices.size() - 1; i >= 0; i--) {
					SoundEntity s = voices.get(i);
					if (s.gVideoEndTime <= s.gVideoStartTime || s.duration < 1000) {
						voices.remove(i);
					}
				}
			}
		}
	}
	/**
	 * Finds every view, wires the click, touch and seek listeners and creates previewHandler; the
	 * player itself is built later, when the window gets focus.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		previewContainer = ((FrameLayout) findViewById(R.id.conf_preview_container));
		// Full width, with screenWidth as the height, so the preview container is square.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, screenWidth);
		previewContainer.setLayoutParams(params);

		previewButton = ((Button) findViewById(R.id.conf_btn_preview));
		previewFrame = ((FrameLayout) findViewById(R.id.fl_preview_container_common));
		muteButton = (Button) findViewById(R.id.bt_video_sound_mute);
		muteButton.setVisibility(View.INVISIBLE);
		setAudioButton = ((Button) findViewById(R.id.conf_set_audio));
		lengthText = ((TextView) findViewById(R.id.conf_text_length));
		seekTimeText = ((TextView) findViewById(R.id.conf_text_seek));
		timelineView = ((VoiceTimelineView) findViewById(R.id.conf_timeline_view));
		addMusicButton = ((ImageButton) findViewById(R.id.conf_add_music));
		deleteMusicButton = ((ImageButton) findViewById(R.id.conf_del_music));
		addAudioButton = ((Button) findViewById(R.id.conf_add_audio));
		glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
		volumeSeekLayout = (LinearLayout) findViewById(R.id.conf_ln_seek_volume);
		videoVolumeText = (TextView) findViewById(R.id.conf_volume_video);
		musicVolumeLabel = (TextView) findViewById(R.id.conf_volume_music_label);
		musicVolumeText = (TextView) findViewById(R.id.conf_volume_music);
		musicVolumeLabel.setText(R.string.voice);
		volumeSeekBar = (SeekBar) findViewById(R.id.conf_volume_seek);

		ButtonClickListener onClickListener = new ButtonClickListener();

		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(onClickListener);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		nextLayout.setOnClickListener(onClickListener);
		findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getResources().getText(R.string.toolbox_sound));

		previewContainer.setOnClickListener(onClickListener);
		previewButton.setOnClickListener(onClickListener);
		deleteMusicButton.setOnClickListener(onClickListener);
		addAudioButton.setOnClickListener(onClickListener);
		muteButton.setOnClickListener(onClickListener);
		volumeSeekBar.setOnSeekBarChangeListener(this);

		// Record, volume and delete controls stay disabled until the preview has loaded:
		// rebuildGlView's post turns volume and delete back on, and updateVoiceControls enables
		// recording.
		addMusicButton.setEnabled(false);
		volumeSeekBar.setEnabled(false);
		deleteMusicButton.setEnabled(false);
		// Press-and-hold recording: ACTION_DOWN creates an entry and starts the recorder, player
		// and ticker thread, and ACTION_UP or ACTION_CANCEL stops them. The listener always
		// consumes the event.
		addMusicButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (previewPlayer == null) {
					return true;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// Drops invalid entries first, so leftovers from an earlier take do not take
					// up timeline space for the new one.
					removeInvalidVoices();

					// Recording can only start from a paused preview, and a second press during a
					// recording is ignored.
					if (previewPlayer.isPlaying()) {
						ToastUtil.show(R.string.voice_info1);
						break;
					}

					if (recordState == stateRecording) {
						break;
					}
					// Moves the timeline to the player's position before adding the entry, so the
					// new entry starts exactly where the preview is paused.
					int index = mediaDataController
							.getClipIndexByTime(previewPlayer.getRenderTime());
					timelineView
							.setTimelineByMsec((int) (previewPlayer.getRenderTime() * 1000));
					ClipInfo clipInfo = mediaDataController
							.getMediaClip(index);

					currentSoundEntity = timelineView.addEntity(clipInfo,
							true, true);
					// No entry means there is no free space at the cursor; the video length,
					// cursor and every voice range are sent as an analytics event, and any error
					// while building that report is ignored.
					if (currentSoundEntity == null) {
						ToastUtil.show(R.string.timeline_not_space);
						try {
							StringBuilder errorMessage;
							errorMessage = new StringBuilder();
							errorMessage.append("dura="
									+ videoDurationMsec
									+ " - cur="
									+ timelineView.getMsecForTimeline()
									+ "{");
							for (int i = 0; i < mediaDatabase
									.getVoiceList().size(); i++) {
								SoundEntity s = mediaDatabase
										.getVoiceList().get(i);
								errorMessage.append("g0="
										+ s.gVideoStartTime + "-g1="
										+ s.gVideoEndTime + " | ");
							}
							errorMessage.append("}");
							MobclickAgent.onEvent(
									ConfigVoiceActivity.this,
									"CONFIG_VOICE_NO_SPACE_NEW",
									errorMessage.toString());
						} catch (Exception e) {
						}
						return true;
					}

					int result = RecordUtil
							.startRecording(ConfigVoiceActivity.this);
					recordStartTimeMs = TimeUtil.currentTimeMillis();
					recordStartRenderTime = timelineView
							.getMsecForTimeline();
					// Results 0 to 3 each end the attempt and remove the placeholder entry; any
					// other result goes on to record.
					switch (result) {
					case 0:
						// the sdcard not available
						ToastUtil.show(R.string.unvailable_sd);
						timelineView.removeEntity(currentSoundEntity,
								true);
						return true;
					case 1:
						timelineView.removeEntity(currentSoundEntity,
								true);
						return true;
					case 2:
						ToastUtil.show(R.string.disallow_record_tips);
						timelineView.removeEntity(currentSoundEntity,
								true);
						return true;
					case 3:
						ToastUtil.show(R.string.audio_exception);
						timelineView.removeEntity(currentSoundEntity,
								true);
						return true;

					}
					recordState = stateRecording;

					timelineView.startRecording();
					// start
					previewPlayer.setPlayMode(7);
					// Ticker thread: every 100 ms it adds the interval to recordTimeMsec and posts
					// stateRecording, so the handler grows the entry on the UI thread. It stops by
					// itself at the video's end. For example, starting at 9000 ms in a 10000 ms
					// video gives ten ticks, and then stateRecordDone.
					new Thread(new Runnable() {
						@Override
						public void run() {
							recordTimeMsec = (int) (previewPlayer
									.getRenderTime() * 1000);
							while (recordState == stateRecording) {
								LogUtil.debug(
										null,
										tag + " recording^^^ recordTime："
												+ recordTimeMsec
												+ " videoMsecDuration:"
												+ videoDurationMsec);
								// Mutes the video again on every tick, so the video's sound stays
								// off for the whole take.
								previewPlayer.setVideoMute(true, true);

								if (recordTimeMsec >= videoDurationMsec) {
									recordState = stateRecordDone;
									previewHandler
											.sendEmptyMessage(stateRecordDone);
								} else {
									try {
										Thread.sleep(recordIntervalMs);
										recordTimeMsec += recordIntervalMs;
										previewHandler
												.sendEmptyMessage(stateRecording);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}).start();
					
					// Playback starts on the UI thread, and isMuteHeld records that this press
					// started it, so only the matching release stops it.
					previewHandler.post(new Runnable() {
						@Override
						public void run() {
							isMuteHeld = true;
							previewPlayer.startPlayback();
							previewButton
									.setVisibility(View.GONE);
							LogUtil.debug("setVideoVol",
									"ConfigVoiceActivity."
											+ "setOnTouchListener "
											+ "ACTION_DOWN mute:true");
						}
					});
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// stop
					previewPlayer.setPlayMode(4);
					previewHandler.post(new Runnable() {
						@Override
						public void run() {
							if(isMuteHeld) {
								isMuteHeld = false;
								previewPlayer.stopPlayback();
								previewButton.setVisibility(View.VISIBLE);
								LogUtil.debug("setVideoVol",
										"ConfigVoiceActivity."
												+ "setOnTouchListener "
												+ "ACTION_UP mute:false");
								previewPlayer.setVideoMute(false, true);
							}
						}
					});
					
					// The state check keeps stateRecordDone from being sent twice when the video
					// end was reached before the finger lifted.
					if (recordState == stateRecording) {
						recordState = stateRecordDone;
						previewHandler.sendEmptyMessage(stateRecordDone);
					}

					break;
				}

				return true;
			}
		});

		// Created only after the touch listener is in place; the listener touches previewHandler
		// only on later events, when it exists.
		previewHandler = new PreviewHandler();
		timelineView.setOnTimelineListener(this);

		seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(0));

		durationSelectButton = (Button) findViewById(R.id.bt_duration_selection);

		durationSelectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDurationDialog();
			}
		});
	}

	/**
	 * Stops a running preview and the voice service while the screen is hidden, and remembers that
	 * it was playing.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		this.isWindowVisible = false;

		MobclickAgent.onPause(this);
		if (previewPlayer != null && previewPlayer.isPlaying()) {
			wasPlayingOnPause = true;
			previewPlayer.stopPlayback();
			previewPlayer.stopVideo();
			pauseVoiceService();
		} else {
			wasPlayingOnPause = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		needsRefresh = true;
	}

	/**
	 * Unmutes the video, then, after 800 ms, restarts playback that onPause stopped, giving the
	 * surface time to come back.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (previewPlayer != null) {
			previewPlayer.setVideoMute(false, true);
		}
		if (wasPlayingOnPause) {
			wasPlayingOnPause = false;
			previewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					previewPlayer.startPlayback();
					playVoiceService();
					previewButton.setVisibility(View.GONE);
				}
			}, 800);
		}
	}

	/**
	 * Plays right away when bound; otherwise it binds, and the connection callback starts playback
	 * once the service is there.
	 */
	private synchronized void playVoiceService() {
		if (voiceService != null) {
			voiceService.play();
		} else {
			bindVoiceService();
		}
	}

	private synchronized void pauseVoiceService() {
		if (voiceService != null) {
			voiceService.pause();
		}
	}

	/**
	 * Keeps the video decoder in line with the project time: for a video clip it seeks inside the
	 * file and then resumes video playback, while image clips need no seek.
	 */
	private void seekVideoToTime(float time) {
		if (previewPlayer == null) {
			return;
		}

		if (mediaDataController == null) {
			return;
		}
		int tmp_cur_clip_index = mediaDataController
				.getClipIndexByTime(time);

		ArrayList<ClipInfo> tmpClipList = mediaDataController
				.getFxData().getClipList();
		if (tmpClipList == null) {
			return;
		}
		LogUtil.debug(
				"ClearVideoPath",
				"EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
						+ tmp_cur_clip_index);

		ClipInfo tmpClip = tmpClipList.get(tmp_cur_clip_index);
		if (tmpClip.type == MediaType.Image) {
			return;
		}

		// Offset inside the video file that the player's render time maps to: render time minus
		// the clip's project start plus its trim start. For example, render 7.5 s, clip start 5.0
		// s and trim 2.0 s give 4.5 s.
		final float diff = previewPlayer.getRenderTime() - tmpClip.gVideoClipStartTime
				+ tmpClip.trimStartTime;

		LogUtil.debug(tag, "prepared===" + previewPlayer.getRenderTime() + "==="
				+ tmpClip.gVideoClipStartTime + "===" + tmpClip.trimStartTime);

		// Only seeks when the offset is over 0.1 s, and adds 10 ms to the target; an offset of 4.5
		// s seeks to 4510 ms.
		if (diff > 0.1) {

			previewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.debug(
							"Seek",
							"seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: "
									+ "~");
					previewPlayer.seekVideo((int) (diff * 1000) + 10);

				}
			}, 0);
		}

		// Both runnables go through the handler queue, so the seek, if any, runs before playVideo.
		previewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (previewPlayer != null) {
					previewPlayer.playVideo();
				}
			}
		}, 0);
	}

	// 拖动时间轴时定位预览
	@Override
	public void onTimelineScrolled(int time) {
		// Converts the scrolled timeline position to project ms, shows it, seeks the paused
		// preview there and resets the play mode to -1 if needed.
		if (previewPlayer == null) {
			return;
		}
		int renderTime = timelineView.timelineToMsec((float) time);
		LogUtil.debug(tag,
				"111111111111==timeline==============>" + renderTime);
		seekTimeText.setText("" + SystemUtility.getTimeMinSecFormt(renderTime));
		// Seek-moving stays on until onSelectionChanged clears it 200 ms after the drag settles.
		previewPlayer.setSeekMoving(true);
		seekPreviewToMsec(renderTime);

		if (previewPlayer.getPlayMode() != -1) {
			previewPlayer.setPlayMode(-1);
		}
	}

	/**
	 * Refreshes the controls for the entry held in currentSoundEntity.
	 */
	@Override
	public void onEntitySelected(SoundEntity entity) {
		updateVoiceControls(currentSoundEntity, recordState);
	}

	/**
	 * Any touch on the timeline pauses a running preview and the voice service, so the timeline
	 * does not fight with playback scrolling.
	 */
	@Override
	public void onTimelineTouched(VoiceTimelineView timeline) {
		if (previewPlayer != null) {
			if (previewPlayer.isPlaying()) {
				previewPlayer.stopPlayback();
				pauseVoiceService();
				previewButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Once the selection changes, the controls follow the timeline's current entry, and the
	 * seek-moving flag is cleared after 200 ms.
	 */
	@Override
	public void onSelectionChanged(boolean isdragMaker, float curTime) {
		updateVoiceControls(timelineView.getCurSoundEntity(), recordState);
		previewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				previewPlayer.setSeekMoving(false);
			}
		}, 200);
	}

	@Override
	public void onTimelineReleased(VoiceTimelineView timeline) {
		ToastUtil.show(R.string.toast_voice_non_drag_tips);
	}

	/**
	 * Back does the same as the back button: it leaves without keeping changes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitEditor(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result of the audio picker opened from the add-audio button; the placeholder entry added
	 * before the picker opened is filled in or removed here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 1:
			String newAudioPath = data.getStringExtra("extra_data");
			LogUtil.debug(
					tag,
					"111111111111====>result:" + newAudioPath
							+ " render_time:"
							+ timelineView.getMsecForTimeline());
			// The first element of the returned array is a status: 2 is the case handled as
			// success, with an analytics event and the new list sent to the service, and 1 is only
			// logged.
			int[] newAudioLength = timelineView.applyRecordedPath(
					ConfigVoiceActivity.this, newAudioPath);
			if (newAudioLength[0] == 2) {
				MobclickAgent.onEvent(ConfigVoiceActivity.this,
						"CLICK_VOICE_ADD_AUDIO_SUCCESS");
				if (voiceService != null) {
					voiceService.setVoiceList(mediaDatabase.getVoiceList());
				}
			} else if (newAudioLength[0] == 1) {
				LogUtil.debug(tag,
						"音效时长太短！");
			}
			break;
		// Any other result, such as a cancel, deletes the selected placeholder so no empty entry
		// stays on the timeline.
		default:
			timelineView.deleteSelected();
			currentSoundEntity = null;
			break;
		}

	}

	/**
	 * Pauses (true) or plays (false) the preview together with the voice service. Pausing also
	 * selects the entry under the cursor, and playing clears the selection and hides the preview
	 * and duration buttons.
	 */
	private void setPlaybackMode(boolean enabled) {
		if (enabled) {
			pauseVoiceService();
			previewPlayer.stopPlayback();
			previewButton.setVisibility(View.VISIBLE);
			currentSoundEntity = timelineView
					.selectAtCursor(true);
			updateVoiceControls(currentSoundEntity, recordState);
		} else {
			timelineView.clearSelection();
			playVoiceService();
			previewPlayer.startPlayback();
			if (previewPlayer.getPlayMode() != -1) {
				previewPlayer.setPlayMode(-1);
			}
			previewButton.setVisibility(View.GONE);
			durationSelectButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends this screen and returns the project with result code 6. When isDoneSave is false, the
	 * snapshot taken in onCreate replaces the voice list first.
	 */
	private void exitEditor(boolean isDoneSave) {
		if (isDoneSave == false) {
			// 取消当前编辑的记录
			mediaDatabase.setVoiceList(voiceList);
		}
		// The player and the GL view are released and the service unbound before finishing, so
		// audio and rendering stop with the screen.
		if (previewPlayer != null) {
			previewPlayer.stopVideo();
			previewPlayer.stop();
		}

		glViewContainer.removeAllViews();
		unbindVoiceService();

		Intent intent = new Intent(this, EditorActivity.class);
		intent.putExtra("serializableImgData", mediaDatabase);
		intent.putExtra("isConfigTextEditor", true);
		intent.putExtra("isConfigStickerEditor", true);
		intent.putExtra("isConfigDrawEditor", true);
		intent.putExtra("glWidthConfig", lastGlWidth);
		intent.putExtra("glHeightConfig", lastGlHeight);
		// The glWidthConfig and glHeightConfig extras carry the size measured in rebuildGlView,
		// not the size this screen was given.
		setResult(6, intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only binds while no service is held; the connection callback sets voiceService.
	 */
	private void bindVoiceService() {
		if (voiceService == null) {
			bindService(new Intent(this, VoiceClipService.class),
					voiceServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Clears voiceService before unbinding because onServiceDisconnected is not called for a
	 * normal unbind.
	 */
	private void unbindVoiceService() {
		if (voiceService != null) {
			try {
				voiceService.stop();
				voiceService = null;
				unbindService(voiceServiceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One click handler for the toolbar and the editing buttons, chosen by view id.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_back:
				exitEditor(false);
				break;
			case R.id.rl_next:
				exitEditor(true);
				break;

			/*************************** 音效编辑相关按钮 *******************************/
			case R.id.conf_add_audio:
				MobclickAgent.onEvent(ConfigVoiceActivity.this,
						"CLICK_VOICE_ADD_AUDIO");

				// The database is asked first whether there is room at the cursor, so the picker
				// is never opened when no space is left.
				boolean add = mediaDatabase.requestAudioSpace(
						timelineView.getMsecForTimeline(),
						timelineView.getDurationMsec());
				if (!add) {
					ToastUtil.show(R.string.timeline_not_space);
					MobclickAgent.onEvent(ConfigVoiceActivity.this,
							"CLICK_VOICE_ADD_AUDIO_NO_SPACE");
					return;
				}

				int index = mediaDataController
						.getClipIndexByTime(previewPlayer.getRenderTime());
				timelineView
						.setTimelineByMsec((int) (previewPlayer.getRenderTime() * 1000));
				ClipInfo clipInfo = mediaDataController
						.getMediaClip(index);
				// Adds a placeholder entry (both flags false) that onActivityResult later fills
				// with the picked file or deletes.
				currentSoundEntity = timelineView.addEntity(clipInfo,
						false, false);
				if (currentSoundEntity == null) {
					ToastUtil.show(R.string.timeline_not_space);
					MobclickAgent.onEvent(ConfigVoiceActivity.this,
							"CLICK_VOICE_ADD_AUDIO_NO_SPACE");
					return;
				}

				ActivityLauncher.openAudioPicker(ConfigVoiceActivity.this,
						null, 0);

				break;
			case R.id.conf_del_music:
				if (previewPlayer == null) {
					break;
				}
				if (previewPlayer.isPlaying()) {
					ToastUtil.show(R.string.voice_info1);
					break;
				}

				// Deletion is confirmed in a dialog. Afterwards the entry under the cursor is
				// selected, and when neither voices nor sounds are left, message 43 saves the
				// audio settings.
				DialogUtils.showTipDialog(
						ConfigVoiceActivity.this,
						getString(R.string.editor_text_dialog_title),
						getString(R.string.sure_delete_file), true,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								timelineView.removeEntity(
										currentSoundEntity, true);
								currentSoundEntity = timelineView
										.selectAtCursor(false);
								updateVoiceControls(currentSoundEntity,
										recordState);
								boolean needsUpdateWave = false;
								if (mediaDatabase.getSoundList() != null) {
									if (mediaDatabase.getVoiceList()
											.size() == 0
											&& mediaDatabase.getSoundList()
													.size() == 0) {
										needsUpdateWave = true;
									}
								} else {
									if (mediaDatabase.getVoiceList().size() == 0) {
										needsUpdateWave = true;
									}
								}
								if (needsUpdateWave) {
									Message msg = new Message();
									msg.what = 43;
									previewHandler.sendMessage(msg);
								}

							}
						});
				break;
			case R.id.bt_video_sound_mute:
				if (previewPlayer == null) {
					break;
				}
				// Stays disabled for one second after each tap to stop quick repeated toggles.
				muteButton.setEnabled(false);
				muteButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						muteButton.setEnabled(true);
					}
				}, 1000);
				// Pauses a running preview and seeks to 0 so the changed volume is heard from the
				// start.
				if (previewPlayer.isPlaying()) {
					setPlaybackMode(true);
				}
				previewPlayer.seekTo(0.0F);
				previewPlayer.requestClearVideo();

				// The selected flag is read before it is flipped: a button that is not selected
				// yet mutes by setting musicset_video to 0, and a selected one puts
				// savedMusicVolume back.
				ArrayList<SoundEntity> tmp_sound_list = mediaDatabase
						.getSoundList();
				if (tmp_sound_list != null && tmp_sound_list.size() > 0) {
					int tmp_set_music_volume = tmp_sound_list.get(0).musicset_video;
					if (tmp_set_music_volume != 0) {
						// 设置当前静音还原音量为刚才设置的声音
						savedMusicVolume = tmp_set_music_volume;
					}
					for (int i = 0; i < tmp_sound_list.size(); i++) {
						SoundEntity tmpAudio = tmp_sound_list.get(i);
						if (!muteButton.isSelected()) {
							tmpAudio.musicset_video = 0;
						} else {
							tmpAudio.musicset_video = savedMusicVolume;
						}
					}
				}
				List<SoundEntity> tmpList = mediaDatabase
						.getVoiceList();
				if (tmpList != null && tmpList.size() > 0) {
					int tmp_set_music_volume = tmp_sound_list.get(0).musicset_video;
					if (tmp_set_music_volume != 0) {
						savedMusicVolume = tmp_set_music_volume;
					}
					for (int i = 0; i < tmpList.size(); i++) {
						SoundEntity tmpAudio = tmpList.get(i);
						if (!muteButton.isSelected()) {
							tmpAudio.musicset_video = 0;
						} else {
							tmpAudio.musicset_video = savedMusicVolume;
						}
					}
				}
				// The selected state is flipped only after both lists are changed, so both loops
				// see the same state.
				muteButton.setSelected(!muteButton.isSelected());

				// The voice data is rebuilt off the UI thread after the volume changes.
				AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						mediaDataController.updateVoiceData(mediaDatabase);
						return null;
					}

					@Override
					protected void onPostExecute(Void arg0) {
					}
				};
				loadTask.execute();
				break;
			case R.id.conf_btn_preview:

				// Preview taps are ignored during a recording so playback cannot be toggled in the
				// middle of a take.
				if (previewPlayer == null
						|| recordState == stateRecording) {
					break;
				}

				if (!previewPlayer.isPlaying()) {
					setPlaybackMode(false);
				}
				break;
			// Tapping the preview area while it plays pauses it; a paused preview is started by
			// the play button instead.
			case R.id.conf_preview_container:
				if (previewPlayer == null
						|| recordState == stateRecording) {
					break;
				}
				if (previewPlayer.isPlaying()) {
					setPlaybackMode(true);
				}
				break;
			}
		}
	}

	/**
	 * Seeks the paused preview to a project time in ms. It does nothing while playing, before the
	 * duration is known or during a recording, and for video clips it also seeks the decoder.
	 */
	private void seekPreviewToMsec(int videoMsecToSeek) {
		if (previewPlayer == null || mediaDataController == null) {
			return;
		}
		if (previewPlayer.isPlaying()) {
			return;
		}

		if (videoDurationMsec == 0) {
			return;
		}

		// A seek exactly at the end is moved 1 ms back so it lands inside the last clip; with a
		// 12000 ms video, 12000 becomes 11.999 s.
		float _mediaTime = videoMsecToSeek;
		if (videoMsecToSeek == videoDurationMsec) {
			_mediaTime = videoMsecToSeek - 1;
		}

		_mediaTime /= 1000f;
		if (recordState != stateRecording) {
			previewPlayer.seekTo(_mediaTime);
			ArrayList<ClipInfo> clipList = mediaDataController.getFxData().getClipList();
			if (clipList == null) {
				return;
			}

			int index = mediaDataController.getClipIndexByTime(_mediaTime);
			ClipInfo clipInfo = clipList.get(index);
			// The file offset is the project time minus the clip's start plus its trim. For
			// example, 11.999 s in a clip that starts at 10 s with 0.5 s trimmed seeks to 2499 ms;
			// a negative offset is skipped.
			if (clipInfo.type == MediaType.Video) {
				float tmpTime = _mediaTime - clipInfo.gVideoClipStartTime
						+ clipInfo.trimStartTime;
				if (tmpTime >= 0) {
					previewPlayer.seekVideo((int) (tmpTime * 1000F));
				}
			}
		}
	}

	/**
	 * Sets currentSoundEntity and the buttons for it. Recording shows the selected record button,
	 * a selected entry shows delete and volume with its split, and no entry shows record only. The
	 * add-audio button always follows the record button's visibility.
	 */
	private void updateVoiceControls(SoundEntity entity, int record_state) {
		currentSoundEntity = entity;
		if (entity != null) {
			if (record_state == stateRecording) {
				addMusicButton.setSelected(true);
				addMusicButton.setVisibility(View.VISIBLE);
				deleteMusicButton.setVisibility(View.GONE);
				durationSelectButton.setVisibility(View.GONE);
				volumeSeekLayout.setVisibility(View.GONE);
				volumeSeekBar.setProgress(entity.musicset_video);
				// The bar value is the video's share and the music gets the rest: 30 shows "30%"
				// and "70%".
				videoVolumeText.setText(entity.musicset_video + "%");
				musicVolumeText.setText((100 - entity.musicset_video) + "%");
			} else {
				addMusicButton.setSelected(false);
				addMusicButton.setVisibility(View.GONE);
				deleteMusicButton.setVisibility(View.VISIBLE);
				durationSelectButton.setVisibility(View.GONE);
				volumeSeekLayout.setVisibility(View.VISIBLE);
				volumeSeekBar.setProgress(entity.musicset_video);
				videoVolumeText.setText(entity.musicset_video + "%");
				musicVolumeText.setText((100 - entity.musicset_video) + "%");
			}
		} else {
			addMusicButton.setVisibility(View.VISIBLE);
			deleteMusicButton.setVisibility(View.GONE);
			durationSelectButton.setVisibility(View.GONE);
			volumeSeekLayout.setVisibility(View.GONE);
			if (record_state == stateRecording) {
				addMusicButton.setSelected(true);
			} else {
				addMusicButton.setSelected(false);
			}
		}
		// First call enables recording, which initViews had disabled until the preview was ready.
		if (!addMusicButton.isEnabled()) {
			addMusicButton.setEnabled(true);
		}
		// 添加音效按钮随录音按钮一同显示
		if (addMusicButton.getVisibility() == View.VISIBLE) {
			addAudioButton.setVisibility(View.VISIBLE);
		} else {
			addAudioButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds a new player at glWidth by glHeight in place of any old one, records the size
	 * actually used, and starts loading the project into a new MediaDataController.
	 */
	private void rebuildGlView() {
		if (previewPlayer != null) {
			glViewContainer.removeView(previewPlayer.getView());
			previewPlayer.stop();
			previewPlayer = null;
		}
		// mediaDataController is cleared before the new player exists, so PreviewHandler ignores
		// messages until the new controller is made below.
		EditorGlHelper.reset();
		mediaDataController = null;
		previewPlayer = new VideoPlayerView(this, previewHandler);
		RelativeLayout.LayoutParams glParams = new RelativeLayout.LayoutParams(
				glWidth, glHeight);
		previewPlayer.getView().setLayoutParams(glParams);
		EditorGlHelper.setGlSize(glWidth, glHeight);
		previewPlayer.getView().setVisibility(View.VISIBLE);
		glViewContainer.removeAllViews();
		glViewContainer.addView(previewPlayer.getView());
		previewFrame
				.setLayoutParams(new FrameLayout.LayoutParams(glWidth, glHeight,
						Gravity.CENTER));
		LogUtil.debug("OpenGL",
				"changeGlViewSizeDynamic width:" + glWidth + " height:"
						+ glHeight);
		// Before layout the view reports 0, so the requested size is saved instead of the measured
		// one.
		if (previewPlayer.getView().getWidth() == 0) {
			lastGlWidth = glWidth;
		} else {
			lastGlWidth = previewPlayer.getView().getWidth();
		}
		if (previewPlayer.getView().getHeight() == 0) {
			lastGlHeight = glHeight;
		} else {
			lastGlHeight = previewPlayer.getView().getHeight();
		}
		// First playback is placed at the editor's render time and limited to the editor's clip,
		// and message 8 is queued for the load that follows.
		if (mediaDataController == null) {
			previewPlayer.seekTo(editorRenderTime);
			previewPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);
			mediaDataController = new MediaDataController(this, previewPlayer, previewHandler);
			Message message = new Message();
			message.what = 8;
			previewHandler.sendMessage(message);
			
			// Posted so it runs after message 8 in the queue; only then is the total duration
			// read, the timeline filled and volume and delete enabled.
			previewHandler.post(new Runnable() {
					@Override
					public void run() {
						volumeSeekBar.setEnabled(true);
						deleteMusicButton.setEnabled(true);
						float duration = mediaDataController.getFxData().getTotalDuration();
						videoDurationMsec = (int) (duration * 1000);
						timelineView.setMediaDatabaseWithDuration(mediaDatabase,videoDurationMsec);
						lengthText
						.setText(""
								+ SystemUtility.getTimeMinSecFormt(((int) (duration * 1000))));
						LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE",
								"changeGlViewSizeDynamic" + "--->" + duration);
					}
				});
		}
	}

	/**
	 * Makes the GL view get built on the first focus change only; later focus changes only mark
	 * the window visible.
	 */
	boolean needsRefreshGlContext = true;
	float glViewY = 0;
	private PreviewHandler previewHandler;

	/**
	 * The preview is built here rather than in onCreate, once the window has focus and layout
	 * positions exist.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.isWindowVisible = true;
		if (needsRefreshGlContext) {
			needsRefreshGlContext = false;
			glViewY = glViewContainer.getY();

			rebuildGlView();
			// Set after rebuildGlView, but message 8 is handled later from the queue, so it
			// already sees true and loads the clips.
			needsClipReload = true;
			// After the load, a video clip is sought to its trim start plus the offset into the
			// clip. For example, editor time 6.2 s with the clip starting at 5.0 s and trim 300 ms
			// gives 1500 ms. The timeline and label then move to the editor time.
			previewHandler.post(new Runnable() {
				@Override
				public void run() {
					MediaClip mediaClip = mediaDatabase
							.getClip(editorClipIndex);
					if (mediaClip != null
							&& mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
						float seekTime = mediaDataController.getClipStartTime(editorClipIndex);
						previewPlayer.seekVideo(mediaClip.getTrimStartTime()
								+ (int) ((editorRenderTime - seekTime) * 1000));
					}
					timelineView.scrollToTime((int) (editorRenderTime * 1000), false);
					seekTimeText.setText(SystemUtility
							.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
					currentSoundEntity = timelineView
							.selectAtCursor(false);
					updateVoiceControls(currentSoundEntity, recordState);
				}
			});

		}
	}

	private boolean needsClipReload = false;

	/**
	 * Runs on the UI thread and handles player events, recording ticks and save requests; it does
	 * nothing until both the player and the controller exist.
	 */
	private class PreviewHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			final ConfigVoiceActivity theActivity = ConfigVoiceActivity.this;
			if (theActivity.previewPlayer == null
					|| theActivity.mediaDataController == null) {
				return;
			}
			switch (msg.what) {
			// Player stop: shows the play button again and ends a recording in progress.
			case 0:
				LogUtil.debug(null,
						"ConfigVoiceActivity PreviewHandler.handleMessage FX_STATE_PLAY_STOP");
				theActivity.previewPlayer.stop();
				theActivity.previewButton.setVisibility(View.VISIBLE);
				if (theActivity.recordState == stateRecording) {
					theActivity.recordState = stateRecordDone;
					theActivity.previewHandler.sendEmptyMessage(stateRecordDone);
				}
				break;

			// 预览监听消息
			case 3:
				// Progress message with the current and total time in seconds; it drives the voice
				// service clock, the timeline and the switching between clips.
				Bundle dataPrepare = msg.getData();
				float currentTime = dataPrepare.getFloat("cur_time");
				float totalTime = dataPrepare.getFloat("total_time");

				// A time 1 ms short of the end is snapped to the end so the label shows the full
				// length. For example, total 12.0 s and current 11.999 s give 11999, which becomes
				// 12000.
				int renderTime = (int) (currentTime * 1000);
				if (renderTime == (int) (totalTime * 1000) - 1) {
					renderTime = (int) (totalTime * 1000);
				}

				int _renderTime = (int) (theActivity.previewPlayer.getRenderTime() * 1000);
				
				// The service follows the player's render time rather than the message time.
				if(theActivity.voiceService != null){
					theActivity.voiceService
						.updateTime(_renderTime);
				}
				
				LogUtil.debug(theActivity.tag,
						"111111111111===play=============>" + currentTime + "--->"
								+ renderTime);
				// At time 0, a stopped player also pauses the voices, and the timeline goes back
				// to the start with the entry there selected.
				if (currentTime == 0) {

					// 第一次播放更新暂停声音
					if (!theActivity.previewPlayer.isPlaying()) {
						theActivity.pauseVoiceService();
					}

					theActivity.timelineView.scrollToTime(0, false);
					theActivity.seekTimeText.setText(SystemUtility
							.getTimeMinSecFormt(0));
					theActivity.currentSoundEntity = theActivity.timelineView
							.selectAtCursor(true);
					theActivity.updateVoiceControls(
							theActivity.currentSoundEntity,
							theActivity.recordState);
					theActivity.seekVideoToTime(currentTime);
				} else if (theActivity.previewPlayer.isPlaying()
						&& theActivity.recordState != stateRecording) {
					theActivity.currentSoundEntity = theActivity.timelineView
							.selectAtCursor(false);
					theActivity.updateVoiceControls(
							theActivity.currentSoundEntity,
							theActivity.recordState);
					theActivity.timelineView.scrollToTime(renderTime, false);
					theActivity.seekTimeText.setText(""
							+ SystemUtility.getTimeMinSecFormt((renderTime)));
				}
				// Runs once, so the first progress message always selects the entry under the
				// cursor, even when paused.
				if (theActivity.isFirstPlayUpdate) {
					theActivity.isFirstPlayUpdate = false;
					theActivity.currentSoundEntity = theActivity.timelineView
							.selectAtCursor(true);
					theActivity.updateVoiceControls(
							theActivity.currentSoundEntity,
							theActivity.recordState);
				}

				int tmp_cur_clip_index = Integer
						.valueOf(theActivity.mediaDataController.getClipIndexByTime(
								currentTime));
				// On a clip change, the index checks against the list size keep the lookups in
				// range, including the first change from -1.
				if (theActivity.lastClipIndex != tmp_cur_clip_index) {
					ArrayList<ClipInfo> clipList = theActivity.mediaDataController
							.getFxData().getClipList();
					if (theActivity.lastClipIndex >= 0
							&& clipList.size() - 1 >= theActivity.lastClipIndex
							&& tmp_cur_clip_index >= 0
							&& clipList.size() - 1 >= tmp_cur_clip_index) {
						ClipInfo currentClip = clipList
								.get(theActivity.lastClipIndex);
						ClipInfo nextClip = clipList.get(tmp_cur_clip_index);
						// Going from video to image stops the video and clears its frame; going
						// from image to video only clears it.
						if (currentClip.type == MediaType.Video
								&& nextClip.type == MediaType.Image) {
							theActivity.previewPlayer.stopVideo();
							theActivity.previewPlayer.requestClearVideo();
						} else if (currentClip.type == MediaType.Image
								&& nextClip.type == MediaType.Video) {
							theActivity.previewPlayer.requestClearVideo();
						}
					}
					theActivity.lastClipIndex = tmp_cur_clip_index;
				}
				break;
			// Load step queued by rebuildGlView; it only runs when needsClipReload is set.
			case 8:
				if (theActivity.needsClipReload) {
					theActivity.mediaDataController.initData(theActivity.mediaDatabase);
					theActivity.mediaDataController.resetData(true, 0);
					theActivity.previewPlayer.setPlayMode(1);

				}
				break;
			// Recording tick from the ticker thread: the selected entry grows by one interval.
			case 2458:
				LogUtil.debug(theActivity.tag, "recordTime="
						+ theActivity.recordTimeMsec);
				int state = theActivity.timelineView
						.extendSelectedEnd(theActivity.recordIntervalMs);
				LogUtil.debug(null, "ConfigVoiceActivity PreviewHandler.handleMessage state:"
								+ state);
				// States 0 and 1 both end the take; the check makes sure stateRecordDone is sent
				// only once.
				switch (state) {
				case 0:
					LogUtil.debug(theActivity.tag, "record_ing error!");
					if (theActivity.recordState != stateRecordDone) {
						theActivity.recordState = stateRecordDone;
						sendEmptyMessage(stateRecordDone);
					}
					break;
				case 1:
					LogUtil.debug(theActivity.tag, "record_done!");
					if (theActivity.recordState != stateRecordDone) {
						theActivity.recordState = stateRecordDone;
						sendEmptyMessage(stateRecordDone);
					}
					break;
				case 2:
					LogUtil.debug(theActivity.tag, "record_ing success!");
					break;
				}
				break;

			// Seeks the video decoder again to the player's current render time.
			case 25:
				msg.getData().getBoolean("state");
				theActivity.seekVideoToTime(theActivity.previewPlayer
						.getRenderTime());
				break;

			// Ends a take: stops the recorder, hands the file and the real length to the timeline,
			// and acts on the result.
			case stateRecordDone: {
				long recordEndTimeMs = System.currentTimeMillis();
				// Elapsed wall time of the take in ms, given to finishRecording along with the
				// file path.
				long timeTmp = recordEndTimeMs - theActivity.recordStartTimeMs;
				String recordPath = RecordUtil
						.stopRecording(ConfigVoiceActivity.this);
				int type = theActivity.timelineView.finishRecording(ConfigVoiceActivity.this,
						recordPath, timeTmp);
				LogUtil.debug(null, "ConfigVoiceActivity PreviewHandler.handleMessage type:" + type);
				// Type 1 drops the take: the timeline and preview return to where recording
				// started, and a popup tip follows after popupDelayMs if the screen is still
				// visible. Type 2 keeps it and sends the new list to the service.
				switch (type) {
				case 1:
					theActivity.currentSoundEntity = null;
					theActivity.timelineView
							.scrollToTime(theActivity.recordStartRenderTime, true);
					theActivity
							.seekPreviewToMsec(theActivity.recordStartRenderTime);
					theActivity.addMusicButton.setVisibility(View.VISIBLE);
					theActivity.deleteMusicButton.setVisibility(View.GONE);

					theActivity.addAudioButton.setVisibility(View.VISIBLE);
					theActivity.addMusicButton
							.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isFinishing() && theActivity.isWindowVisible) {
										PopupWindowHelper
												.showCenterTips(
														ConfigVoiceActivity.this,
														theActivity.addMusicButton,
														R.string.record_too_short,
														0,
														0,
														0);
									}
								}
							}, theActivity.popupDelayMs);
					break;
				case 2:
					if (theActivity.voiceService != null) {
						theActivity.voiceService.setVoiceList(theActivity.mediaDatabase
								.getVoiceList());
					}
					ToastUtil.show(R.string.record_completed);

					break;
				}

				// Trims entries that are still invalid after the take, such as ones under 1000 ms.
				theActivity.removeInvalidVoices();
				LogUtil.debug(theActivity.tag, "recordTime="
						+ theActivity.recordTimeMsec + "  path="
						+ recordPath + "<timeTmp--->" + timeTmp);
			}
				break;
			// Saves the audio settings by rebuilding the voice data on the UI thread;
			// isSavingVoice prevents a nested save.
			case 43:
				if (!theActivity.isSavingVoice) {
					theActivity.isSavingVoice = true;
					theActivity.mediaDataController
							.updateVoiceData(theActivity.mediaDatabase);
					theActivity.isSavingVoice = false;
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * The bar gives the video's share of the mix; the music gets 100 minus it, and the voice
	 * service gets that share as a 0 to 1 volume.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		int tmp_video = progress;
		int tmp_music = 100 - tmp_video;

		// 100 is not allowed: setProgress(99) calls this method again with 99, and only that call
		// applies the volumes.
		if (tmp_video == 100) {
			volumeSeekBar.setProgress((tmp_video - 1));
		} else {
			videoVolumeText.setText(tmp_video + "%");
			musicVolumeText.setText(tmp_music + "%");
			// With per-voice volume, only the selected entry changes; otherwise every voice and
			// sound entry gets the new video share.
			if(FxConfig.perVoiceVolume) {
				if (currentSoundEntity != null) {
					currentSoundEntity.musicset_video = tmp_video;
				}
			} else {
				ArrayList<SoundEntity> tmp_vc_list = mediaDatabase
						.getVoiceList();
				if (tmp_vc_list != null) {
					int tmp_vc_list_size = tmp_vc_list.size();
					for (int i = 0; i < tmp_vc_list_size; i++) {
						SoundEntity sound = tmp_vc_list.get(i);
						if (sound != null) {
							sound.musicset_video = tmp_video;
						}
					}
				}
				ArrayList<SoundEntity> tmp_sound_list = mediaDatabase.getSoundList();
				if (tmp_sound_list != null) {
					int tmp_sound_list_size = tmp_sound_list.size();
					for (int i = 0; i < tmp_sound_list_size; i++) {
						SoundEntity audio = tmp_sound_list.get(i);
						if (audio != null) {
							audio.musicset_video = tmp_video;
						}
					}
				}
			}
			
			// For example, progress 30 gives the voice service 0.7 on both channels.
			if(voiceService!=null)
				voiceService.setVolume(tmp_music/(float)100, tmp_music/(float)100);

			if (tmp_video == 0) {
				ToastUtil.show(R.string.video_mute_tip);
			}
			// Each change queues a save through message 43.
			Message msg = new Message();
			msg.what = 43; // save config audio
			previewHandler.sendMessage(msg);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Opens the start/end dialog for the selected entry. It needs a loaded, paused preview and a
	 * selected entry.
	 */
	private void showDurationDialog() {
		if (previewPlayer == null) {
			return;
		}
		if (mediaDataController == null) {
			return;
		}
		if (currentSoundEntity == null) {
			return;
		}
		if (previewPlayer.isPlaying()) {
			ToastUtil.show(R.string.voice_info1);
			return;
		}

		// The dialog hands back the chosen start and end as an int[] tag on the clicked view; only
		// changed values are written, and only a change moves the timeline and sends message 12.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int[] startEndTime = (int[]) v.getTag();
				boolean isEdted = false;

				if (startEndTime[0] != currentSoundEntity.gVideoStartTime) {
					currentSoundEntity.gVideoStartTime = startEndTime[0];
					isEdted = true;
				}
				if (startEndTime[1] != currentSoundEntity.gVideoEndTime) {
					currentSoundEntity.gVideoEndTime = startEndTime[1];
					isEdted = true;
				}
				
				if (isEdted) {
					timelineView.setCurSoundEntity(currentSoundEntity);
					// Scrolls to 100 ms past the new start so the cursor sits inside the moved
					// entry.
					timelineView.scrollToTime(currentSoundEntity.gVideoStartTime + 100, true);
					Message msg = new Message();
					msg.what = 12; // sound
									// edit
					previewHandler.sendMessage(msg);
				}
			}
		};

		int[] startEndTime = timelineView
				.getAdjustableRange(currentSoundEntity);
		// The upper bound from the timeline is reduced by the entry's duration before it is passed
		// as the second bound to the dialog.
		startEndTime[1] -= currentSoundEntity.duration;
		int currentWaveformTime = (int) (previewPlayer.getRenderTime() * 1000);
		DialogUtils.showDurationInputDialogFull(this, listener, null,
				startEndTime[0], startEndTime[1], currentWaveformTime,
				currentSoundEntity.gVideoStartTime,
				currentSoundEntity.gVideoEndTime, true,
				currentSoundEntity.duration);
	}
}
