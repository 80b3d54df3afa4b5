/*
 * Plays one video chosen by the launching intent and lets the user pick a split point on a seek
 * bar; the export button then passes the source path, two output paths, that point and the
 * duration to Tools.startVideoExportSimple. onCreate reads the intent into a playlist, and
 * selectSurface shows either the default-player surface or the VLC surface based on the file
 * extension. The visible surface's creation callback builds the player in preparePlayer. Every
 * player callback is turned into a Message for playerHandler, whose handleMessage updates the time
 * labels and seek bar, starts playback once prepared, and switches to the VLC surface when the
 * default player reports an error. The activity and its callbacks share mediaPlayer, prepared,
 * started, duration and splitPosition.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;

public class SplitActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		AbsMediaPlayer.OnBufferingUpdateListener, AbsMediaPlayer.OnCompletionListener,
		AbsMediaPlayer.OnErrorListener, AbsMediaPlayer.OnInfoListener,
		AbsMediaPlayer.OnPreparedListener, AbsMediaPlayer.OnProgressUpdateListener,
		AbsMediaPlayer.OnVideoSizeChangedListener {

	private Context context;
	private SurfaceView vlcSurfaceView, defSurfaceView;
	private SurfaceHolder vlcSurfaceHolder, defSurfaceHolder;

	/**
	 * Holds only the source path from the intent; it is the input list handed to the export call.
	 */
	private ArrayList<String> paths = new ArrayList<String>();
	private String filePath;
	private String outputPath = null;
	private String outputPath2 = null;
	private String fileName;
	/**
	 * Set when the user releases the seek bar, in the same units as the player's positions. It
	 * stays 0 until the first drag, so exporting before any drag passes 0.
	 */
	private int splitPosition = 0;
	TextView splitTimeText;
	File outputDir;

	private Button exportButton;
	private Button backButton;
	// mediaplayer
	private AbsMediaPlayer mediaPlayer = null;
	/**
	 * Target of every player listener callback. initHandler must create it before a player exists,
	 * because each callback calls sendMessage on it directly.
	 */
	private Handler playerHandler;
	private Handler handler;
	private ArrayList<String> playlist = null;
	/**
	 * Index into playlist, set by readIntent. It stays -1 only when readIntent finds no playlist,
	 * and onCreate returns early in that case.
	 */
	private int selectedIndex = -1;
	private ArrayList<String> nameList = null;
	private boolean prepared = false;
	/**
	 * Together with prepared, makes startPlaybackIfReady auto-start the video at most once for
	 * each activity instance.
	 */
	private boolean started = false;
	private boolean autoPlay = true;
	private int currentPosition = -1;
	/**
	 * Stays -1 until a progress message brings a non-negative duration. It also sets the seek bar
	 * maximum and is passed to the export.
	 */
	private int duration = -1;
	private boolean enabled = true;
	/**
	 * Passed to layoutVideo as its mode; 0 keeps the video's own aspect ratio.
	 */
	private int scaleMode = 0;

	private AudioService audioService = null;

	private static String EXTRA_PATH = "path";
	private Button playButton;
	private SeekBar seekBar;
	private int timeoutMillis = 5000;

	private int bufferPercent = 0;

	TextView currentTimeText;
	TextView durationText;

	private String outputPath1 = null;
	private String outputPath3 = null;

	private int pendingSeek = 0;
	private int pendingFlag = 0;
	private int pendingIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.loadFfmpegLibrary();
		setContentView(R.layout.split_activity);

		context = this;
		handler = new Handler();

		initViews();
		initOptional();

		// Created before readIntent and initSurfaces so that player callbacks always find a
		// handler to post to.
		initHandler();
		readIntent();
		// readIntent calls finish() for an empty or missing playlist, but finish() does not end
		// onCreate. This return is what stops initSurfaces and playlist.get from running.
		if (playlist == null || playlist.size() == 0) {
			return;
		}

		initSurfaces();

		// This runs only when readIntent found a playlist that is not empty.
		String path = playlist.get(selectedIndex);
		LogUtil.info("cxs", "uri=" + path);
		// Shows one surface and hides the other. Only the surface left visible is expected to
		// reach surfaceCreated and prepare a player.
		selectSurface(path, false);
	}

	public void initViews() {

		fileName = getIntent().getStringExtra("name");
		filePath = getIntent().getStringExtra(EXTRA_PATH);
		paths.add(filePath);

		// A missing name extra, as with the view action, leaves fileName null and unchanged here.
		int pos = fileName == null ? -1 : fileName.lastIndexOf('.');
		// lastIndexOf keeps every dot but the last; for example "holiday.clip.mp4" becomes
		// "holiday.clip".
		if (pos != -1) {
			fileName = fileName.substring(0, pos);
		}

		SimpleDateFormat df = new SimpleDateFormat("MMddHHmm");// 设置日期格式
		String now = df.format(new Date());// new Date()为获取当前系统时间

		createProgressDialog(this, "Splitting...");
		outputDir = new File(VideoEditorApplication.getOutputDirectory());
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}
		// For fileName "clip" the outputs are clip_00.mp4 and clip_01.mp4 in the output directory.
		// A null fileName is concatenated as the text "null".
		outputPath = outputDir + File.separator + fileName + "_00.mp4";
		outputPath2 = outputDir + File.separator + fileName + "_01.mp4";
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		exportButton = (Button) findViewById(R.id.btn_split_export);
		exportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are read at click time, so the latest split point is used. duration is
				// still -1 if no progress update has arrived yet.
				Tools.startVideoExportSimple(SplitActivity.this, 1, paths,
						outputPath, outputPath2, splitPosition, duration, 0, 0);
			}
		});

		currentTimeText = (TextView) findViewById(R.id.tx_bar_1);
		durationText = (TextView) findViewById(R.id.tx_bar_2);
		splitTimeText = (TextView) findViewById(R.id.tx_bar_split);
		seekBar = (SeekBar) findViewById(R.id.SeekBar01);
		seekBar.setProgress(0);
		// An anonymous listener is used here, so the activity's own SeekBar methods are not
		// attached. Only releasing the thumb seeks the player and records the split point;
		// dragging alone does neither.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromTouch) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Ranges from 0 to the maximum, which the progress handler sets to the duration,
				// so the value can go straight to seekTo.
				int progress = seekBar.getProgress();
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(progress);
				}
				LogUtil.info("cxs", "progress=" + progress);
				splitTimeText.setText(SystemUtility.getTimeMinSecFormt(progress));
				splitPosition = progress;
			}
		});

		playButton = (Button) findViewById(R.id.img_video);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between pause and play and swaps the button icon to show the opposite
				// action.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						if (mediaPlayer != null) {
							mediaPlayer.pause();
						}
						playButton
								.setBackgroundResource(R.drawable.btn_preview_play_select);
					} else {
						if (mediaPlayer != null) {
							mediaPlayer.start();
						}
						playButton
								.setBackgroundResource(R.drawable.btn_preview_pause_select);
						// 判断media player状态
						handleMode(4);
					}
				}
			}
		});

	}

	public void initOptional() {
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 
	 * Description 准备播放器
	 * 
	 * @param isDefault
	 *            是否让Android的默认播放器处理
	 */
	protected void preparePlayer(boolean isDefault, String path, SurfaceHolder holder) {

		// getMediaPlayer picks the implementation from isDefault. Listeners are attached and reset
		// is called before the data source is set, and prepareAsync returns at once. Readiness
		// arrives later through onPrepared as a message.
		mediaPlayer = AbsMediaPlayer.getMediaPlayer(isDefault);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnProgressUpdateListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.reset();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setDataSource(path);
		mediaPlayer.prepareAsync();
		mediaPlayer.setFrameGrabMode(0);
	}

	/**
	 * 
	 * Description 初始化界面
	 * 
	 */
	protected void initSurfaces() {
		/***
		 * ****************** VLC *******************
		 */
		vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
		vlcSurfaceHolder = vlcSurfaceView.getHolder();
		vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		// The VLC surface owns a VLC player: creating the surface prepares one, and destroying it
		// releases it.
		vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			
			// 创建时
			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				preparePlayer(false, playlist.get(selectedIndex),
						vlcSurfaceHolder);
			}

			// 改变时
			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
				if (vlcSurfaceView.getVisibility() == View.VISIBLE) {

				}
				mediaPlayer.setDisplay(arg0);
			}

			// 销毁时
			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				LogUtil.debug("emmaplayer", "destroyMediaPlayer\n");
				releasePlayer(false);
			}
		});
		vlcSurfaceView.setOnTouchListener(this);

		/***
		 * ****************** DEFAULT *******************
		 */
		defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
		defSurfaceView.setOnTouchListener(this);
		defSurfaceHolder = defSurfaceView.getHolder();
		// Only the default-player surface uses push buffers; the VLC surface uses the normal type.
		defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder arg0) {
				preparePlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
					int arg3) {
				mediaPlayer.setDisplay(arg0);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder arg0) {
				releasePlayer(true);
			}
		});
	}

	protected void releasePlayer(boolean isDefault) {
		LogUtil.info("TEST", "$$$ destroyMediaPlayer");
		mediaPlayer.setTimerStop(true);
		// The current player is released and cleared only when its kind matches the surface being
		// destroyed, so destroying one surface leaves the other surface's player alive. Its timer
		// is stopped in either case.
		if (isDefault == isDefPlayer(mediaPlayer)) {
			mediaPlayer.setDisplay(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private static boolean isDefPlayer(Object player) {
		// Compares the exact runtime class name, so a subclass of DefMediaPlayer does not count as
		// the default player.
		return player
				.getClass()
				.getName()
				.compareTo(
						DefMediaPlayer.class.getName() == null ? "" : DefMediaPlayer.class
								.getName()) == 0 ? true : false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onBufferingUpdate(AbsMediaPlayer player, int percent) {
		// Each listener method packs its arguments into a Message for playerHandler. That Handler
		// was created on the thread that ran onCreate, so view updates happen there instead of on
		// the player's callback thread.
		Message msg = new Message();
		msg.obj = player;
		msg.what = 16385;
		msg.arg1 = percent;
		playerHandler.sendMessage(msg);

	}

	@Override
	public void onCompletion(AbsMediaPlayer player) {
		Message msg = new Message();
		msg.obj = player;
		msg.what = 16386;
		playerHandler.sendMessage(msg);

	}

	@Override
	public boolean onError(AbsMediaPlayer player, int what, int extra) {
		Message msg = new Message();
		msg.obj = player;
		msg.what = 16387;
		msg.arg1 = what;
		msg.arg2 = extra;
		playerHandler.sendMessage(msg);

		return true;
	}

	@Override
	public boolean onInfo(AbsMediaPlayer player, int what, int extra) {
		Message msg = new Message();
		msg.obj = player;
		msg.what = 16388;
		msg.arg1 = what;
		msg.arg2 = extra;
		playerHandler.sendMessage(msg);

		return true;
	}

	@Override
	public void onPrepared(AbsMediaPlayer player) {
		Message msg = new Message();
		msg.obj = player;
		msg.what = 16389;
		playerHandler.sendMessage(msg);

	}

	@Override
	public void onProgressUpdate(AbsMediaPlayer player, int pos, int duration) {
		Message msg = new Message();
		msg.obj = player;
		msg.what = 16390;
		msg.arg1 = pos;
		msg.arg2 = duration;
		playerHandler.sendMessage(msg);
	}

	@Override
	public void onVideoSizeChangedListener(AbsMediaPlayer player, int width, int height) {
		Message msg = new Message();
		msg.obj = player;
		msg.what = 16391;
		msg.arg1 = width;
		msg.arg2 = height;
		playerHandler.sendMessage(msg);
	}

	/**
	 * 
	 * Description 读取Intent的数据
	 * 
	 */
	protected void readIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		// Any launch other than ACTION_VIEW reads the "selected", "playlist" and "namelist"
		// extras. A VIEW launch wraps its data URI in a one-item playlist at index 0.
		if (action == null || !action.equals(Intent.ACTION_VIEW)) {

			selectedIndex = intent.getIntExtra("selected", 0);
			playlist = intent.getStringArrayListExtra("playlist");
			nameList = intent.getStringArrayListExtra("namelist");
		} else {

			String uri = intent.getDataString();
			selectedIndex = 0;
			playlist = new ArrayList<String>();
			playlist.add(uri);
		}
		if (playlist == null || playlist.size() == 0) {

			// Only schedules the close; onCreate checks the playlist again and returns.
			finish();
			return;
		}
	}

	/**
	 * 
	 * Description 初始化Handler
	 * 
	 */
	protected void initHandler() {
		playerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16385: // buffering update
					if (prepared) {
						int percent = msg.arg1;
						
					}
					break;
				case 16386: // completion
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(0);
						// 更新图标
						playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
					}

					break;
				case 16387: // error
					// If the default player fails, the VLC surface is forced on and the default
					// surface is hidden, whose destroy callback releases the default player. The
					// break skips the auto-start until the VLC player prepares. A VLC error marks
					// the state as prepared and hides the VLC surface, and auto-start still
					// happens only if a player is held.
					if (isDefPlayer(msg.obj)) {
						// default player failed, switch to the VLC surface.
						String path = playlist.get(selectedIndex);
						selectSurface(path, true);
						break;
					} else if (isVlcPlayer(msg.obj)) {
						// 无法修复的错误。
						prepared = true;
						vlcSurfaceView.setVisibility(View.GONE);
					}
					startPlaybackIfReady();
					break;
				case 16388: // info
					break;
				case 16389: // prepared
					// Messages from player classes other than these two do not set prepared.
					if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
						prepared = true;

					}
					startPlaybackIfReady();
					break;
				case 16390: // progress update
					if (mediaPlayer != null) {
						int pos = msg.arg1;
						int duration = msg.arg2;
						// Negative values are ignored, so the labels and the seek bar maximum keep
						// their last valid values.
						if (duration >= 0) {
							SplitActivity.this.duration = duration;
							durationText.setText(SystemUtility
									.getTimeMinSecFormt(SplitActivity.this.duration));
							seekBar.setMax(SplitActivity.this.duration);
						}
						
						if (pos >= 0) {
							currentPosition = pos;
							currentTimeText.setText(SystemUtility
									.getTimeMinSecFormt(currentPosition));
						}
					}
					break;
				case 16391: // video size changed
					AbsMediaPlayer player = (AbsMediaPlayer) msg.obj;
					// Resizes whichever surface belongs to the kind of player that sent the
					// message.
					SurfaceView surfaceView = isDefPlayer(player) ? defSurfaceView
							: vlcSurfaceView;
					int mode = scaleMode;
					layoutVideo(player, surfaceView, mode);
					break;
				default:
					break;
				}
			}
		};
	}

	protected void selectSurface(String path, boolean forceVlc) {
		boolean isDef = true;
		// The extension is taken from the last dot and lower-cased, so "movie.MKV" gives ".mkv"
		// and goes to VLC. A path with no dot, or a suffix not listed here, stays on the default
		// player.
		int index = path.lastIndexOf('.');
		if (index != -1) {
			String ext = path.substring(index);
			ext = ext.toLowerCase();
			// these formats are played on the VLC surface
			if (ext.compareTo(".flv") == 0 || ext.compareTo(".hlv") == 0
					|| ext.compareTo(".m3u8") == 0 || ext.compareTo(".mkv") == 0
					|| ext.compareTo(".rm") == 0 || ext.compareTo(".rmvb") == 0) {
				isDef = false;
			}
		}
		// Used after a default-player error to show the VLC surface even for extensions the
		// default player normally plays.
		if (forceVlc) {
			isDef = false;
		}
		defSurfaceView.setVisibility(isDef ? View.VISIBLE : View.GONE);
		vlcSurfaceView.setVisibility(isDef ? View.GONE : View.VISIBLE);
	}

	private static boolean isVlcPlayer(Object player) {
		// Matches the exact runtime class name of VlcMediaPlayer only.
		return player
				.getClass()
				.getName()
				.compareTo(
						VlcMediaPlayer.class.getName() == null ? "" : VlcMediaPlayer.class
								.getName()) == 0
				||
				player.getClass()
						.getName()
						.compareTo(
								VlcMediaPlayer.class.getName() == null ? ""
										: VlcMediaPlayer.class.getName()) == 0 ? true
				: false;
	}

	private void handleMode(int mode) {
		switch (mode) {
		default:
			return;
		}
	}

	protected void startPlaybackIfReady() {
		// prepared can be set before the player is stored, or after it is released, so the null
		// check keeps start from running without a player.
		if (!started) {

			if (prepared && mediaPlayer != null) {
				mediaPlayer.start();
				started = true;
				// 更新图标
				playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
			}
		}
	}

	protected void layoutVideo(AbsMediaPlayer player, SurfaceView surfaceView, int mode) {

		int ow = player.getVideoWidth(); // 视频的原始宽高
		int oh = player.getVideoHeight();
		// Does nothing until the player reports positive video dimensions.
		if (ow > 0 && oh > 0) {

			// Sets the surface buffer to the video's pixel size, separate from the view size set
			// further down.
			surfaceView.getHolder().setFixedSize(ow, oh);

			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = getWindowManager().getDefaultDisplay().getHeight();

			// aspect ratio to fit into; not applied when either part is not positive
			int fw = 16;
			int fh;
			switch (mode) {
			case 0: // keep the video's own ratio
				fw = ow;
				fh = oh;
				break;
			case 1: // fill the screen
				fw = -1;
				fh = -1;
				break;
			case 2: // original size
				fw = -1;
				fh = -1;
				w = ow;
				h = oh;
				break;
			case 3: // 4:3
				fw = 4;
				fh = 3;
				break;
			case 4: // 16:9
				fh = 9;
				break;
			case 5: // 16:10
				fh = 10;
				break;
			default:
				fw = -1;
				fh = -1;
				break;
			}

			// Shrinks one side to fit the ratio. For example, mode 0 with 1280x720 video on a
			// 1080x1920 screen gives 0.5625 < 1.777, so h = 1080*720/1280 = 607 with integer
			// truncation, and w stays 1080.
			if (fw > 0 && fh > 0) {
				double iw = (double) w / h, im = (double) fw / fh;
				if (iw > im) {
					w = h * fw / fh;
				} else {
					h = w * fh / fw;
				}
			}

			ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
			int vh = surfaceView.getBottom() - surfaceView.getTop();
			param.width = w;
			// The height is capped at the view's current laid-out height.
			param.height = vh < h ? vh : h;
			surfaceView.setLayoutParams(param);
			surfaceView.invalidate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1 this only logs the returned path, start time and end time; it does
		// not change any state.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					Bundle extraBundle = data.getExtras();
					if (extraBundle != null) {
						String musicPath = extraBundle.getString("path");
						String startTimeString = extraBundle
								.getString("starttime");
						String endTimeString = extraBundle.getString("endtime");
						LogUtil.info("cxs", "musicPath=" + musicPath
								+ "---startTimeString=" + startTimeString
								+ "---endTimeString=" + endTimeString);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Activity 终止时调用
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Only pauses the player; release happens through the surface destroy callbacks.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public static ProgressDialog createProgressDialog(Activity activity,
			String title) {

		// Builds a cancelable horizontal dialog with the given text as its message. The caller
		// must call show() for it to appear.
		ProgressDialog mypDialog = new ProgressDialog(activity);
		// 实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置进度条风格，风格为长形
		mypDialog.setTitle("Please wait");
		// 设置ProgressDialog 标题
		mypDialog.setMessage(title);
		// 设置ProgressDialog 提示信息
		mypDialog.setIcon(android.R.drawable.ic_menu_upload);
		// 设置ProgressDialog 标题图标
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setProgress(100);
		mypDialog.setCancelable(true);
		// 设置ProgressDialog 是否可以按退回按键取消

		return mypDialog;
	}

}
