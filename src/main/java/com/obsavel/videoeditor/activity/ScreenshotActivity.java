/*
 * Plays one video taken from the launching intent and saves a still of the current position on
 * request. onCreate reads the intent into playlist and selectedIndex, and showSurfaceFor makes one
 * of two SurfaceViews visible; that surface's surfaceCreated callback builds the shared
 * mediaPlayer through preparePlayer. Player callbacks are turned into Messages for playerHandler,
 * which on the UI thread starts playback once prepared, mirrors progress into the seek bar and
 * labels, switches from the default surface to the VLC one on error, and resizes the surface.
 * startSnapshot works on a background thread from currentPosition and reports back through
 * snapshotHandler.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.melvetor.danmaku.helper.SystemUtility;
import org.melvetor.danmaku.player.AbsMediaPlayer;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnBufferingUpdateListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnCompletionListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnErrorListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnInfoListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnPreparedListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnProgressUpdateListener;
import org.melvetor.danmaku.player.AbsMediaPlayer.OnVideoSizeChangedListener;
import org.melvetor.danmaku.player.DefMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.melvetor.danmaku.player.VlcMediaPlayer;
import org.dradelor.videoeditor.database.ProjectDatabase;

public class ScreenshotActivity extends BaseActivity implements
        OnClickListener, OnTouchListener,
        OnSeekBarChangeListener, OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener, OnInfoListener, OnPreparedListener,
        OnProgressUpdateListener, OnVideoSizeChangedListener {
    public static String MODE_TRIM = "trim";
    public static String MODE_SPLIT = "split";
    public static String MODE_SCREENSHOT = "screenshot";
    /**
     * Intent extra key whose value initViews stores in inputPath.
     */
    private static String PATH_EXTRA = "path";
    private Button backButton;
    private String inputPath;
    private Button shotButton;
    private Context context;
    private SeekBar seekBar;
    TextView currentTimeView;
    TextView durationView;
    File outputDir;
    private Button playButton;
    private SurfaceView defSurfaceView;
    private SurfaceHolder defSurfaceHolder;
    private SurfaceView vlcSurfaceView;
    private SurfaceHolder vlcSurfaceHolder;
    /**
     * Built in initHandler with the no-argument Handler constructor during onCreate, so its
     * messages are handled on the main thread's looper.
     */
    private Handler playerHandler;
    /**
     * The single live player, assigned by preparePlayer when a surface is created and set to null
     * by releasePlayer when its surface is destroyed; many callers check for null because the
     * surface lifecycle can clear it at any time.
     */
    private AbsMediaPlayer mediaPlayer = null;
    private ArrayList<String> playlist = null;
    /**
     * Index into playlist; stays -1 until readIntent sets it, and the surface callbacks read
     * playlist.get(selectedIndex).
     */
    private int selectedIndex = -1;
    private ArrayList<String> nameList = null;
    /**
     * Set by the prepared and error cases of playerHandler; together with started it lets
     * startPlaybackIfReady start the player just once.
     */
    private boolean prepared = false;
    private boolean started = false;
    private boolean autoPlay = true;
    private int initialPosition = 0;
    /**
     * Latest position reported by the player, -1 before the first progress update; startSnapshot
     * uses it as the capture time.
     */
    private int currentPosition = -1;
    private int duration = -1;
    private boolean seekable = true;
    /**
     * Passed to resizeVideoView on every size change; 0 selects the video's own aspect ratio.
     */
    private int displayMode = 0;
    private AudioService audioService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is built before readIntent and before the surfaces, because player callbacks
        // can arrive as soon as a surface is created and the surface callbacks index playlist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screenshot_activity);
        context = this;
        initViews();
        initOptional();
        initHandler();
        readIntent();
        // A missing "playlist" extra or an empty list ends the activity before any surface or
        // player is created.
        if (playlist == null || playlist.size() == 0) {
            finish();
        } else {
            // Callbacks are registered on both surfaces first; showSurfaceFor then decides which
            // one becomes visible and so which player kind is built.
            initSurfaces();
            String uri = playlist.get(selectedIndex);
            LogUtil.debug("cxs", "uri=" + uri);
            showSurfaceFor(uri, false);
            Tools.resetProgress(0);
        }
    }

    public void initViews() {
        outputDir = new File(FileManager.getDcimDirForStorageAlt(3));
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        inputPath = getIntent().getStringExtra(PATH_EXTRA);

        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        shotButton = (Button) findViewById(R.id.btn_shot);
        shotButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                startSnapshot();
            }
        });

        currentTimeView = (TextView) findViewById(R.id.tx_bar_1);
        durationView = (TextView) findViewById(R.id.tx_bar_2);
        seekBar = (SeekBar) findViewById(R.id.SeekBar01);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code (the progress-update case of playerHandler) also reaches
                // here; returning early keeps those updates from seeking the player back to the
                // position it just reported.
                if (!fromUser) {
                    return;
                }

                if (mediaPlayer != null) {
                    // Seek bar units equal player position units because the progress-update case
                    // sets the bar's max to the reported duration.
                    mediaPlayer.seekTo(progress);
                    LogUtil.debug("cxs", "progress=" + progress);
                }
            }
        });

        playButton = (Button) findViewById(R.id.img_video);
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Toggles pause and play and swaps the button image to match; before a player
                // exists the tap does nothing.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.pause();
                        }
                        playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.start();
                        }
                        playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
                        applyMode(4);
                    }
                }
            }

        });
    }

    /**
     * The buttons and the seek bar use the anonymous listeners from initViews, so this and the
     * activity-level seek bar callbacks below are not the ones they report to.
     */
    @Override
    public void onClick(final View view) {

    }

    public void initOptional() {
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a player of the requested kind, routes every event to this activity, binds it to the
     * surface and begins an asynchronous prepare; the result arrives later as the prepared case of
     * playerHandler.
     */
    protected void preparePlayer(final boolean defPlayer, final String path, final SurfaceHolder holder) {

        mediaPlayer = AbsMediaPlayer.getMediaPlayer(defPlayer);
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
        mediaPlayer.setFrameGrabMode(1);

    }

    /**
     * Each surface builds its own player kind when created and releases it when destroyed, so
     * toggling visibility in showSurfaceFor is what switches players.
     */
    protected void initSurfaces() {
        // VLC player output surface
        vlcSurfaceView = (SurfaceView) findViewById(R.id.player_surface_vlc);
        vlcSurfaceHolder = vlcSurfaceView.getHolder();
        vlcSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        vlcSurfaceHolder.addCallback(new SurfaceHolder.Callback()

        {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                LogUtil.debug("cxs", "mSurfaceHolderVlc start");
                preparePlayer(false, playlist.get(selectedIndex), vlcSurfaceHolder);
            }

            @Override
            public void surfaceChanged(final SurfaceHolder holder, final int format,
                                       final int width, final int height) {
                if (vlcSurfaceView.getVisibility() == View.VISIBLE) {
                }
                // Rebinds the player to the holder whenever the surface's format or size changes.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(final SurfaceHolder holder) {
                LogUtil.debug("emmaplayer", "destroyMediaPlayer\n");
                // Passing false releases only when the current player is not the default kind; see
                // releasePlayer.
                releasePlayer(false);
            }
        });
        vlcSurfaceView.setOnTouchListener(this);

        // Default player output surface
        defSurfaceView = (SurfaceView) findViewById(R.id.player_surface_def);
        defSurfaceView.setOnTouchListener(this);
        defSurfaceHolder = defSurfaceView.getHolder();
        defSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        defSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                LogUtil.debug("cxs", "mSurfaceHolderDef start");
                // Uses the default player kind for this surface.
                preparePlayer(true, playlist.get(selectedIndex), defSurfaceHolder);
            }

            @Override
            public void surfaceChanged(final SurfaceHolder holder, final int format,
                                       final int width, final int height) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceDestroyed(final SurfaceHolder holder) {
                releasePlayer(true);
            }
        }

        );
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onBufferingUpdate(AbsMediaPlayer mp, int percent) {

        // Each listener callback only repackages its arguments into a Message, with the sending
        // player in obj so the handler can tell the two kinds apart. The buffering code 16385 has
        // no case in playerHandler and is ignored.
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16385;
        msg.arg1 = percent;
        playerHandler.sendMessage(msg);
    }

    @Override
    public void onCompletion(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16386;
        playerHandler.sendMessage(msg);
    }

    @Override
    public boolean onError(AbsMediaPlayer mp, int what, int extra) {

        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16387;
        msg.arg1 = what;
        msg.arg2 = extra;
        playerHandler.sendMessage(msg);
        return true;
    }

    @Override
    public boolean onInfo(AbsMediaPlayer mp, int what, int extra) {

        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16388;
        msg.arg1 = what;
        msg.arg2 = extra;
        playerHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void onPrepared(AbsMediaPlayer mp) {
        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16389;
        playerHandler.sendMessage(msg);
    }

    @Override
    public void onProgressUpdate(AbsMediaPlayer mp, int progress, int duration) {

        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16390;
        msg.arg1 = progress;
        msg.arg2 = duration;
        playerHandler.sendMessage(msg);

    }

    @Override
    public void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height) {

        Message msg = new Message();
        msg.obj = mp;
        msg.what = 16391;
        msg.arg1 = width;
        msg.arg2 = height;
        playerHandler.sendMessage(msg);
    }

    /**
     * Releases the current player only when its kind matches the surface being destroyed. When a
     * switch to the VLC surface hides the default one, the default surface's destruction therefore
     * cannot tear down a VLC player that has already replaced it.
     */
    protected void releasePlayer(final boolean defPlayer) {

        LogUtil.debug("TEST", "$$$ destroyMediaPlayer");
        if (defPlayer == isDefPlayer(mediaPlayer)) {
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Matches the exact runtime class name, so a subclass of DefMediaPlayer would not count as the
     * default player.
     */
    private static boolean isDefPlayer(final Object player) {
        return player.getClass().getName()
                .compareTo(DefMediaPlayer.class.getName()) == 0;
    }

    /**
     * Supports two launch forms: ACTION_VIEW with a data URI gives a one-entry playlist at index
     * 0; otherwise the "selected" (default 0), "playlist" and "namelist" extras are used, and a
     * missing playlist extra leaves playlist null.
     */
    protected void readIntent() {
        final Intent intent = getIntent();
        final String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            final String uri = intent.getDataString();
            selectedIndex = 0;
            playlist = new ArrayList<String>();
            playlist.add(uri);
        } else {
            selectedIndex = intent.getIntExtra("selected", 0);
            playlist = intent.getStringArrayListExtra("playlist");
            nameList = intent.getStringArrayListExtra("namelist");
        }
    }

    protected void initHandler() {
        // Handle player events
        playerHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    // If playback started here, the player rewinds and pauses and the UI resets,
                    // and clearing started lets a later prepared event start it again. If it never
                    // started, the activity rewinds, shows a toast and closes.
                    case 16386: // completion
                        if (started) {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                mediaPlayer.seekTo(0);
                            }
                            currentPosition = 0;
                            currentTimeView.setText(SystemUtility
                                    .getTimeMinSecFormt(currentPosition));
                            seekBar.setProgress(currentPosition);
                            playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                            started = false;
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.seekTo(0);
                                currentPosition = 0;
                                currentTimeView.setText(SystemUtility
                                        .getTimeMinSecFormt(currentPosition));
                                seekBar.setProgress(currentPosition);
                                playButton.setBackgroundResource(R.drawable.btn_preview_play_select);
                                ToastUtil.show("Playback finished", -1, 1);
                                finish();
                            }
                        }
                        break;
                    // prepared is set only when the sender is one of the two known classes, but a
                    // start is attempted in both cases.
                    case 16389: // prepared
                        if (isDefPlayer(msg.obj) || isVlcPlayer(msg.obj)) {
                            prepared = true;

                        }
                        startPlaybackIfReady();
                        break;
                    case 16390: // progress update
                        if (mediaPlayer != null) {
                            // Duration is applied before position so that setMax runs before
                            // setProgress; SeekBar clamps progress to its current max. Negative
                            // values leave the matching view unchanged.
                            int value = msg.arg2;
                            if (value >= 0) {
                                duration = value;
                                durationView.setText(SystemUtility
                                        .getTimeMinSecFormt(duration));
                                seekBar.setMax(duration);
                            }
                            value = msg.arg1;
                            if (value >= 0) {
                                currentPosition = value;
                                currentTimeView.setText(SystemUtility
                                        .getTimeMinSecFormt(currentPosition));
                                seekBar.setProgress(currentPosition);
                            }
                        }
                        break;
                    case 16387: // error

                        // The default player's error switches to the VLC surface and breaks
                        // without trying to start; its own surface callbacks then build the VLC
                        // player.
                        if (isDefPlayer(msg.obj)) {
                            // When using default player and player throws
                            // error, it activates VLC player
                            showSurfaceFor(playlist.get(selectedIndex), true);
                            break;
                        } else if (isVlcPlayer(msg.obj)) {
                            // For a VLC error the surface is hidden and prepared is set, so
                            // startPlaybackIfReady still runs against whatever player is current.
                            prepared = true;
                            vlcSurfaceView.setVisibility(View.GONE);
                        }

                        startPlaybackIfReady();
                        break;
                    case 16391: // video size changed

                        // Resizes whichever surface matches the kind of the sending player, using
                        // the activity's displayMode field.
                        final AbsMediaPlayer player = (AbsMediaPlayer) msg.obj;
                        SurfaceView surfaceView;
                        if (isDefPlayer(player)) {
                            surfaceView = defSurfaceView;
                        } else {
                            surfaceView = vlcSurfaceView;
                        }
                        final int displayMode = ScreenshotActivity.this.displayMode;
                        resizeVideoView(player, surfaceView, displayMode);
                        break;
                }
            }
        };
    }

    protected void showSurfaceFor(final String videoPath, final boolean forced) {
        boolean initDefPlayer = true;
        // Select player to be used
        final int separatorPosition = videoPath.lastIndexOf('.');
        if (separatorPosition != -1) {
            final String extension = videoPath.substring(separatorPosition)
                    .toLowerCase();
            if (extension.compareTo(".flv") == 0
                    || extension.compareTo(".hlv") == 0
                    || extension.compareTo(".m3u8") == 0
                    || extension.compareTo(".mkv") == 0
                    || extension.compareTo(".rm") == 0
                    || extension.compareTo(".rmvb") == 0) {
                initDefPlayer = false;
            }
        }
        if (forced) {
            initDefPlayer = false;
        }
        defSurfaceView.setVisibility(initDefPlayer ? View.VISIBLE
                : View.GONE);
        vlcSurfaceView.setVisibility(initDefPlayer ? View.GONE
                : View.VISIBLE);
    }

    /**
     * Matches the exact runtime class name of VlcMediaPlayer.
     */
    private static boolean isVlcPlayer(final Object player) {
        return player.getClass().getName()
                .compareTo(VlcMediaPlayer.class.getName()) == 0
                || player.getClass().getName()
                .compareTo(VlcMediaPlayer.class.getName()) == 0;
    }

    private void applyMode(int modeIndex) {
        switch (modeIndex) {
        }
    }

    /**
     * Starts only if not already started, the prepare or error handling has set prepared, and a
     * player exists, so repeated prepared or error messages cause at most one start.
     */
    protected void startPlaybackIfReady() {
        if (!started && prepared && mediaPlayer != null) {
            mediaPlayer.start();

            started = true;
            playButton.setBackgroundResource(R.drawable.btn_preview_pause_select);
        }
    }

    /**
     * Sets the surface buffer to the video's pixel size, then sizes the view. Mode 2 uses the
     * source pixels. Modes 0, 3, 4 and 5 fit the chosen ratio inside the screen, and other modes
     * fill the screen. Example: mode 4 (16:9) on a 1080x1920 screen gives 0.5625 < 1.78, so the
     * view is 1080 wide and 9*1080/16 = 607 high (integer division). Mode 0 with a 1280x720 video
     * on a 1920x1080 screen gives equal ratios, so the else branch yields 1920x1080.
     */
    protected void resizeVideoView(final AbsMediaPlayer player,
                                   final SurfaceView videoView, final int displayMode) {
        final int videoWidth = player.getVideoWidth(), videoHeight = player
                .getVideoHeight();
        // Sizes of zero or less, for example before the first frame is decoded, leave the view
        // unchanged.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        videoView.getHolder().setFixedSize(videoWidth, videoHeight);
        final int screenWidth, screenHeight, videoSourceWidth, videoSourceHeight;
        final ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        videoSourceWidth = videoWidth;
        videoSourceHeight = videoHeight;
        switch (displayMode) {
            case 2:
                // Original
                layoutParams.width = videoSourceWidth;
                layoutParams.height = videoSourceHeight;
                break;
            default:
                int videoAspectWidth, videoAspectHeight;
                switch (displayMode) {
                    case 0:
                        // Video's own aspect ratio
                        videoAspectWidth = videoSourceWidth;
                        videoAspectHeight = videoSourceHeight;
                        break;
                    case 3:
                        // 4:3
                        videoAspectWidth = 4;
                        videoAspectHeight = 3;
                        break;
                    case 4:
                        // 16:9
                        videoAspectWidth = 16;
                        videoAspectHeight = 9;
                        break;
                    case 5:
                        // 16:10
                        videoAspectWidth = 16;
                        videoAspectHeight = 10;
                        break;
                    default:
                        videoAspectWidth = -1;
                        videoAspectHeight = -1;
                        break;
                }
                if (videoAspectWidth > 0 && videoAspectHeight > 0) {
                    // When the screen is relatively wider than the target ratio, the height is
                    // fixed to the screen and the width is derived; otherwise the width is fixed
                    // and the height is derived.
                    if ((double) screenWidth / screenHeight > (double) videoAspectWidth
                            / videoAspectHeight) {
                        layoutParams.width = videoAspectWidth * screenHeight
                                / videoAspectHeight;
                        layoutParams.height = screenHeight;
                    } else {
                        layoutParams.width = screenWidth;
                        layoutParams.height = videoAspectHeight * screenWidth
                                / videoAspectWidth;
                    }
                } else {
                    // Full screen
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenHeight;
                }
                break;
        }
        videoView.setLayoutParams(layoutParams);
        videoView.invalidate();
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pauses; the player is released through the surfaceDestroyed callbacks, not here.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Runs the capture off the UI thread. The TimeUtil calls log how long each stage takes. The
     * shot's time is currentPosition, so before the first progress update it is -1.
     */
    public void startSnapshot() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TimeUtil.markStartTime();
                String dir = FileManager.getDcimDirForStorage(3);
                String tempdir = VideoEditorApplication.getTempDir();

                // Creates the output and temp directories if they are absent, before the capture
                // writes into them.
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file2 = new File(tempdir);
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                LogUtil.debug("DoSnapshotNew","shotGapTime 1 --- " + TimeUtil.getElapsedSinceStart());
                TimeUtil.markStartTime();
                ProjectDatabase projectInfo = new ProjectDatabase(
                        playlist.get(selectedIndex), dir, tempdir);
                projectInfo.mProjdata.SnapshotTimeSpot = currentPosition;
                SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
                // The name is appended to dir with no separator added, so dir is expected to end
                // with one. The stamp has ten digits (month, day, hour, minute, second), so two
                // shots in the same second get the same name.
                projectInfo.mProjdata.outputFilePath = dir + "vshow_" + sdf.format(new Date()) + ".jpg";
                // Stored before the capture so snapshotHandler can show it; the worker thread
                // writes this field and the main thread reads it.
                lastSnapshotPath = projectInfo.mProjdata.outputFilePath;
                projectInfo.mProjdata.emptyAudioPath = tempdir + "test.aac";
                LogUtil.debug("DoSnapshotNew","shotGapTime 2 --- " + TimeUtil.getElapsedSinceStart());
                TimeUtil.markStartTime();
                int snapshotResult = Tools.takeSnapshot(projectInfo);
                // The capture's int result is sent as the message code; only a result of 0 leads
                // to the saved-path toast.
                snapshotHandler.sendEmptyMessage(snapshotResult);
                LogUtil.debug("DoSnapshotNew","shotGapTime 4 --- " +TimeUtil.getElapsedSinceStart());
                TimeUtil.markStartTime();
            }
        }).start();
    }

    private int snapshotIntervalMs = 5000;

    private int frameOffset = 0;

    String lastSnapshotPath = null;

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and can safely show a toast.
     */
    Handler snapshotHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LogUtil.debug("DoSnapshotNew","shotGapTime 3 --- " +TimeUtil.getElapsedSinceStart());
                TimeUtil.markStartTime();
                if (lastSnapshotPath != null)
                    ToastUtil.show( context.getResources().getString(R.string.screenshots_have_been_saved)
                            + lastSnapshotPath,
                            -1, 1);
            }
        }
    };

}
