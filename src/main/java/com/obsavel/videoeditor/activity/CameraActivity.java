package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.CaptureClipAdapter;
import com.obsavel.videoeditor.adapter.CaptureFilterAdapter;
import com.obsavel.videoeditor.adapter.CaptureHdpiAdapter;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.entity.FxItem;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.service.CaptureAudioService;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.PopupWindowHelper;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.CameraSizeComparator;
import com.obsavel.videoeditor.util.CameraUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.OrientationListener;
import com.obsavel.videoeditor.util.ScreenOrientation;
import com.obsavel.videoeditor.util.ViewSize;
import com.obsavel.videoeditor.view.HorizontalListView;
import com.obsavel.videoeditor.view.RotateImageView;
import com.obsavel.videoeditor.view.RotateViewGroup;

import hl.productor.player.VideoPlayerView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

/**
 * The activity is its own OnGestureListener, for the gestureDetector, and its own OnClickListener,
 * so every toolbar button and its parent container is routed into the single onClick switch below.
 */
@SuppressLint("ResourceAsColor")
public class CameraActivity extends Activity implements OnGestureListener, OnClickListener {

    /**
     * Container for the GL player view. A click on it closes the resolution panel if it is open,
     * and once the GL view is added its touch listener also requests tap-to-focus.
     */
    private RelativeLayout glContainer;

    /**
     * Raised by setSharedTexture and cleared by resetState and handleLifecycle(true). The thread
     * started in onWindowFocusChanged polls this flag every 100 ms and only calls openCamera once
     * it is true.
     */
    public static boolean surfaceReady = false;

    /**
     * Texture that openCamera passes to setPreviewTexture. It is static so setSharedTexture can
     * store it without holding an activity instance, and toggleRecording and the camera switch
     * reuse it when they reopen the camera.
     */
    public static SurfaceTexture sharedSurfaceTexture;
    /**
     * Preview size clamped to the screen and stored with width and height swapped, so it describes
     * the portrait view of a landscape camera frame; written by openCamera.
     */
    public static ViewSize previewSize;

    /**
     * Record button: its click toggles recording, and its selected state is driven by
     * setToolbarVisible.
     */
    private RotateImageView toggleButton;

    private TextView countText;

    private RotateImageView backArrow;
    private RotateImageView flashlightButton;
    private RotateImageView switchShootButton;
    private RotateImageView moreButton;
    private RotateViewGroup recRotateLayout;


    /**
     * Holds the duration text and the red marker; invisible until the first recording starts, then
     * kept visible even after recording stops.
     */
    private LinearLayout recDurationLayout;
    private ImageView recMarker;
    private TextView durationText;

    private LinearLayout navigationLayout;


    private LinearLayout bottomLayout;

    private RotateImageView filterButton;
    private RotateImageView musicButton;
    private LinearLayout captureModeLayout;
    private Button videoModeButton;
    private Button photoModeButton;
    /**
     * Built in the constructor because it refers back to instance fields. While recording, it
     * reposts itself every updateIntervalMs and ends on its own once recording is false.
     */
    private Runnable timerRunnable;
    /**
     * The timer adds a fixed 100 to recordedMillis on each tick, so that constant and this
     * interval must stay equal or the shown duration drifts from real time.
     */
    private final int updateIntervalMs = 100;
    private VideoPlayerView glView = null;
    private MediaDataController glPlayer = null;
    /**
     * Preview database for the live filter view: rebuilt with a single transparent image clip on
     * every window focus gain, and replaced by a database of the captured clips when OK opens the
     * editor.
     */
    private MediaDatabase mediaDatabase = null;
    private Camera camera = null;

    /**
     * Filled by openCamera from the camera parameters, sorted with CameraSizeComparator(-1) and
     * passed through removeBadSize; the size-list builders read it.
     */
    public List<Camera.Size> supportedVideoSizes = new ArrayList<Camera.Size>();
    public List<Camera.Size> supportedPictureSizes = new ArrayList<Camera.Size>();

    /**
     * The curated size list is built only when the camera reports more than this many sizes; with
     * 3 or fewer, every reported size is offered as is.
     */
    public final int minSizeCount = 3;
    /**
     * Upper bound on how many entries the curated video or photo size list may hold.
     */
    public final int maxPreviewCount = 3;
    /**
     * Camera id passed to CameraUtil.openCamera, CamcorderProfile and the preferences. resetState
     * starts it on the id from CameraUtil.findFrontCameraId, and the switch button toggles it with
     * (cameraIndex + 1) % 2.
     */
    private int cameraIndex = 0;
    /**
     * Running total shown in durationText. It is not reset when a new recording starts, so it
     * grows across clips, and it is recomputed as the sum of cached clip durations when a clip is
     * removed or OK is pressed.
     */
    private int recordedMillis = 0;

    /**
     * True once openCamera has configured the current camera; the exception path of openCamera
     * also sets it. Release paths check it before stopPreview, and openCamera reopens the device
     * only while it is false.
     */
    public boolean cameraPrepared = false;
    private boolean recording = false;
    private boolean photoBusy = false;
    /**
     * Re-entry guard for openCamera, which sets it on entry and clears it on every path after
     * that. The switch button also sets it while the old camera is released, and its worker thread
     * clears it just before calling openCamera.
     */
    private boolean switchingCamera = false;

    final String logTag = "CameraActivity";
    private GestureDetector gestureDetector;
    /**
     * Index of the last filter applied through applyFilterToClip; each new photo or video records
     * the current value in savedFilters.
     */
    private int filterIndex = 0;

    private RotateImageView clipButton;
    private RotateImageView okButton;
    private RotateViewGroup clipRotateLayout;
    private HorizontalListView fxList;
    private HorizontalListView clipsList;
    private TextView noPhotoTip;

    /**
     * Bottom popup created once by initToolbox; it holds the filter strip and the captured-clips
     * strip, and showToolbox chooses which of the two is visible.
     */
    private PopupWindow toolboxPopup;
    /**
     * Set by onBackPressed and cleared by onResume; while it is true openCamera returns false at
     * once, so a pending worker thread cannot reopen the camera during exit.
     */
    private boolean finishing = false;
    private View rootView;
    /**
     * savedPaths, savedFilters and savedSounds are parallel: index i in each describes the same
     * capture. Every append adds to all three together, and onClipRemoved removes the same index
     * from the other two so they stay aligned with the path list shared with the clip adapter.
     */
    private ArrayList<String> savedPaths = new ArrayList<String>();
    private ArrayList<Integer> savedFilters = new ArrayList<Integer>();
    private List<SoundEntity> savedSounds = new ArrayList<SoundEntity>();
    /**
     * Set by bindViews and by handleLifecycle(true). onWindowFocusChanged builds the GL view and
     * starts the camera-open thread only while it is set, then clears it, so repeated focus
     * changes do not stack GL views.
     */
    private boolean needsInit = false;
    /**
     * Bound music service: set in onServiceConnected, cleared on disconnect and in
     * unbindAudioService. The audio helpers call into it only when it is non-null.
     */
    private CaptureAudioService captureService;
    private CaptureHdpiAdapter dpiAdapter;
    private RelativeLayout dpiFloatLayout;
    private LinearLayout dpiLayout;
    private ListView dpiListView;
    /**
     * Recording size passed to MediaRecorder.setVideoSize. openCamera sets it from the first
     * curated entry, then from the per-camera preference if that holds a "W×H" string; a click in
     * the resolution list overrides it in video mode.
     */
    public ViewSize videoSize;
    /**
     * Photo size handled like videoSize: first curated entry, then the saved preference, then the
     * resolution list in photo mode.
     */
    public ViewSize pictureSize;
    List<String> flashModes;
    /**
     * Curated video sizes matching the strings shown in the resolution list; openCamera takes
     * entry 0 as the default recording size.
     */
    List<Camera.Size> previewSizeList = new ArrayList<Camera.Size>();
    List<Camera.Size> pictureSizeList = new ArrayList<Camera.Size>();
    /**
     * Temporary output of the current recording, created in saveDir by toggleRecording and renamed
     * into the capture folder by saveRecordedVideo.
     */
    private File tempVideoFile;
    private File saveDir;
    private MediaRecorder recorder;
    /**
     * Shutter and raw callbacks only log; the JPEG callback below does the saving.
     */
    ShutterCallback shutterCallback = new ShutterCallback() {

        @Override
        public void onShutter() {
            LogUtil.info(logTag, "myShutterCallback:onShutter...");

        }
    };

    PictureCallback rawCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] arg0, Camera arg1) {
            LogUtil.info(logTag, "myRawCallback:onPictureTaken...");

        }
    };


    /**
     * Decodes the JPEG bytes and, when a bitmap results, writes it at quality 100 into the default
     * capture folder as "VideoShow_" plus a yyyyMMddHHmmssSSS timestamp and ".jpg", then appends
     * it to the three parallel lists. The preview is stopped while saving and restarted
     * afterwards, and photoBusy is released so another capture can start.
     */
    PictureCallback jpegCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] arg0, Camera arg1) {
            LogUtil.info(logTag, "myJpegCallback:onPictureTaken...");
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                }
            });
            Bitmap bm = null;
            if (arg0 != null) {
                bm = BitmapFactory.decodeByteArray(arg0, 0, arg0.length);
                arg1.stopPreview();
            }
            if (bm != null) {
                String savePath = FileManager.getDefaultVCameraDir();
                File tempFolderFile = new File(savePath);
                if (!tempFolderFile.exists()) {
                    tempFolderFile.mkdirs();
                }
                String outPath = savePath
                        + "VideoShow_"
                        + new SimpleDateFormat("yyyyMMddHHmmssSSS")
                        .format(new Date()) + ".jpg";
                FileUtil.saveBitmap(bm,
                        outPath, 100);
                // The contains check keeps a path from being listed twice; the null sound keeps
                // savedSounds the same length as savedPaths, since photos carry no music.
                if (FileUtil.exists(outPath)
                        && !savedPaths.contains(outPath)) {
                    savedPaths.add(outPath);
                    savedFilters.add(new Integer(filterIndex));
                    savedSounds.add(null);
                }
            }
            // Runs even when the bytes were null or could not be decoded, so the preview is
            // restarted and photoBusy cleared in every case.
            arg1.startPreview();
            photoBusy = false;
        }
    };
    final int defaultFilter = 0;
    /**
     * Restarts the preview after a capture and marks the camera as prepared; unlike jpegCallback
     * it stores nothing.
     */
    private PictureCallback photoCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] arg0, Camera arg1) {
            Bitmap bm = BitmapFactory.decodeByteArray(arg0, 0, arg0.length);

            arg1.stopPreview();
            arg1.startPreview();
            cameraPrepared = true;
        }
    };
    /**
     * Converts raw orientation readings into one of three screen orientations and, when that
     * changes, rotates the on-screen controls. A 1000 ms lock in orientationBusy keeps quick
     * back-and-forth readings from restarting the rotation.
     */
    OrientationListener.OrientationCallback orientationCallback = new OrientationListener.OrientationCallback() {

        @Override
        public void onOrientationChanged(int orientation) {
            LogUtil.info(logTag, "onOrientationChanged-1:" + orientation);
            // round to the nearest multiple of 90 degrees
            int rotationDegrees = (orientation + 45) / 90 * 90;
            // Rounds to the nearest right angle: 44 gives 89 / 90 * 90 = 0, 46 gives 91 / 90 * 90
            // = 90, and 330 gives 375 / 90 * 90 = 360, which % 360 turns into 0. The result is
            // kept for computeDisplayRotation as well.
            orientationDegrees = rotationDegrees % 360;
            LogUtil.info(logTag, "onOrientationChanged-2:" + orientationDegrees);
            ScreenOrientation newScreenOrientation = ScreenOrientation.PORTRAIT;
            // 0 and 180 both map to PORTRAIT, so holding the device upside down leaves the
            // controls unrotated; 90 maps to LANDSCAPE_REVERSE and 270 to LANDSCAPE.
            switch (orientationDegrees) {
                case 0:
                case 180:
                case 360:
                    newScreenOrientation = ScreenOrientation.PORTRAIT;
                    break;
                case 90:
                    newScreenOrientation = ScreenOrientation.LANDSCAPE_REVERSE;
                    break;
                case 270:
                    newScreenOrientation = ScreenOrientation.LANDSCAPE;
                    break;
                default:
                    newScreenOrientation = ScreenOrientation.PORTRAIT;
                    break;
            }
            // Changes arriving while orientationBusy is set are dropped rather than queued, so the
            // screen orientation only catches up on a later reading after the lock expires.
            if (screenOrientation != newScreenOrientation) {
                if (!orientationBusy) {
                    // degrees are taken from the previous orientation
                    int degrees = 0;
                    // The degree value describes the orientation being left, for example 270 when
                    // leaving LANDSCAPE, and goes to rotateViews, which passes it on to the two
                    // list adapters.
                    switch (screenOrientation) {
                        case PORTRAIT:
                            degrees = 0;
                            break;
                        case LANDSCAPE:
                            degrees = 270;
                            break;
                        case LANDSCAPE_REVERSE:
                            degrees = 90;
                            break;
                    }
                    screenOrientation = newScreenOrientation;
                    // The flag is raised before rotateViews and cleared by the delayed runnable,
                    // so at most one rotation starts per second.
                    orientationBusy = true;
                    rotateViews(screenOrientation,
                            degrees);
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            orientationBusy = false;

                        }
                    }, 1000);
                }
            }
        }
    };

    /**
     * Icon shared between updateFlashUi's immediate and delayed runnables; each posted runnable
     * reads the field when it runs, so it shows the latest value written.
     */
    int flashIconRes = 0;

    /**
     * Created with the activity on the main thread. Camera and audio worker threads post UI work
     * through it, the timers use postDelayed on it, and it is passed to VideoPlayerView and
     * MediaDataController; messages get no handling beyond the default.
     */
    Handler uiHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

        }

        ;
    };
    /**
     * Time of the last free-space check in the recording timer, used to run that check at most
     * every 2000 ms.
     */
    private long lastMemoryCheck = 0;

    /**
     * Order matters here: screen size is read before bindViews because updateCaptureModeMargin
     * uses screenWidth, and initToolbox runs after bindViews because it creates clipsAdapter,
     * which setToolbarVisible reads. The camera is not opened here; that waits for window focus.
     */
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.info(logTag, "onCreate begin");
        super.onCreate(savedInstanceState);
        // A null action means the activity was started for a result, so OK returns the captured
        // lists; any action makes OK build a project and open the editor instead.
        launchAction = getIntent().getAction();
        orientationListener = new OrientationListener(this, orientationCallback);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // The short and long sides size the GL view and drive the preview-size choice regardless
        // of how the device is held at startup.
        shortSide = Math.min(screenHeight, screenWidth);
        longSide = Math.max(screenHeight, screenWidth);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_camera, null);
        setContentView(rootView);
        gestureDetector = new GestureDetector(this, this);
        bindViews();
        bindListeners();
        prepareCaptureState();
        initToolbox();
    }

    private int screenWidth;
    private int screenHeight;
    private int shortSide;
    private int longSide;
    private boolean videoMode = true;

    /**
     * Plays a 200 ms fade plus scale about the panel centre: sliding in goes from alpha 0 and
     * scale 0.8 to alpha 1 and scale 1, sliding out the reverse. moreButton is disabled while the
     * animation runs, and its selected state afterwards tells onClick whether the panel is open.
     */
    private void animateDpiPanel(boolean slideIn) {
        AnimationSet aset2 = new AnimationSet(true);

        float m1 = 1.0f, m2 = 0.8f, n1 = 1.0f, n2 = 1.0f, c1 = 1.0f, c2 = 1.0f;
        if (!slideIn) {
            c1 = 1.0f;
            c2 = 0.0f;
            m1 = 1.0f;
            m2 = 0.8f;
            n1 = 1.0f;
            n2 = 0.8f;
        }
        else {
            c1 = 0.0f;
            c2 = 1.0f;
            m1 = 0.8f;
            m2 = 1.0f;
            n1 = 0.8f;
            n2 = 1.0f;
        }
        AlphaAnimation alphaAnimation2 = new AlphaAnimation(c1, c2);

        ScaleAnimation scaleAnimation2 = new ScaleAnimation(m1, m2, n1, n2,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        aset2.addAnimation(alphaAnimation2);

        aset2.addAnimation(scaleAnimation2);

        aset2.setDuration(200);

        aset2.setFillAfter(true);

        aset2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                dpiLayout.setVisibility(View.VISIBLE);
                moreButton.setEnabled(false);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // clearAnimation drops the fill-after state, so the final visibility is set
                // explicitly below; without the INVISIBLE step a faded-out panel would reappear at
                // full opacity.
                dpiLayout.clearAnimation();
                dpiLayout.setVisibility(View.VISIBLE);
                moreButton.setEnabled(true);
                moreButton.setSelected(true);
                if (!slideIn) {
                    dpiLayout.setVisibility(View.INVISIBLE);
                    moreButton.setSelected(false);
                }
            }
        });

        dpiLayout.startAnimation(aset2);
    }

    private ServiceConnection serviceConnection;
    private String launchAction;
    private OrientationListener orientationListener;
    /**
     * Latest rounded orientation in degrees, or -1 before the first reading;
     * computeDisplayRotation reads it, so a recording started before any reading is computed with
     * -1 (a back camera with sensor orientation 90 gives 91, which snaps to 90).
     */
    private int orientationDegrees = -1;
    private ScreenOrientation screenOrientation = ScreenOrientation.PORTRAIT;
    private boolean hasFlash = false;
    private boolean flashOn = false;
    private boolean flashBusy = false;
    /**
     * Marker strings, not camera modes: applyFlashMode returns the first when no on-capable flash
     * mode exists, and updateFlashUi returns the second while an earlier flash change is still
     * settling. onClick compares against both to choose a toast.
     */
    private String flashModeNone = "FLASH_MODE_NONE";
    private String flashModeIniting = "FLASH_MODE_INITTING";

    /**
     * Battery percentage at or below which the flash is refused or turned off.
     */
    private final int lowBatteryLevel = 15;
    /**
     * Screen-bright wake lock taken in handleLifecycle(false) and released in
     * handleLifecycle(true), keeping the screen on while the camera is shown.
     */
    private PowerManager.WakeLock wakeLock;
    private boolean orientationBusy;
    /**
     * Counters filled by saveRecordedVideo and reported as MobclickAgent events when OK is
     * pressed: all saved videos, those with a filter index above 0, and those with music.
     */
    private int videoCount;
    private int filterCount;
    private int musicCount;

    /**
     * Builds the recording timer and the service connection here because both anonymous classes
     * refer to instance state.
     */
    public CameraActivity() {
        timerRunnable = new Runnable() {

            @Override
            public void run() {
                // Returning without reposting is how the timer stops, so stopping a recording
                // needs no removeCallbacks.
                if (!recording) {
                    return;
                }
                uiHandler.postDelayed(this, updateIntervalMs);

                // The first tick runs 1000 ms after recording starts, then every 100 ms; each adds
                // 100, so after 3 s of ticks the value has grown by 3000 on top of the previous
                // clips' total.
                recordedMillis += 100;

                durationText.setText(SystemUtility
                        .getTimeMinSecFormt(recordedMillis));
                // Every 2 s the free space reported by FileUtil.getAvailableSize is compared
                // against 10; below that the recording is stopped and saved, and a toast explains
                // why 2500 ms later.
                if (System.currentTimeMillis() - lastMemoryCheck > 2000) {
                    double freeSpace = FileUtil
                            .getAvailableSize(FileManager.getStorageRoot());
                    if (freeSpace < 10) {
                        toggleRecording(false);

                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil
                                        .show(R.string.camera_freememory_space_no_shooting_tip);
                            }
                        }, 2500);
                    }
                    lastMemoryCheck = System.currentTimeMillis();
                }
            }
        };
        // onServiceConnected takes the service from the binder, raises the static isBound flag and
        // hands over the selected sound. If recording has already started it prepares audio too,
        // which covers the case where toggleRecording began the bind through resumeAudio before
        // the service was connected.
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.info(logTag, "onServiceDisconnected=============断开绑定============");
                captureService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.info(logTag, "onServiceConnected =============绑定成功============");
                captureService = ((CaptureAudioService.AudioBinder) service)
                        .getService();
                CaptureAudioService.isBound = true;
                if (captureService != null) {

                    captureService
                            .setSoundEntity(selectedSound);

                    if (recording) {
                        captureService.prepareAudio();
                    }
                }
            }
        };
    }

    /**
     * Builds the strings on the calling thread, which for openCamera is a worker thread, then
     * posts the adapter update to the UI thread. The post happens only in video mode, so the
     * adapter always shows the list for the current mode, and moreButton becomes usable once sizes
     * are known.
     */
    private void updateVideoSizeList() {
        final List<String> list = buildVideoSizeItems();
        if (videoMode) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The second argument is 0 for the video list and 1 for the photo list,
                    // matching switchCaptureMode.
                    dpiAdapter.setValues(list, 0, cameraIndex);
                    moreButton.setEnabled(true);
                }
            });
        }
    }

    private void updatePhotoSizeList() {
        final List<String> list = buildPhotoSizeItems();
        if (!videoMode) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    dpiAdapter.setValues(list, 1, cameraIndex);
                    moreButton.setEnabled(true);
                }
            });
        }
    }


    /**
     * Matches by height, and returns at the first entry with the same height: non-strict gives
     * true, strict then compares only that entry's width. With the list [1280×720], 960×720 gives
     * true non-strict and false strict. Every call here is non-strict, so sizes sharing a height
     * collapse to the first one kept.
     */
    private boolean containsSize(List<Size> sizeList, Size sizeItem,
                                 boolean isStrict) {
        if (sizeList == null || sizeList.size() == 0) {
            return false;
        }
        Size size = null;
        int length = sizeList.size();
        for (int i = 0; i < length; i++) {
            size = sizeList.get(i);
            if (sizeItem.height == size.height) {
                if (isStrict) {
                    return sizeItem.width == size.width;
                }
                else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With more than minSizeCount supported sizes, each target in the table is mapped by
     * CameraUtil.getOptimalVideoSize to the closest supported size and kept only if its height is
     * new, stopping at three. Otherwise every supported size is used. The strings use "×" as
     * separator, which the list click and openCamera split on.
     */
    private List<String> buildVideoSizeItems() {
        List<String> videoList = new ArrayList<String>();
        int sizeCount = supportedVideoSizes.size();
        int[][] videoSizes = new int[][]{
                new int[]{1280, 720}, new int[]{864, 480},
                new int[]{800, 480}, new int[]{720, 480},
                new int[]{640, 480}, new int[]{480, 320},
                new int[]{352, 288}, new int[]{320, 240},
                new int[]{176, 144}};
        previewSizeList.clear();
        if (minSizeCount < sizeCount) {
            Size size = null;
            int maxSizeLen = maxPreviewCount;
            int count = 0;
            // Example: if 1280×720 maps to a 720-high size and 864×480 and 800×480 both map to the
            // same 480-high size, the second 480 result is skipped and the loop moves on, so the
            // three kept entries always differ in height.
            for (int i = 0; i < videoSizes.length; i++) {
                size = CameraUtil.getOptimalVideoSize(
                        supportedVideoSizes, videoSizes[i][0],
                        videoSizes[i][1]);
                if (!containsSize(previewSizeList, size, false)) {
                    previewSizeList.add(size);
                    count++;
                    if (count >= maxSizeLen) {
                        break;
                    }
                }
            }
        }
        // With 3 or fewer supported sizes the curated list is still empty here, so the loop below
        // copies the supported sizes into previewSizeList; that keeps previewSizeList.get(0)
        // available to openCamera.
        List<Size> tempSizeList = null;
        if (previewSizeList.size() > 0) {
            tempSizeList = previewSizeList;
        }
        else {
            tempSizeList = supportedVideoSizes;
        }
        Size size = null;
        int length = tempSizeList.size();
        for (int i = 0; i < length; i++) {
            size = tempSizeList.get(i);
            String cameraStr = size.width + "×" + size.height + "";
            if (!containsSize(previewSizeList, size, false)) {
                previewSizeList.add(size);
            }
            videoList.add(cameraStr);
        }
        return videoList;
    }


    /**
     * Same scheme as buildVideoSizeItems over a table of photo targets from 3264×2448 down to
     * 176×144, writing pictureSizeList and producing "W×H" strings.
     */
    private List<String> buildPhotoSizeItems() {
        List<String> pictureList = new ArrayList<String>();
        int sizeCount = supportedPictureSizes.size();
        int[][] pictureSizes = new int[][]{
                new int[]{3264, 2448}, new int[]{2592, 1944}, new int[]{2048, 1536},
                new int[]{1920, 1080}, new int[]{1280, 720}, new int[]{720, 480},
                new int[]{640, 480}, new int[]{480, 320}, new int[]{352, 288},
                new int[]{320, 240}, new int[]{176, 144}};
        pictureSizeList.clear();
        if (minSizeCount < sizeCount) {
            Size size = null;
            int maxCount = maxPreviewCount;
            int count = 0;
            for (int i = 0; i < pictureSizes.length; i++) {
                size = CameraUtil.getOptimalVideoSize(
                        supportedPictureSizes, pictureSizes[i][0],
                        pictureSizes[i][1]);
                if (!containsSize(pictureSizeList, size, false)) {
                    pictureSizeList.add(size);
                    count++;
                    if (count >= maxCount) {
                        break;
                    }
                }
            }
        }
        List<Size> tempSizeList = null;
        if (pictureSizeList.size() > 0) {
            tempSizeList = pictureSizeList;
        }
        else {
            tempSizeList = supportedPictureSizes;
        }
        Size size = null;
        int length = tempSizeList.size();
        for (int i = 0; i < length; i++) {
            size = tempSizeList.get(i);
            String cameraStr = size.width + "×" + size.height;
            if (!containsSize(pictureSizeList, size, false)) {
                pictureSizeList.add(size);
            }
            pictureList.add(cameraStr);
        }
        return pictureList;
    }

    /**
     * Puts the camera back on the front camera id and clears the prepared, surface and flash flags
     * plus the static clip-duration cache. recordedMillis and the capture lists are left as they
     * are.
     */
    void resetState() {
        cameraIndex = CameraUtil.findFrontCameraId();
        cameraPrepared = false;
        surfaceReady = false;
        flashOn = false;
        CaptureClipAdapter.durationCache.clear();
    }

    /**
     * saveDir is where MediaRecorder writes its temporary files; it is the same folder that
     * saveRecordedVideo renames finished clips into.
     */
    void prepareCaptureState() {
        resetState();

        saveDir = new File(FileManager.getDefaultVCameraDir());
    }

    /**
     * Passing true hides the navigation and tool buttons and shows the duration and the recording
     * marker; toggleRecording passes its own flag, so true means recording. Passing false restores
     * the buttons, refreshes the count from savedPaths and enables OK only when the clip adapter
     * has entries.
     */
    public void setToolbarVisible(boolean visible) {
        if (visible) {
            toggleButton.setSelected(true);
            backArrow.setVisibility(View.INVISIBLE);
            flashlightButton.setVisibility(View.INVISIBLE);
            switchShootButton.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.INVISIBLE);
            clipButton.setVisibility(View.INVISIBLE);
            musicButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.INVISIBLE);
            if (recDurationLayout.getVisibility() != View.VISIBLE) {
                recDurationLayout.setVisibility(View.VISIBLE);
            }
            recMarker.setVisibility(View.VISIBLE);
        }
        else {
            toggleButton.setSelected(false);
            backArrow.setVisibility(View.VISIBLE);
            flashlightButton.setVisibility(View.VISIBLE);
            switchShootButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            clipButton.setVisibility(View.VISIBLE);
            musicButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            recMarker.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.VISIBLE);
            countText.setText(savedPaths.size() + "");
            if (clipsAdapter.getCount() == 0) {
                okButton.setEnabled(false);
            }
            else {
                okButton.setEnabled(true);
            }
        }
    }

    /**
     * Passing true starts a recording: it reopens the camera if needed, refuses below 10 free
     * space and warns below 50, hides the controls, starts music preparation, hands the unlocked
     * camera to a fresh or reset MediaRecorder, configures and starts it, then starts the timer.
     * Passing false stops, saves and restores the UI, returning whether a clip was saved.
     */
    public boolean toggleRecording(boolean starting) {
        if (starting) {
            if (camera == null) {
                cameraPrepared = false;
                openCamera(sharedSurfaceTexture);
            }
            if (camera == null) {
                ToastUtil.show(R.string.camera_recording_failed);
                return false;
            }
            double freeSpace = FileUtil
                    .getAvailableSize(FileManager.getStorageRoot());
            if (freeSpace < 10) {
                ToastUtil.show(R.string.camera_freememory_space_no_tip);
                return false;
            }
            else if (freeSpace >= 10 && freeSpace < 50) {
                ToastUtil.show(R.string.camera_freememory_space_low_tip);
            }

            setToolbarVisible(starting);
            if (selectedSound != null) {
                LogUtil.info(null, "TestTime start to play audio");
                resumeAudio();
            }
            // One recorder instance is reused across recordings; reset returns it to the idle
            // state so it can be configured again.
            if (recorder == null) {
                recorder = new MediaRecorder();
            }
            else {
                recorder.reset();
            }
            // The camera must be unlocked before MediaRecorder.setCamera can use it; the preview
            // is stopped around the unlock and restarted so the recorder receives frames.
            try {
                camera.stopPreview();
                CameraUtil.unlockCamera(camera);

                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Calls follow MediaRecorder's required order: camera and sources first, then profile,
            // output file and size, then prepare, then start. Any exception in this block stops
            // the attempt through toggleRecording(false) and returns false.
            try {
                recorder.setCamera(camera);
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                // Orientation hint: result[0] of 0 or 180 gives |180 - angle|, except on models
                // whose name holds the string checked here, which use the angle itself; otherwise
                // result[1] wins if non-zero. Back camera (sensor 90) held portrait: [90, 0], hint
                // 90. Held at 270: [180, 0], hint 0. Front camera (sensor 270) upright: [90, 270],
                // hint 270.
                videoAngle = computeDisplayRotation(cameraIndex, camera);
                LogUtil.info(logTag, "videoAngle:[" + videoAngle[0] + ","
                        + videoAngle[1] + "]");
                if (videoAngle[0] % 180 == 0) {
                    if (!DeviceUtil.getModel().contains("SM-T")) {
                        recorder.setOrientationHint(Math.abs(180 - videoAngle[0]));
                    } else {
                        recorder.setOrientationHint(Math.abs(videoAngle[0]));
                    }

                }
                else {
                    if (videoAngle[1] != 0)
                        recorder.setOrientationHint(videoAngle[1]);
                    else
                        recorder.setOrientationHint(videoAngle[0]);
                }
                // QUALITY_HIGH is tried first and QUALITY_LOW second; if both are null no profile
                // is set and the recorder keeps its defaults.
                CamcorderProfile profile = CamcorderProfile.get(cameraIndex,
                        CamcorderProfile.QUALITY_HIGH);
                if (profile == null) {
                    profile = CamcorderProfile.get(cameraIndex,
                            CamcorderProfile.QUALITY_LOW);
                }
                if (profile != null) {
                    recorder.setProfile(profile);
                }
                // createTempFile adds a unique part between "Video" and ".3gp", so back-to-back
                // recordings never share an output file.
                try {
                    tempVideoFile = File.createTempFile("Video", ".3gp",
                            saveDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recorder.setOutputFile(tempVideoFile.getAbsolutePath());
                recorder.setPreviewDisplay(null);
                // Set after setProfile so the resolution picked in the panel replaces the
                // profile's frame size.
                recorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());

                // The info and error listeners only log; a recorder error does not stop recording
                // from here.
                recorder.setOnInfoListener(new OnInfoListener() {

                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {

                        LogUtil.info(null, "TestTime recorder onInfo what:" + what + " extra:" + extra);
                        LogUtil.info(logTag, "setOnInfoListener what:" + what + " extra:" + extra);

                    }
                });
                recorder.setOnErrorListener(new OnErrorListener() {

                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {

                        LogUtil.info(logTag, "setOnErrorListener what:" + what);
                    }
                });
                recorder.prepare();
                // Cleared before starting so the audio service treats this as a live session.
                CaptureAudioService.isStopped = false;
                // With music, the recorder is started on a worker thread only after the service
                // reports both isPrepared and isBound, and playback starts on the UI thread right
                // after, so the recorded clip and the music begin together. Any failure is posted
                // back to the UI thread as a stop.
                if (selectedSound != null) {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The wait has no timeout: if the service never becomes ready,
                                // this thread keeps sleeping in 10 ms steps and the recorder is
                                // never started.
                                LogUtil.info(null, "TestTime recorder want to start---111");
                                // wait until the audio service is bound and ready
                                while (!CaptureAudioService.isPrepared
                                        || !CaptureAudioService.isBound) {
                                    LogUtil.info(null, "TestTime recorder sleep~");
                                    Thread.sleep(10);
                                }
                                recorder.start();
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        LogUtil.info(null, "TestTime recorder want to start---222");
                                        if (captureService != null) {
                                            LogUtil.info(null, "TestTime recorder want to start---333");
                                            captureService.startAudio();
                                        }
                                        LogUtil.info(null, "TestTime recorder want to start---444");
                                    }
                                });
                                LogUtil.info(null, "TestTime recorder want to start---555");
                            } catch (Exception e) {
                                e.printStackTrace();
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        toggleRecording(false);

                                    }
                                });
                            }
                        }
                    });
                    thread.start();
                } else {
                    recorder.start();
                }
                LogUtil.info(null, "TestTime recorder start");
            } catch (Exception e) {
                e.printStackTrace();
                toggleRecording(false);
                return false;
            }
            // The first timer tick comes after 1000 ms; later ticks repost themselves every 100
            // ms.
            uiHandler.postDelayed(timerRunnable, 1000);

            LogUtil.info(logTag, "开始录制");
            // Bars become transparent while recording and get capture_transcent_color back on
            // stop.
            bottomLayout.setBackgroundColor(0);
            navigationLayout.setBackgroundColor(0);
            // The only caller passing true is bt_toggle with !recording, so recording is false
            // here and the flip sets it true.
            recording = !recording;
            return true;
        }
        else {
            // Stop path: restores the bar colours, stops and releases the recorder (it is nulled
            // even if stop throws), locks the camera back, pauses the music and saves the clip.
            boolean result = false;
            bottomLayout
                    .setBackgroundColor(getResources()
                            .getColor(
                                    R.color.capture_transcent_color));
            navigationLayout
                    .setBackgroundColor(getResources()
                            .getColor(
                                    R.color.capture_transcent_color));
            try {
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                }
                recorder = null;
            } catch (Exception ex) {
                recorder = null;
                ex.printStackTrace();
            }
            try {
                try {
                    if (camera != null) {
                        // Locking returns the camera from MediaRecorder to this activity; this
                        // must happen before the camera is reused for preview.
                        CameraUtil.lockCamera(camera);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // pause audio
                pauseAudio();
                // The flag is cleared after the save and before openCamera, because openCamera
                // refuses to run while recording is true.
                result = saveRecordedVideo();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            recording = false;
            // With cameraPrepared still true, openCamera keeps the current camera and only clears
            // switchingCamera; it reopens the device only when the camera was released or never
            // prepared.
            setToolbarVisible(starting);
            try {
                openCamera(sharedSurfaceTexture);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // On success the last entry of savedPaths is the clip just saved, which is the file
            // handed to MediaScanner.
            if (result) {
                LogUtil.info(logTag, "录制完成，已保存");
                // 刷新媒体库
                MediaScanner scanner = new MediaScanner(CameraActivity.this,
                        new File(savedPaths.get(savedPaths.size() - 1)));
                return true;
            }
            else {
                LogUtil.info(logTag, "录制失败");
                ToastUtil.show(R.string.camera_recording_failed);
                // Clearing the static isPlaying flag marks the music as stopped after a failed
                // recording.
                CaptureAudioService.isPlaying = false;
                return false;
            }
        }
    }


    /**
     * Renames the temp file to "VideoShow_" plus a yyyyMMddHHmmssSSS timestamp, keeping the temp
     * file's extension, inside the default capture folder. The duration comes from
     * ImageSizeUtil.getVideoDuration, or element 3 of Tools.getVideoRealWidthHeight when that is
     * negative. A duration of 0 or less deletes the file and returns false; otherwise it is cached
     * and the clip is appended to the parallel lists and counters.
     */
    protected boolean saveRecordedVideo() {
        boolean result = false;
        String desDir = FileManager.getDefaultVCameraDir();
        String fileName = "VideoShow_"
                + new SimpleDateFormat("yyyyMMddHHmmssSSS")
                .format(new Date());

        fileName = fileName + "."
                + FileUtil.getFileExtension(tempVideoFile.getAbsolutePath());

        File tempFolderFile = new File(desDir);
        if (!tempFolderFile.exists()) {
            tempFolderFile.mkdirs();
        }
        File desFile = new File(desDir, fileName);
        String desPath = "";
        if (tempVideoFile.exists()) {
            // saveDir points at the same folder as desDir, so the rename moves the file within one
            // directory.
            result = tempVideoFile.renameTo(desFile);
            if (result) {
                desPath = desFile.getAbsolutePath();
                int durationMsec = 0;
                try {
                    durationMsec = ImageSizeUtil
                            .getVideoDuration(desPath);
                    if (durationMsec < 0) {
                        int[] videoResolution = Tools
                                .getVideoRealWidthHeight(desPath);
                        durationMsec = videoResolution[3];
                    }
                    if (durationMsec > 0) {
                        CaptureClipAdapter.durationCache.put(desPath, durationMsec);
                    } else {
                        desFile.delete();
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each append adds one entry to all three parallel lists, keeping their indexes in
                // step.
                if (!savedPaths.contains(desPath)) {
                    savedPaths.add(desPath);
                    videoCount++;
                    savedFilters.add(new Integer(filterIndex));
                    if (filterIndex > 0) {
                        filterCount++;
                    }
                    savedSounds.add(selectedSound);
                    if (selectedSound != null) {
                        musicCount++;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Looks up the controls and sets their start state: moreButton stays disabled until sizes are
     * known, OK stays disabled until a clip exists, and the video mode button starts selected. It
     * also builds the resolution list and its click handler, and detects flash support.
     */
    private void bindViews() {
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview);
        needsInit = true;

        toggleButton = (RotateImageView) findViewById(R.id.bt_toggle);
        countText = (TextView) findViewById(R.id.tv_count_tips);
        backArrow = (RotateImageView) findViewById(R.id.bt_back_arrow);
        flashlightButton = (RotateImageView) findViewById(R.id.bt_flashlight);
        switchShootButton = (RotateImageView) findViewById(R.id.bt_switch_shoot);
        moreButton = (RotateImageView) findViewById(R.id.bt_more);
        moreButton.setEnabled(false);

        recRotateLayout = (RotateViewGroup) findViewById(R.id.rec_rotate_layout);
        recRotateLayout.setRecycle(false);
        recDurationLayout = (LinearLayout) findViewById(R.id.ln_rec_duration);
        recDurationLayout.setVisibility(View.INVISIBLE);
        recMarker = (ImageView) findViewById(R.id.iv_rec_marker);
        durationText = (TextView) findViewById(R.id.tv_duration);

        navigationLayout = (LinearLayout) findViewById(R.id.ln_navigation);

        bottomLayout = (LinearLayout) findViewById(R.id.ln_bottom);
        filterButton = (RotateImageView) findViewById(R.id.bt_filter);
        musicButton = (RotateImageView) findViewById(R.id.bt_music);
        clipButton = (RotateImageView) findViewById(R.id.bt_clip);
        okButton = (RotateImageView) findViewById(R.id.bt_ok);
        okButton.setEnabled(false);
        captureModeLayout = (LinearLayout) findViewById(R.id.ln_capture_mode);
        videoModeButton = (Button) findViewById(R.id.bt_capture_mode_video);
        photoModeButton = (Button) findViewById(R.id.bt_capture_mode_photo);
        videoModeButton.setSelected(true);
        updateCaptureModeMargin(true);
        clipRotateLayout = (RotateViewGroup) findViewById(R.id.clip_rotate_layout);
        clipRotateLayout.setRecycle(false);

        dpiFloatLayout = (RelativeLayout) findViewById(R.id.dpi_float_layout);
        dpiLayout = (LinearLayout) findViewById(R.id.dpi_layout);
        dpiListView = (ListView) findViewById(R.id.dpi_listview);
        dpiLayout.setVisibility(View.INVISIBLE);
        // No camera is open yet, so supportedVideoSizes is still the empty initial list and this
        // yields an empty list; updateVideoSizeList fills the adapter after openCamera.
        List<String> videoList = buildVideoSizeItems();

        dpiAdapter = new CaptureHdpiAdapter(this, videoList);
        dpiListView.setAdapter(dpiAdapter);
        dpiListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        animateDpiPanel(false);
                        String dpiStr = dpiAdapter
                                .getValueAt(position);
                        dpiAdapter.select(dpiStr, cameraIndex);
                        // Splitting on "×" reverses the format built in the size-list builders,
                        // for example "1280×720" becomes 1280 and 720.
                        String[] values = dpiStr.split("×");
                        if (videoMode) {
                            videoSize
                                    .setSize(Integer.parseInt(values[0]),
                                            Integer.parseInt(values[1]));
                        }
                        else {
                            pictureSize.setSize(
                                    Integer.parseInt(values[0]),
                                    Integer.parseInt(values[1]));
                        }
                    }
                });

        // Flash support is judged from the system feature list (FEATURE_CAMERA_FLASH), for the
        // device as a whole rather than per camera.
        if (!hasFlash) {
            FeatureInfo[] features = getPackageManager()
                    .getSystemAvailableFeatures();
            for (FeatureInfo info : features) {
                if (PackageManager.FEATURE_CAMERA_FLASH
                        .equals(info.name)) {
                    hasFlash = true;
                    break;
                }
            }
        }
        if (!hasFlash) {
        }
    }

    /**
     * Each icon and its larger parent container share one listener, and onClick treats both ids
     * alike so the tap area is the container. The touch listener on the mode selector feeds the
     * gesture detector and returns false so the buttons still receive their clicks.
     */
    private void bindListeners() {
        backArrow.setOnClickListener(this);
        okButton.setOnClickListener(this);
        flashlightButton.setOnClickListener(this);
        switchShootButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);

        clipButton.setOnClickListener(this);
        videoModeButton.setOnClickListener(this);
        photoModeButton.setOnClickListener(this);

        findViewById(R.id.bt_back_parent).setOnClickListener(this);
        findViewById(R.id.bt_ok_parent).setOnClickListener(this);
        findViewById(R.id.bt_flashlight_parent).setOnClickListener(this);
        findViewById(R.id.bt_switch_shoot_parent).setOnClickListener(this);
        findViewById(R.id.bt_more_parent).setOnClickListener(this);

        glContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dpiLayout.getVisibility() == View.VISIBLE) {
                    animateDpiPanel(false);
                }
            }
        });
        OnTouchListener onTouchListener1 = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        };
        captureModeLayout.setOnTouchListener(onTouchListener1);
        videoModeButton.setOnTouchListener(onTouchListener1);
        photoModeButton.setOnTouchListener(onTouchListener1);
    }

    /**
     * Builds the toolbox popup once: a filter strip that reapplies the chosen filter to every clip
     * of the preview database and reloads the GL player, and a clip strip whose adapter works on
     * savedPaths. The clip adapter's listener keeps the count, OK button and duration in step with
     * removals.
     */
    private void initToolbox() {

        if (toolboxPopup == null) {

            LinearLayout toolboxLayout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.popup_camera_toolbox, null);
            fxList = (HorizontalListView) toolboxLayout
                    .findViewById(R.id.list_fx);
            clipsList = (HorizontalListView) toolboxLayout
                    .findViewById(R.id.list_clips);
            noPhotoTip = (TextView) toolboxLayout
                    .findViewById(R.id.tv_no_take_picture);
            toolboxPopup = new PopupWindow(toolboxLayout,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            toolboxPopup.setAnimationStyle(R.style.push_bottom_animation);
            toolboxPopup.setFocusable(true);
            toolboxPopup.setTouchable(true);
            toolboxPopup.setOutsideTouchable(true);
            toolboxPopup.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            toolboxPopup.update();
            // Dismissing the popup brings the bottom bar back without animation.
            toolboxPopup.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    setBottomBarVisible(true,
                            false);
                }
            });
            ImageButton dissmissButton = (ImageButton) toolboxLayout
                    .findViewById(R.id.bt_dismiss_toolbox);
            dissmissButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    toolboxPopup.dismiss();
                }
            });
            List<FxItem> list = EditorGlHelper.getFilterList(CameraActivity.this);
            final CaptureFilterAdapter adapter = new CaptureFilterAdapter(this,
                    list);
            fxList.setAdapter(adapter);
            fxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // applyFilterToClip also stores the position in filterIndex, so the next photo
                    // or video records this filter in savedFilters.
                    adapter.setSelectedIndex(position);
                    if (mediaDatabase != null) {
                        List<MediaClip> clipList = mediaDatabase.getClipArray();
                        for (MediaClip mediaClip : clipList) {
                            applyFilterToClip(mediaClip, position);
                        }
                    }
                    // Reloads the player from the updated preview database so the live preview
                    // shows the new filter.
                    glPlayer.initData(mediaDatabase);
                    glPlayer.resetData(true, 9);
                }
            });
            clipsAdapter = new com.obsavel.videoeditor.adapter.CaptureClipAdapter(
                    this, savedPaths, null);
            CaptureClipAdapter.ClipChangeListener clipChangeListener = new CaptureClipAdapter.ClipChangeListener() {
                @Override
                public void onClipsChanged() {
                    // The count comes from the adapter, which holds the same list object as
                    // savedPaths; when it reaches 0 OK is disabled and the empty tip shown.
                    countText.setText(clipsAdapter.getCount()
                            + "");
                    if (clipsAdapter.getCount() == 0) {
                        okButton.setEnabled(false);
                        noPhotoTip.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClipRemoved(int index, String path) {
                    int durationMsec = 0;
                    int recordedSeconds = 0;
                    for (int i = 0; i < savedPaths.size(); i++) {
                        String clipPath = savedPaths.get(i);
                        if (CaptureClipAdapter.durationCache
                                .containsKey(clipPath)) {
                            recordedSeconds += CaptureClipAdapter.durationCache
                                    .get(clipPath);

                        }
                        else {
                            durationMsec = ImageSizeUtil
                                    .getVideoDuration(clipPath);
                            if (durationMsec < 0) {
                                int[] videoResolution = Tools
                                        .getVideoRealWidthHeight(clipPath);
                                durationMsec = videoResolution[3];
                            }
                            recordedSeconds += durationMsec;
                            CaptureClipAdapter.durationCache.put(clipPath,
                                    durationMsec);
                        }
                    }
                    recordedMillis = recordedSeconds;
                    durationText.setText(SystemUtility
                            .getTimeMinSecFormt(recordedMillis));
                    savedFilters.remove(index);
                    savedSounds.remove(index);
                }


            };
            clipsAdapter.setListener(clipChangeListener);

            clipsList.setAdapter(clipsAdapter);
            clipsList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                        }
                    });
        }
    }

    /**
     * Tab 0 shows the filter strip; any other value shows the clip strip, with the empty tip when
     * there are no clips and a refresh plus enabled OK when there are. The bottom bar is hidden
     * while the popup is up and restored by its dismiss listener.
     */
    private void showToolbox(int whichTab) {
        Boolean showFxList = true;
        if (whichTab == 0) {
            showFxList = true;
        }
        else {
            showFxList = false;
        }
        if (showFxList) {
            fxList.setVisibility(View.VISIBLE);
            clipsList.setVisibility(View.INVISIBLE);
            noPhotoTip.setVisibility(View.GONE);
        }
        else {
            fxList.setVisibility(View.INVISIBLE);
            clipsList.setVisibility(View.VISIBLE);
            int count = clipsList.getAdapter().getCount();
            if (count > 0) {
                ((CaptureClipAdapter) clipsList
                        .getAdapter()).notifyDataSetChanged();
                noPhotoTip.setVisibility(View.GONE);
                okButton.setEnabled(true);
            }
            else {
                noPhotoTip.setVisibility(View.VISIBLE);
            }
        }
        setBottomBarVisible(false,
                false);
        toolboxPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sets visibility at once and, if requested, slides the bar by its measured height over 300
     * ms, setting INVISIBLE again at the end of a hide. Both calls in this activity pass false, so
     * only the visibility changes.
     */
    private void setBottomBarVisible(boolean visible,
                                     boolean animation) {
        bottomLayout.setVisibility(View.VISIBLE);
        if (!visible) {
            bottomLayout.setVisibility(View.INVISIBLE);
        }
        if (animation) {
            TranslateAnimation mHiddenAction = null;
            int height = bottomLayout.getMeasuredHeight();
            int height1 = 0;
            int height2 = 0;
            if (visible) {
                height1 = height;
                height2 = 0;
            }
            else {
                height1 = 0;
                height2 = height;
            }
            mHiddenAction = new TranslateAnimation(0, 0, height1, height2);
            mHiddenAction.setDuration(300);
            mHiddenAction.setFillAfter(false);
            if (!visible) {
                mHiddenAction
                        .setAnimationListener(new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(
                                    Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                bottomLayout
                                        .setVisibility(View.INVISIBLE);
                            }
                        });
            }
            bottomLayout.startAnimation(mHiddenAction);
        }
    }


    /**
     * Stores the new mode first, so size updates arriving during the animation already target it.
     * The selector slides half of capture_mode_lay_width, right for video and left for photo. At
     * the end the translation is cleared, the buttons' selected states and size list are switched,
     * and updateCaptureModeMargin sets the resting position the slide ended at.
     */
    private void switchCaptureMode(final boolean videoMode) {
        this.videoMode = videoMode;
        int width = getResources().getDimensionPixelSize(
                R.dimen.capture_mode_lay_width) / 2;
        TranslateAnimation animation = null;
        int leftMargin = 0;
        if (videoMode) {
            leftMargin = width;
        }
        else {
            leftMargin = -width;
        }
        animation = new TranslateAnimation(0, leftMargin, 0, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                captureModeLayout.clearAnimation();
                videoModeButton.setSelected(videoMode);
                photoModeButton.setSelected(!videoMode);
                if (CameraActivity.this.videoMode) {
                    List<String> videoList = buildVideoSizeItems();
                    dpiAdapter.setValues(videoList, 0, cameraIndex);
                }
                else {
                    List<String> pictureList = buildPhotoSizeItems();
                    dpiAdapter.setValues(pictureList, 1,
                            cameraIndex);
                }
                updateCaptureModeMargin(videoMode);
            }
        });
        captureModeLayout.startAnimation(animation);
    }

    /**
     * Resting left margin: screenWidth / 2 minus a quarter of the selector width in video mode, or
     * three quarters in photo mode. With screenWidth 1080 and width 400: video 540 - 100 = 440,
     * photo 540 - 300 = 240; the 200 difference equals the half-width slide used in
     * switchCaptureMode.
     */
    private void updateCaptureModeMargin(boolean videoMode) {
        int width = getResources().getDimensionPixelSize(
                R.dimen.capture_mode_lay_width);
        if (videoMode) {
            width = width / 4;
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) captureModeLayout
                    .getLayoutParams();
            layoutParams.leftMargin = screenWidth / 2 - width;
            captureModeLayout.setLayoutParams(layoutParams);
        }
        else {
            width = width * 3 / 4;
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) captureModeLayout
                    .getLayoutParams();
            layoutParams.leftMargin = screenWidth / 2 - width;
            captureModeLayout.setLayoutParams(layoutParams);
        }
    }


    /**
     * One switch for every click; each toolbar action has two ids, the icon and its parent,
     * handled the same way.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back_parent:
            case R.id.bt_back_arrow:
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            case R.id.bt_flashlight_parent:
            case R.id.bt_flashlight:
                // Flash needs device support and a battery above lowBatteryLevel; updateFlashUi
                // returns either a marker string, which picks the toast, or the mode the camera
                // accepted.
                if (!hasFlash) {
                    ToastUtil
                            .show(R.string.camera_phone_cannot_support_flash_tip);
                }
                else if (isBatteryLow()) {
                    ToastUtil.show(R.string.camera_low_battery_tip);
                }
                else {
                    String flashResult = updateFlashUi(!flashOn);
                    if (flashModeNone.equals(flashResult)) {
                        ToastUtil
                                .show(R.string.camera_util_cannot_support_flash_tip);
                    }
                    else if (flashModeIniting.equals(flashResult)) {
                        ToastUtil
                                .show(R.string.camera_util_flash_light_initting_tip);
                    }
                }
                break;
            case R.id.bt_switch_shoot_parent:
            case R.id.bt_switch_shoot:
                // A switch is refused with only one camera or while a switch is in progress. If
                // the current camera is prepared it is released and the id moves to the other of 0
                // and 1; otherwise the same id is simply reopened. The open runs on a new thread,
                // which clears switchingCamera just before openCamera sets it again.
                if (CameraUtil.getCameraCount() == 1) {
                    ToastUtil.show(R.string.camera_util_only_one_camera_tip);
                    return;
                }

                if (switchingCamera) {
                    ToastUtil.show(R.string.camera_switch_waitting);
                    return;
                }
                try {
                    switchingCamera = true;
                    if (cameraPrepared) {
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                        cameraIndex = (cameraIndex + 1) % 2;
                        cameraPrepared = false;
                    }
                    LogUtil.info(logTag, "cameraIndex:" + cameraIndex);
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            switchingCamera = false;
                            openCamera(sharedSurfaceTexture);
                        }
                    });
                    thread.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.bt_more_parent:
            case R.id.bt_more:
                if (moreButton.isSelected()) {
                    animateDpiPanel(false);
                }
                else {
                    animateDpiPanel(true);
                }
                break;
            case R.id.bt_ok_parent:
            case R.id.bt_ok:
                // Reports the capture counters, then either returns the three lists to the caller
                // with result code 11090, or, when the activity was started with an action, builds
                // a MediaDatabase from the clips and opens EditorActivity. In both cases
                // onBackPressed then releases the camera and leaves.
                if (okButton.isEnabled()) {
                    try {
                        if (videoCount > 0) {
                            MobclickAgent.onEvent(this,
                                    "CAMERA_SHOOT_VIDEO_NUMBER", videoCount);
                        }
                        if (filterCount > 0) {
                            MobclickAgent.onEvent(this,
                                    "CAMERA_SHOOT_FILTER_NUMBER", filterCount);
                        }
                        if (musicCount > 0) {
                            MobclickAgent.onEvent(this,
                                    "CAMERA_SHOOT_MUSIC_NUMBER", musicCount);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (launchAction == null) {
                        Intent data = new Intent();
                        Bundle resultBundle = new Bundle();
                        EditorChooseActivityNew.dataChanged = true;
                        resultBundle.putStringArrayList("capture_data_path",
                                savedPaths);
                        resultBundle.putIntegerArrayList(
                                "capture_data_filter", savedFilters);
                        resultBundle.putSerializable("capture_data_sound",
                                (Serializable) savedSounds);
                        if (selectedSound != null) {
                            data.putExtra("item", selectedSound);
                        }
                        data.putExtras(resultBundle);
                        setResult(11090, data);
                    }
                    else {
                        // Same duration total as onClipRemoved, so the display matches the clips
                        // handed on.
                        int durationMsec = 0;
                        int recordedSeconds = 0;
                        for (int i = 0; i < savedPaths.size(); i++) {
                            String clipPath = savedPaths.get(i);
                            if (CaptureClipAdapter.durationCache
                                    .containsKey(clipPath)) {
                                recordedSeconds += CaptureClipAdapter.durationCache
                                        .get(clipPath);

                            }
                            else {
                                durationMsec = ImageSizeUtil
                                        .getVideoDuration(clipPath);
                                if (durationMsec < 0) {
                                    int[] videoResolution = Tools
                                            .getVideoRealWidthHeight(clipPath);
                                    durationMsec = videoResolution[3];
                                }
                                recordedSeconds += durationMsec;
                                CaptureClipAdapter.durationCache.put(clipPath,
                                        durationMsec);
                            }
                        }
                        recordedMillis = recordedSeconds;
                        durationText.setText(SystemUtility
                                .getTimeMinSecFormt(recordedMillis));
                        String outPutFile = FileManager
                                .getDcimDirForStorage(3);

                        String appVersion = VideoEditorApplication
                                .getTempDir();

                        File tempFolderFile = new File(outPutFile);

                        if (!tempFolderFile.exists()) {
                            tempFolderFile.mkdirs();
                        }
                        mediaDatabase = new MediaDatabase(outPutFile,
                                appVersion);

                        // Index i of savedFilters and savedSounds belongs to savedPaths.get(i); a
                        // clip that addClipEntity rejects with null gets no filter or sound.
                        // applyFilterToClip also leaves filterIndex at the last clip's filter.
                        for (int i = 0; i < savedPaths.size(); i++) {
                            String path = savedPaths.get(i);
                            MediaClip newClip = mediaDatabase
                                    .addClipEntity(path);

                            if (newClip != null) {
                                applyFilterToClip(newClip,
                                        savedFilters.get(i));
                                SoundEntity soundEntity = savedSounds
                                        .get(i);
                                if (soundEntity != null) {
                                    newClip.videoSound = soundEntity;
                                    mediaDatabase.isCameraAudio = true;
                                }
                            }
                        }
                        // Called once after every clip and its sound are attached and
                        // isCameraAudio is set.
                        mediaDatabase.addCameraClipAudio();

                        mediaDatabase.videoMode = -1;

                        MobclickAgent
                                .onEvent(CameraActivity.this,
                                        "CLICK_MAINMENU_MAKE_VIDEO_MAKE_VIDEO");
                        Intent intent = new Intent(this, EditorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("load_type", "image/video");
                        bundle.putString("editor_type", "editor_video");
                        bundle.putSerializable("serializableImgData",
                                mediaDatabase);
                        intent.putExtras(bundle);

                        ArrayList<String> fileNameList = new ArrayList<String>();

                        if (mediaDatabase.getClipArray().size() > 0) {
                            fileNameList.add(mediaDatabase
                                    .getClipArray().get(0).path);
                        }

                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", fileNameList);
                        intent.putExtra("is_from_editor_choose", false);
                        startActivity(intent);
                    }
                    onBackPressed();
                }
                break;
            case R.id.bt_capture_mode_video:
                if (!videoModeButton.isSelected()) {
                    switchCaptureMode(true);
                }
                break;
            case R.id.bt_capture_mode_photo:
                if (!photoModeButton.isSelected()) {
                    switchCaptureMode(false);
                }
                break;
            case R.id.bt_clip:
                showToolbox(1);
                break;
            case R.id.bt_toggle:
                // The resolution panel is closed before recording toggles so it is not left open
                // over the recording UI.
                if (moreButton.isSelected()) {
                    animateDpiPanel(false);
                }
                toggleRecording(!recording);
                break;
            case R.id.bt_music:
                // Opens the music picker with request code 1; the choice comes back through
                // onActivityResult.
                Intent pickIntent = new Intent(CameraActivity.this,
                        MusicActivityNew.class);
                pickIntent.putExtra("REQUEST_CODE", 1);
                startActivityForResult(pickIntent, 1);
                break;
            case R.id.bt_filter:
                showToolbox(0);
                break;
        }
    }

    private SoundEntity selectedSound;
    private CaptureClipAdapter clipsAdapter;

    /**
     * Request and result codes are not checked: any result carrying a SoundEntity under "item"
     * becomes the selected music. A first-use tip may appear 500 ms later. A bound service
     * receives the sound at once; otherwise onServiceConnected passes it on when the bind
     * completes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            SoundEntity item = (SoundEntity) data.getSerializableExtra("item");
            if (item != null) {
                CameraActivity.this.selectedSound = item;
                if (VideoEditorPrefs.shouldShowCameraMusicTip(this)) {
                    toggleButton.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            PopupWindowHelper.showCenterTips(
                                    CameraActivity.this,
                                    toggleButton,
                                    R.string.camera_take_pictrue_tip, 0, 10, 0);
                        }
                    }, 500);
                }
                if (captureService != null) {
                    captureService.setSoundEntity(CameraActivity.this.selectedSound);
                }
            }
        }
    }

    /**
     * The texture is stored before surfaceReady is raised, so the polling thread in
     * onWindowFocusChanged never sees the flag without a texture to use.
     */
    public static void setSharedTexture(SurfaceTexture sharedSurfaceTexture) {
        CameraActivity.sharedSurfaceTexture = sharedSurfaceTexture;
        surfaceReady = true;
    }

    public static void setCameraOrientation(int degree, Camera camera) {
        camera.setDisplayOrientation(degree);
    }


    /**
     * Normalises one negative turn, then buckets to the nearest right angle with upper bounds
     * inclusive: -30 becomes 330 and then 0, 100 becomes 90, 225 becomes 180, 226 becomes 270. 0
     * stays 0, and values above 315 map to 0.
     */
    public int snapToRightAngle(int degree) {
        if (degree < 0)
            degree = (degree + 360) % 360;
        if (degree > 0 && degree <= 45 || degree > 315)
            degree = 0;
        else if (degree > 45 && degree <= 135)
            degree = 90;
        else if (degree > 135 && degree <= 225)
            degree = 180;
        else if (degree > 225 && degree <= 315)
            degree = 270;
        return degree;
    }

    /**
     * Combines the camera's sensor orientation with orientationDegrees. For the back camera,
     * result[0] = (sensor - degrees + 360) % 360 and result[1] stays 0. For the front camera,
     * result[1] holds (sensor + degrees) % 360 and result[0] is its mirror-compensated value (360
     * - x) % 360. Both are snapped to right angles for toggleRecording's orientation hint.
     */
    public int[] computeDisplayRotation(int cameraId, Camera camera) {

        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = orientationDegrees;
        LogUtil.info(logTag, "getCameraDisplayOrientation degrees:" + degrees);
        int[] result = new int[2];
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result[0] = (info.orientation + degrees) % 360;
            result[1] = result[0];
            result[0] = (360 - result[0]) % 360; // compensate the mirror

        }
        else { // back-facing
            result[0] = (info.orientation - degrees + 360) % 360;
        }

        LogUtil.info(logTag, "getCameraDisplayOrientation result["
                + result[0] + "," + result[1] + "]");
        result[0] = snapToRightAngle(result[0]);
        result[1] = snapToRightAngle(result[1]);
        LogUtil.info(logTag, "getCameraDisplayOrientation result2["
                + result[0] + "," + result[1] + "]");

        return result;
    }

    /**
     * Starts empty and is replaced by computeDisplayRotation before toggleRecording reads its two
     * entries.
     */
    private int[] videoAngle = new int[0];

    /**
     * Debug-only dump of the camera's capabilities; openCamera calls it only when LogUtil.isDebug
     * is set.
     */
    public static void logCameraParameters(Camera.Parameters mParams) {
        List<Size> videoSizeList = mParams.getSupportedVideoSizes();
        CameraUtil.logSizes(videoSizeList, "VideoSizes");
        List<Size> previewSizeList = mParams.getSupportedPreviewSizes();
        CameraUtil.logSizes(previewSizeList, "PreviewSizes");
        List<Size> pictureSizeList = mParams.getSupportedPictureSizes();
        CameraUtil.logSizes(pictureSizeList, "PictureSizes");
        List<Size> thumbSize = mParams.getSupportedJpegThumbnailSizes();
        CameraUtil.logSizes(thumbSize, "JpegThumbnailSizes");
        List<String> focusModeList = mParams.getSupportedFocusModes();
        CameraUtil.logStrings(focusModeList, "FocusModes");
        List<String> flashModeList = mParams.getSupportedFlashModes();
        CameraUtil.logStrings(flashModeList, "FlashModes");
        List<String> sceneModeList = mParams.getSupportedSceneModes();
        CameraUtil.logStrings(sceneModeList, "SceneModes");
        List<String> whiteBalanceList = mParams.getSupportedWhiteBalance();
        CameraUtil.logStrings(whiteBalanceList, "WhiteBalance");
        List<String> effectsList = mParams.getSupportedColorEffects();
        CameraUtil.logStrings(effectsList, "ColorEffects");
        List<String> antibandingList = mParams.getSupportedAntibanding();
        CameraUtil.logStrings(antibandingList, "Antibanding");
        List<Integer> frameRatesList = mParams.getSupportedPreviewFrameRates();
        CameraUtil.logIntegers(frameRatesList, "PreviewFrameRates");
    }

    // Removes a 1080-high size that follows a 1088-high one in the list.
    public void removeBadSize(List<Size> sizeList) {
        // Example on a list sorted largest first: [1920×1088, 1920×1080, 1280×720] loses
        // 1920×1080. Only the first 1080-high entry after a 1088-high one is removed, and a
        // 1080-high entry listed before any 1088 stays.
        if (sizeList != null) {
            boolean is1088P = false;
            int position = -1;
            Size size = null;
            int sizeCount = sizeList.size();
            for (int i = 0; i < sizeCount; i++) {
                size = sizeList.get(i);
                if (size.height == 1088) {
                    is1088P = true;
                }
                else if (size.height == 1080 && is1088P) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                sizeList.remove(position);
            }
        }
    }

    /**
     * Refuses while recording, finishing or already switching. Otherwise it opens the camera at
     * cameraIndex if not prepared, reads the supported sizes, fills both size lists, picks the
     * video and picture sizes (preference first), chooses and sets a preview size, sets the
     * display orientation, publishes the static previewSize, attaches the texture, reapplies the
     * flash, starts the preview and sets scene and focus modes. Called from worker threads as well
     * as the UI thread.
     */
    public boolean openCamera(SurfaceTexture surfaceTexture) {
        if (recording) {
            return false;
        }
        if (finishing) {
            return false;
        }
        if (switchingCamera) {
            return false;
        }
        switchingCamera = true;
        if (!cameraPrepared) {
            if (camera != null) {
                if (cameraPrepared) {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            camera = CameraUtil.openCamera(cameraIndex);
        }
        if (!cameraPrepared && camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                if (LogUtil.isDebug) {
                    logCameraParameters(parameters);
                }
                supportedVideoSizes = parameters.getSupportedVideoSizes();
                // getSupportedVideoSizes returns null when the camera has no separate video sizes;
                // preview sizes are used in that case.
                if (supportedVideoSizes == null || supportedVideoSizes.size() == 0) {
                    supportedVideoSizes = parameters.getSupportedPreviewSizes();
                }
                // Sorting and removeBadSize run before the lists are built, so the size-list
                // builders see the cleaned, ordered list.
                Collections.sort(supportedVideoSizes,
                        new CameraSizeComparator(-1));
                removeBadSize(supportedVideoSizes);
                supportedPictureSizes = parameters.getSupportedPictureSizes();
                Collections.sort(supportedPictureSizes,
                        new CameraSizeComparator(-1));
                updateVideoSizeList();
                updatePhotoSizeList();
                // The per-camera preference overrides the default only when it holds a "W×H"
                // string; anything else keeps entry 0 of the curated list.
                String videoSizeStr = VideoEditorPrefs
                        .getCaptureVideoDpi(this, cameraIndex);
                if (videoSize == null) {
                    videoSize = new ViewSize(
                            previewSizeList.get(0).width,
                            previewSizeList.get(0).height);
                }
                else {
                    videoSize.setSize(
                            previewSizeList.get(0).width,
                            previewSizeList.get(0).height);
                }
                if (videoSizeStr
                        .contains("×")) {
                    String[] values = videoSizeStr
                            .split("×");
                    videoSize.setSize(Integer.parseInt(values[0]),
                            Integer.parseInt(values[1]));
                }
                String photoSizeStr = VideoEditorPrefs
                        .getCapturePhotoDpi(this, cameraIndex);
                if (pictureSize == null) {
                    pictureSize = new ViewSize(
                            pictureSizeList.get(0).width,
                            pictureSizeList.get(0).height);
                }
                else {
                    pictureSize
                            .setSize(pictureSizeList
                                            .get(0).width,
                                    pictureSizeList.get(0).height);
                }
                if (photoSizeStr
                        .contains("×")) {
                    String[] values = photoSizeStr
                            .split("×");
                    pictureSize.setSize(
                            Integer.parseInt(values[0]),
                            Integer.parseInt(values[1]));
                }
                List<Size> previewSizeList = parameters
                        .getSupportedPreviewSizes();
                Collections.sort(previewSizeList, new CameraSizeComparator(
                        -1));
                // The preview size is chosen against the screen's short and long sides and is
                // independent of the recording size.
                Size previewSize = CameraUtil.getOptimalPreviewSize(previewSizeList,
                        shortSide, longSide);
                parameters.setPreviewSize(previewSize.width,
                        previewSize.height);

                camera.setParameters(parameters);
                // The display orientation is 90 degrees except on the model matched here, where
                // the back camera gets 270 and the front camera keeps 90.
                if (!DeviceUtil.getModel().contains("Nexus 5X")) {
                    setCameraOrientation(90, camera);
                } else {
                    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                    Camera.getCameraInfo(cameraIndex, info);
                    if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        setCameraOrientation(90, camera);
                    } else {
                        setCameraOrientation(270, camera);
                    }
                }
                // The Size object is changed after setParameters, so only the published copy is
                // clamped, not the camera. Example: a 1920×1080 preview on a 1080×2160 screen
                // stays 1920×1080 and is published as width 1080, height 1920.
                int maxWidth = Math.max(screenWidth, screenHeight);
                int maxHeight = Math.min(screenWidth, screenHeight);
                previewSize.width = Math.min(previewSize.width, maxWidth);
                previewSize.height = Math.min(previewSize.height, maxHeight);
                CameraActivity.previewSize = new ViewSize(
                        previewSize.height, previewSize.width);
                camera.setPreviewTexture(surfaceTexture);
                // Reapplies the current flash state to the newly opened camera; updateFlashUi
                // posts its icon changes to uiHandler, so a worker-thread caller is fine.
                updateFlashUi(flashOn);
                camera.startPreview();

                // Both run after startPreview, and each calls setParameters again with the same
                // parameters object.
                applySceneMode(parameters);
                applyFocusMode(parameters);
            } catch (Exception ex) {
                ex.printStackTrace();
                // After a failure cameraPrepared is set anyway, so later openCamera calls take the
                // else branch and do not retry until a release path clears it.
                cameraPrepared = true;
                switchingCamera = false;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil
                                .show(R.string.camera_no_camera_permission_tip);
                    }
                });
                return false;
            }
            cameraPrepared = true;
            switchingCamera = false;
            return true;
        }
        else {
            // A null camera means the open failed; the user is told on the UI thread and the
            // activity is closed with RESULT_CANCELED.
            if (camera == null) {
                cameraPrepared = false;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil
                                .show(R.string.camera_no_camera_permission_tip);
                        setResult(RESULT_CANCELED);
                        onBackPressed();
                    }
                });
            }
            switchingCamera = false;
            return false;
        }
    }

    /**
     * The focus result is ignored; the callback exists because autoFocus takes one.
     */
    private static AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {

        public void onAutoFocus(boolean success, Camera camera) {
        }
    };


    /**
     * Tap-to-focus, only when FOCUS_MODE_AUTO is supported: a 300-unit focus square and a 450-unit
     * metering square around the touch point are set where the camera supports focus and metering
     * areas, then any running focus is cancelled and a new autofocus starts.
     */
    public void focusAtTouch(MotionEvent event) {
        if (camera != null) {
            try {
                Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    List<String> modes = parameters.getSupportedFocusModes();
                    if (modes != null && modes.size() != 0
                            && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        Rect focusRect = computeFocusRect(event.getRawX(),
                                event.getRawY(), 1f);
                        Rect meteringRect = computeFocusRect(
                                event.getRawX(), event.getRawY(), 1.5f);
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            List<Camera.Area> focusList = new ArrayList<Camera.Area>();
                            focusList.add(new Camera.Area(focusRect, 1000));
                            parameters.setFocusAreas(focusList);
                        }
                        if (parameters.getMaxNumMeteringAreas() > 0) {
                            List<Camera.Area> meteringList = new ArrayList<Camera.Area>();
                            meteringList.add(new Camera.Area(meteringRect,
                                    1000));
                            parameters.setMeteringAreas(meteringList);
                        }
                        camera.setParameters(parameters);
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.cancelAutoFocus();
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.autoFocus(autoFocusCallback);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no camera is open; computeFocusRect calls it twice and is only reached
     * from focusAtTouch after its camera null check.
     */
    public Size getPreviewSize() {
        if (camera == null) {
            return null;
        }
        return camera.getParameters().getPreviewSize();
    }

    /**
     * Camera areas use the -1000..1000 coordinate space. The square is 300 × coefficient units,
     * and it is clamped so that the whole square stays in that range.
     */
    private Rect computeFocusRect(float x, float y, float coefficient) {
        int focusSquareSize = Float.valueOf(300 * coefficient).intValue();

        // Example with a 1080-wide preview and coefficient 1: x = 540 gives centerX 0, left =
        // clamp(-150, -1000, 700) = -150, so the square spans -150 to 150. Near an edge, centerX
        // 950 gives clamp(800, -1000, 700) = 700, keeping the square at 700 to 1000.
        int centerX = (int) (x / getPreviewSize().width * 2000f - 1000f);
        int centerY = (int) (y / getPreviewSize().height * 2000f - 1000f);
        int left = clamp(centerX - focusSquareSize / 2, -1000, 1000 - focusSquareSize);
        int top = clamp(centerY - focusSquareSize / 2, -1000, 1000 - focusSquareSize);
        RectF rectF = new RectF(left, top, left + focusSquareSize, top
                + focusSquareSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * The upper bound is tested first, so when min exceeds max the result is max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Prefers SCENE_MODE_AUTO and falls back to "hdr". Parameters are written whenever the camera
     * lists any scene modes, including when neither is found and the scene mode stays as it was.
     */
    public void applySceneMode(Camera.Parameters parameters) {
        if (camera == null) {
            return;
        }
        List<String> modes = parameters.getSupportedSceneModes();
        if (modes != null && modes.size() != 0) {
            if (modes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {

                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);

            }
            else if (modes.contains("hdr")) {

                parameters.setSceneMode("hdr");

            }
            camera.setParameters(parameters);
        }
    }

    /**
     * Sets the first supported focus mode and, only for auto, continuous-video and macro, cancels
     * and restarts autofocus; fixed, infinity and EDOF are set without an autofocus call. If none
     * of the six is supported, nothing is written.
     */
    public void applyFocusMode(Camera.Parameters parameters) {
        if (camera == null) {
            return;
        }
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null || modes.size() == 0) {
            return;
        }
        boolean focusSet = false;
        boolean needAutoFocus = false;
        // try the focus modes in order of preference
        for (int i = 0; i < 6; i++) {
            // The loop index gives the preference order; focusSet ends the loop after the first
            // supported mode.
            switch (i) {
                case 0:
                    if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        focusSet = true;
                        needAutoFocus = true;
                    }
                    break;
                case 1:
                    if (modes
                            .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        focusSet = true;
                        needAutoFocus = true;
                    }
                    break;
                case 2:
                    if (modes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                        focusSet = true;
                        needAutoFocus = true;
                    }
                    break;
                case 3:
                    if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                        focusSet = true;
                    }
                    break;
                case 4:
                    if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                        focusSet = true;
                    }
                    break;
                case 5:
                    if (modes.contains(Camera.Parameters.FOCUS_MODE_EDOF)) {
                        parameters
                                .setFocusMode(Camera.Parameters.FOCUS_MODE_EDOF);
                        focusSet = true;
                    }
                    break;
            }
            if (focusSet) {
                break;
            }
        }
        if (focusSet) {

            camera.setParameters(parameters);
            if (needAutoFocus) {
                camera.cancelAutoFocus();
                camera.autoFocus(autoFocusCallback);
            }
        }
    }


    /**
     * The music service is unbound before the activity is torn down, and resetState then clears
     * the static flags so a new instance starts with surfaceReady false.
     */
    @Override
    protected void onDestroy() {
        LogUtil.info(logTag, "onDestroy begin");
        unbindAudioService();
        super.onDestroy();
        resetState();
    }


    /**
     * The camera, GL view, receiver and wake lock are released on stop rather than pause, so they
     * stay active while the activity is only partly hidden.
     */
    @Override
    protected void onStop() {
        LogUtil.info(logTag, "onStop begin");
        handleLifecycle(true);

        super.onStop();
    }


    /**
     * Only orientation updates stop here; the camera keeps running until onStop.
     */
    @Override
    protected void onPause() {
        LogUtil.info(logTag, "onPause begin");

        if (orientationListener != null) {
            orientationListener.disable();
        }

        super.onPause();
    }


    /**
     * Registers the battery receiver and takes the wake lock, and clears finishing so openCamera
     * may run again. The camera itself is reopened later by onWindowFocusChanged, because the stop
     * path left needsInit set.
     */
    @Override
    protected void onResume() {
        LogUtil.info(logTag, "onResume begin");
        if (orientationListener != null) {
            orientationListener.enable();
        }

        handleLifecycle(false);
        finishing = false;

        super.onResume();
    }


    @Override
    protected void onRestart() {
        LogUtil.info(logTag, "onRestart begin");
        super.onRestart();
    }


    /**
     * On every focus gain the preview database is rebuilt around a transparent image, copied once
     * from a raw resource into the workspace folder. Only when needsInit is set is the GL view
     * created at shortSide × longSide, given its touch handler, and fed to a new
     * MediaDataController with the current filter; a thread then waits for the shared texture and
     * opens the camera.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.info(logTag, "onPause onWindowFocusChanged hasFocus:"
                + hasFocus);
        if (hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            String outPutFile = FileManager
                    .getDcimDirForStorage(3);
            String appVersion = FileManager.getWorkspaceDir();
            File tempFolderFile = new File(outPutFile);
            if (!tempFolderFile.exists()) {
                tempFolderFile.mkdirs();
            }
            mediaDatabase = new MediaDatabase(outPutFile, appVersion);
            String transparentPath = appVersion + "1.png";

            if (!FileUtil.exists(transparentPath)) {
                FileUtil.copyRawFile(this, R.raw.transparent,
                        transparentPath);
            }

            mediaDatabase.addClip(transparentPath);
            if (needsInit) {
                needsInit = false;
                EditorGlHelper.reset();
                glView = new VideoPlayerView(this, uiHandler, true);
                glPlayer = null;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        shortSide, longSide);

                glView.getView().setLayoutParams(layoutParams);
                EditorGlHelper.setGlSize(shortSide, longSide);
                glContainer.addView(glView.getView());
                glView.getView().setVisibility(View.VISIBLE);
                glContainer.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Each touch on the preview requests focus at that point before the
                        // gesture detector sees it; returning false lets the container's click
                        // listener still fire.
                        focusAtTouch(event);
                        gestureDetector.onTouchEvent(event);
                        return false;
                    }
                });
                // glPlayer was set to null a few lines above, so this block runs on every GL
                // rebuild.
                if (glPlayer == null) {
                    glView.setClipRange(0, 1);
                    glPlayer = new MediaDataController(
                            this,
                            glView, uiHandler);

                    // 设置滤镜效果
                    if (mediaDatabase != null) {
                        List<MediaClip> clipList = mediaDatabase.getClipArray();
                        for (MediaClip mediaClip : clipList) {
                            applyFilterToClip(mediaClip, filterIndex);
                        }
                    }
                    glPlayer.initData(mediaDatabase);
                    glPlayer.resetData(true, 9);
                }

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Polls every 100 ms until setSharedTexture has raised surfaceReady, so
                        // openCamera always gets a texture.
                        while (!surfaceReady) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                        }
                        openCamera(sharedSurfaceTexture);
                    }
                }).start();
            }
        }
    }

    /**
     * Rotates the top icons with animation, and the bottom icons and clip strip with animation
     * only when the bottom bar is visible. The list adapters get the orientation, the previous
     * degrees, and whether their strip is the one shown in the popup. The duration row and
     * resolution panel are then repositioned for the new orientation.
     */
    private void rotateViews(ScreenOrientation orientation,
                             int degree) {
        backArrow.rotate(orientation, true);
        flashlightButton.rotate(orientation,
                true);
        switchShootButton.rotate(orientation,
                true);
        moreButton.rotate(orientation,
                true);
        boolean bottomLayoutVisible = bottomLayout.getVisibility() == View.VISIBLE;
        filterButton.rotate(orientation,
                bottomLayoutVisible);
        musicButton.rotate(orientation,
                bottomLayoutVisible);
        okButton.rotate(orientation, bottomLayoutVisible);
        clipRotateLayout.rotate(orientation,
                bottomLayoutVisible);
        ((CaptureFilterAdapter) fxList
                .getAdapter()).setRotation(orientation,
                degree, !bottomLayoutVisible && fxList.getVisibility() == View.VISIBLE);
        ((CaptureClipAdapter) clipsList
                .getAdapter()).setRotation(orientation,
                degree, !bottomLayoutVisible && clipsList.getVisibility() == View.VISIBLE);
        int layoutTopHeight = getResources().getDimensionPixelSize(
                R.dimen.capture_float_title_margin);
        // In landscape the duration row moves up by the navigation bar's laid-out height; that
        // height is 0 before the first layout pass.
        int reducedTopHeight = layoutTopHeight - navigationLayout.getHeight();
        int layoutMarginEdge = getResources().getDimensionPixelSize(
                R.dimen.capture_float_margin);
        RelativeLayout.LayoutParams durationParams = (android.widget.RelativeLayout.LayoutParams) recDurationLayout
                .getLayoutParams();


        int dpiWidth = getResources().getDimensionPixelSize(
                R.dimen.capture_float_dpi_width);
        int dpiHeight = getResources().getDimensionPixelSize(
                R.dimen.capture_float_dpi_height);
        android.widget.RelativeLayout.LayoutParams dpiParams = new android.widget.RelativeLayout.LayoutParams(
                dpiWidth, LayoutParams.WRAP_CONTENT);

        // Portrait pins the resolution panel to the top right, landscape to the top left, and
        // reverse landscape to the bottom right, each offset from the edge the toolbar sits on.
        switch (orientation) {
            case PORTRAIT:
                durationParams.topMargin = layoutTopHeight;
                dpiParams.topMargin = layoutTopHeight;
                dpiParams.rightMargin = layoutMarginEdge;
                dpiParams.leftMargin = 0;
                dpiParams.bottomMargin = 0;
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE:
                durationParams.topMargin = reducedTopHeight;

                dpiParams.topMargin = layoutMarginEdge;
                dpiParams.leftMargin = layoutTopHeight;
                dpiParams.rightMargin = 0;
                dpiParams.bottomMargin = 0;
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case LANDSCAPE_REVERSE:
                durationParams.topMargin = reducedTopHeight;
                dpiParams.rightMargin = layoutTopHeight;
                dpiParams.bottomMargin = layoutMarginEdge;
                dpiParams.topMargin = 0;
                dpiParams.leftMargin = 0;
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                dpiParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
        recDurationLayout.setLayoutParams(durationParams);
        dpiLayout.setLayoutParams(dpiParams);
        recRotateLayout.rotate(orientation);
    }

    /**
     * The filter starts at 0 and gets a very large end time so it covers the whole clip. The
     * chosen index is also stored in filterIndex, which later captures record.
     */
    void applyFilterToClip(MediaClip newClip, int i) {
        FxFilterEntity filterEntity = new FxFilterEntity();
        filterEntity.index = i;
        filterEntity.startTime = 0;
        filterEntity.endTime = 10000000000f;
        filterEntity.filterId = EditorGlHelper.getFilterId(i);
        newClip.setFxFilter(filterEntity);
        filterIndex = i;
    }


    /**
     * While recording, back only stops and saves the clip and stays on screen. Otherwise it sets
     * finishing, so pending openCamera calls refuse, then releases the camera and GL view before
     * finishing.
     */
    public void onBackPressed() {
        if (recording) {
            toggleRecording(false);
        }
        else {
            finishing = true;
            if (camera != null) {
                if (cameraPrepared) {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            if (glView != null && glContainer != null) {
                glView.releaseBackgroundView();
                glContainer.removeAllViews();
                glView = null;
            }
            super.onBackPressed();
        }
    }

    /**
     * The receiver is registered with these three actions; only ACTION_BATTERY_CHANGED triggers
     * any handling in batteryReceiver.
     */
    private IntentFilter buildBatteryFilter() {
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        return batteryFilter;
    }

    /**
     * Passing true turns the flash off, stops and saves any recording, releases the camera and GL
     * view, and resets needsInit, surfaceReady and cameraPrepared so the next focus gain rebuilds
     * everything. It also unregisters the battery receiver and drops the wake lock. Passing false
     * registers the receiver and takes a screen-bright wake lock if none is held.
     */
    private void handleLifecycle(boolean background) {
        if (background) {
            flashBusy = false;
            flashOn = false;
            updateFlashUi(flashOn);
            if (recording) {
                toggleRecording(false);
            }
            if (camera != null) {
                if (cameraPrepared) {
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            if (glView != null) {
                glView.releaseBackgroundView();
                glContainer.removeAllViews();
                glView = null;
            }
            needsInit = true;
            surfaceReady = false;
            cameraPrepared = false;

            if (this != null && !this.isFinishing()) {
                if (!VideoEditorApplication.isActivityDestroyed(this)) {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; the catch keeps that from ending the stop sequence.
                    try {
                        CameraActivity.this.unregisterReceiver(batteryReceiver);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
        else {
            registerReceiver(batteryReceiver, buildBatteryFilter());
            if (wakeLock == null) {
                wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                        .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                                "Camera Locker");
                wakeLock.acquire();
            }
        }
    }

    /**
     * While an earlier change is settling this returns the "initing" marker and does nothing.
     * Otherwise it applies the mode at once, posts the matching icon, applies it again 1000 ms
     * later and refreshes the icon from what the camera reports, then clears flashBusy. The
     * parameter shadows the field of the same name.
     */
    private String updateFlashUi(final boolean flashOn) {
        String flashResult = null;
        if (flashBusy) {
            flashResult = flashModeIniting;
        }
        else {
            flashBusy = true;
            flashResult = applyFlashMode(flashOn);
            LogUtil.info(logTag, "setFlashLightModeUI flashMode:" + flashResult);
            if (flashResult == null
                    || flashResult.equals(Parameters.FLASH_MODE_OFF)) {
                flashIconRes = R.drawable.bt_capture_flashlight_close;
            }
            else if (flashResult.equals(Parameters.FLASH_MODE_TORCH)
                    || flashResult.equals(Parameters.FLASH_MODE_ON)
                    || flashResult.equals(Parameters.FLASH_MODE_RED_EYE)) {
                flashIconRes = R.drawable.bt_capture_flashlight_open;
            }
            else {
                flashIconRes = R.drawable.bt_capture_flashlight_close;
            }
            // The delayed second pass covers cameras that have not settled when the first
            // setParameters runs; flashBusy stays set until it finishes, so taps in that second
            // are answered with the "initing" marker.
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        flashlightButton.setImageResource(flashIconRes);
                    }
                });
                // re-apply the mode once the camera has settled
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (camera != null) {
                            String flashMode = applyFlashMode(flashOn);
                            LogUtil.info(logTag, "setFlashLightModeUI flashMode:"
                                    + flashMode);
                            if (flashMode == null
                                    || flashMode.equals(Parameters.FLASH_MODE_OFF)) {
                                flashIconRes = R.drawable.bt_capture_flashlight_close;
                            }
                            else if (flashMode.equals(Parameters.FLASH_MODE_TORCH)
                                    || flashMode.equals(Parameters.FLASH_MODE_ON)
                                    || flashMode.equals(Parameters.FLASH_MODE_RED_EYE)) {
                                flashIconRes = R.drawable.bt_capture_flashlight_open;
                            }
                            else {
                                flashIconRes = R.drawable.bt_capture_flashlight_close;
                            }
                            flashlightButton.setImageResource(flashIconRes);
                        }
                        flashBusy = false;
                    }
                }, 1000);
            }
            else {
                flashBusy = false;
            }
        }
        return flashResult;
    }

    /**
     * For "on" it picks torch, then on, then red-eye, whichever the camera lists first in that
     * order; for "off" it sets the off mode. The applied mode is read back from the camera, and
     * the flashOn field follows the result. With no camera or no listed flash modes it returns
     * null and leaves flashOn unchanged.
     */
    private String applyFlashMode(boolean flashOn) {
        String flashResult = null;
        if (camera != null) {
            try {
                Parameters parameters = camera.getParameters();
                flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null && flashModes.size() != 0) {
                    if (flashOn) {
                        if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                            flashResult = Parameters.FLASH_MODE_TORCH;
                        }
                        else if (flashModes.contains(Parameters.FLASH_MODE_ON)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_ON);
                            flashResult = Parameters.FLASH_MODE_ON;
                        }
                        else if (flashModes.contains(Parameters.FLASH_MODE_RED_EYE)) {
                            parameters.setFlashMode(Parameters.FLASH_MODE_RED_EYE);
                            flashResult = Parameters.FLASH_MODE_RED_EYE;
                        }
                        else {
                            flashResult = flashModeNone;
                        }
                    }
                    else {
                        parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                        flashResult = Parameters.FLASH_MODE_OFF;
                    }
                    camera.setParameters(parameters);
                    // Reading back reports what the camera actually accepted rather than what was
                    // requested; the "none" marker is kept as is, and any non-on result sets
                    // flashOn false.
                    if (!flashResult.equals(flashModeNone)) {
                        parameters = camera.getParameters();
                        flashResult = parameters.getFlashMode();
                    }
                    if (flashResult.equals(Parameters.FLASH_MODE_TORCH)
                            || flashResult.equals(Parameters.FLASH_MODE_ON)
                            || flashResult.equals(Parameters.FLASH_MODE_RED_EYE)) {
                        camera.setParameters(parameters);
                        this.flashOn = true;
                    }
                    else {
                        this.flashOn = false;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return flashResult;
    }

    /**
     * Touches on the activity window go to the gesture detector, whose result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Returns false in every case, recording or not, so a fling never consumes the event.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1 != null && e2 != null) {
            if (recording) {
                return false;
            }

        }

        return false;
    }


    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }


    /**
     * With a connected service the music is prepared at once. Otherwise the static ready flags are
     * cleared first, so the recorder thread in toggleRecording waits for this new bind, and the
     * service is bound. The method is synchronized on the activity, like pauseAudio.
     */
    private synchronized void resumeAudio() {

        if (captureService != null) {

            captureService.prepareAudio();
        } else {
            CaptureAudioService.isPrepared = false;
            CaptureAudioService.isBound = false;
            bindAudioService();
        }
    }


    /**
     * isPlaying is cleared even when no service is connected.
     */
    private synchronized void pauseAudio() {

        CaptureAudioService.isPlaying = false;
        LogUtil.info(logTag, "onService =============pauseAudioService 暂停============" + captureService);
        if (captureService != null) {
            captureService.pauseAudio();
        }

    }


    /**
     * BIND_AUTO_CREATE creates the service if needed; no bind is requested while a connected
     * service is held.
     */
    private void bindAudioService() {

        if (captureService == null) {
            Intent intent = new Intent(CameraActivity.this, CaptureAudioService.class);

            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Runs only for a connected service: the music is released and the reference cleared before
     * unbinding, and errors are printed rather than thrown.
     */
    private void unbindAudioService() {
        if (captureService != null) {
            try {
                captureService.releaseAudio();
                captureService = null;
                unbindService(serviceConnection);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Computes an integer percentage: level 30 on scale 200 gives 15, which is at the threshold,
     * so a lit flash is switched off and a toast is posted. Nothing happens below the threshold
     * while the flash is already off.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int mBatteryLevel = 0;
                synchronized (this) {
                    mBatteryLevel = level * 100 / scale;
                }
                LogUtil.debug(logTag, "mBatteryLevel = " + mBatteryLevel + " %");
                if (mBatteryLevel <= lowBatteryLevel) {
                    if (flashOn) {
                        updateFlashUi(!flashOn);
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(R.string.camera_low_battery_tip);
                            }
                        });
                    }
                }
            }
            else if (action
                    .equalsIgnoreCase(Intent.ACTION_BATTERY_LOW)) {

            }
            else if (action
                    .equalsIgnoreCase(Intent.ACTION_BATTERY_OKAY)) {

            }
        }
    };

    /**
     * registerReceiver with a null receiver returns the sticky ACTION_BATTERY_CHANGED intent
     * without registering anything. The percentage is computed in float here, so level 31 on scale
     * 200 gives 15.5 and is not low, whereas the receiver's integer division would give 15.
     */
    private boolean isBatteryLow() {
        Intent batteryStatus = registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra("level", 0);
            int scale = batteryStatus.getIntExtra("scale", 100);
            float currentBattery = level * 100f / scale;
            LogUtil.debug(logTag, "currentBattery=" + currentBattery + "%");
            if (currentBattery <= lowBatteryLevel) {
                return true;
            }
        }
        return false;
    }
}
