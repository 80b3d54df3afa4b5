/*
 * Drives preview playback and export of an edited video timeline through an effect compositor.
 * initData rebuilds the compositor from an FxDataSet, turning transitions into video tracks fed by
 * MediaPin decoders, and stickers, text, drawings, titles and theme items into effect layers. The
 * renderer then calls onBeginRender, which selects the active clips, prepares their decoders and
 * keeps the UI clock in step with video playback. It also calls onEndRender, which captures frames
 * and, during export, passes them to the encoder, where prepareFrameTable lets static frames
 * repeat. Static fields hold the export flags, sizes and UI handler shared with static callbacks,
 * and beginOutput sizes the output before it sets encoding.
 */
package hl.productor.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.entity.BgMusic;
import com.obsavel.videoeditor.entity.BgVoice;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.entity.FxDataSet;
import com.obsavel.videoeditor.entity.FxDrawEntity;
import com.obsavel.videoeditor.entity.FxTextEntity;
import com.obsavel.videoeditor.entity.FxThemeU3DEntity;
import com.obsavel.videoeditor.entity.FxTransitionEntity;
import com.obsavel.videoeditor.entity.FxVolumeItem;
import com.obsavel.videoeditor.entity.ThemeTextEffect;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.path.FxVolumeManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.MathUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import hl.productor.encode.EncodeThread;
import hl.productor.fxlib.BackgroundRenderView;
import hl.productor.fxlib.DisplayInfo;
import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.EffectCompositor;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxRenderer;
import hl.productor.fxlib.FxSurfaceView;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaPinList;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderMode;
import hl.productor.fxlib.RenderProgressListener;
import hl.productor.fxlib.Texture;
import hl.productor.fxlib.VideoClip;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoProvider;
import hl.productor.fxlib.filter.BitmapOverlayFilter;
import hl.productor.fxlib.effects.MoveEffectHelper;
import hl.productor.fxlib.effects.ThemeTitleEffect;
import hl.productor.theme.TextSticker;
import hl.productor.theme.ThemeRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxThemeEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

/**
 * Implements the renderer's progress callbacks, registered by the constructor in HD export mode
 * and by initData in both modes, so the renderer can call onBeginRender and onEndRender with its
 * current render time; the SurfaceTexture frame callback is implemented but empty.
 */
@SuppressLint("NewApi")
public class VideoPlayerView implements SurfaceTexture.OnFrameAvailableListener, RenderProgressListener {

    /**
     * Set by the constructor from the application instance rather than from the passed context,
     * and shared by every instance; effect creation, file helpers and config reads all use it.
     */
    public static Context appContext;
    /**
     * Receives every status message posted here, identified by what codes such as 3 (current and
     * total time), 4 (total time), 21 (export progress), 22 (encode failure), 25 and 26; it is
     * static so the static video callbacks can post too, which needs a constructor call first.
     */
    public static Handler uiHandler;
    /**
     * Chosen by FileManager when the first export frame is handled, and later handed to
     * VideoCreator.exportVideo for the final mux in software encoding.
     */
    public static String outputPath = null;
    /**
     * True from the end of beginOutput until resetPlayState or an encode failure; it switches
     * onBeginRender out of its preview logic and lets onEndRender feed frames to the encoder.
     */
    public static boolean encoding = false;
    /**
     * Direct buffer for HD readback, allocated by the first HD constructor and then kept and
     * reused by every later instance.
     */
    static ByteBuffer pixelBuffer = null;
    /**
     * Written by pauseRender, which beginOutput also calls, and by resumeRender.
     */
    public static boolean renderPaused = false;
    /**
     * Theme id last placed on a track, or 0 when none; initData compares it with the current theme
     * to decide when the cached theme bitmaps must be released, and because it is static it
     * survives the creation of a new view.
     */
    private static int lastThemeId = 0;
    /**
     * Timeline length in seconds, where 0 means not yet known: onBeginRender, onEndRender and
     * getTotalOutputTime fill it from mediaProvider on first need, and a refreshing resetMediaList
     * and beginOutput set it back to 0.
     */
    public static float totalTime = 0.0F;
    /**
     * Frames handed to the encoder in the current export, repeated ones included; beginOutput
     * zeroes it, and onEndRender uses it as the index into frameRendered and passes the final
     * count to the mux step.
     */
    public static int frameCount = 1;
    /**
     * Output size stored by setOutputSize and given to EncodeThread when hardware encoding starts;
     * the defaults of 16 stay until setOutputSize runs.
     */
    public static int encodeWidth = 16;
    public static int encodeHeight = 16;
    /**
     * Result of the most recent encode call; once it is false and the output is not yet complete,
     * onEndRender stops the encoder and posts message 22.
     */
    public static boolean encodeOk = true;
    /**
     * Set when the export clock reaches totalTime; while it is true both render callbacks skip all
     * their work, until resetPlayState clears it.
     */
    public static boolean exportDone = false;
    /**
     * One-shot capture request; the next onEndRender that gets past the HD frame skip clears it
     * and saves the displayed frame as a picture.
     */
    public static boolean needCaptureVideo = false;
    /**
     * Wall-clock seconds spent per second of output, rounded to two decimals, shown as the rate in
     * the progress diagnostics.
     */
    public static float speedRate = 0.0F;
    // Export timing for the progress log: the expected speed factor and the seconds spent before
    // rendering started.
    public static float renderFactor = 1.0F;
    public static float preprocessTime = 0.0F;
    /**
     * Whole seconds elapsed since the first progress message of the current export.
     */
    public static long elapsedSeconds = 0L;
    /**
     * Result of computeOutputSize; every path through it ends on a multiple of 8, or of 16 with
     * hardware encoding.
     */
    public static int outputVideoWidth = 0;
    public static int outputVideoHeight = 0;
    /**
     * Output size divided by the requested view size, per axis; for example a 640-wide output from
     * a 1280-wide view gives 0.5.
     */
    public static float scaleX = 1.0F;
    public static float scaleY = 1.0F;
    /**
     * Millisecond target of the last seekVideo call, stored before its 10 ms offset is added;
     * onVideoSeekComplete compares the reported position with it.
     */
    private static int lastSeekTime = 0;
    /**
     * Set false for each clip prepared while preview plays and true for each clip prepared while
     * it is paused, so it reflects the last clip handled in onBeginRender.
     */
    public static boolean isSeeking = false;

    /**
     * Screen size copied from the application in computeOutputSize and shown only in the logs and
     * progress diagnostics.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Working size from computeViewSize; computeOutputSize derives its aspect ratio from it and
     * clamps the final output so it never exceeds it.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Created on first need when move effects are enabled, then reused by every later initData
     * call.
     */
    private MoveEffectHelper moveHelper;
    /**
     * Text and watermark stickers built from theme effects of types 3 and 4; a true dirty flag
     * asks the next onBeginRender to upload their bitmaps as textures, and a theme change recycles
     * their bitmaps and drops them.
     */
    TextSticker textTheme;
    TextSticker waterTheme;
    private final String logTag = "MyView";
    /**
     * Exactly one of the two views is created, chosen by FxConfig.exportHd at construction;
     * getView, getVideoTrack and the renderer all come from that one.
     */
    FxSurfaceView surfaceView = null;
    BackgroundRenderView backgroundView = null;
    /**
     * In HD mode the first two onEndRender calls after beginOutput are counted here and otherwise
     * ignored.
     */
    public int frameSkipCount = 0;
    /**
     * Readback texture for the non-HD path; its buffer is what getPixelBuffer returns in that
     * mode.
     */
    Texture offscreenRender = null;
    /**
     * Renderer taken from the active view; most public playback calls check it for null, while the
     * render callbacks use it directly.
     */
    FxRenderer player = null;
    /**
     * Holds the texture most recently made from a theme bitmap; each upload creates a new one and
     * overwrites this reference.
     */
    Texture tempRender = null;
    VideoClip effectItem = null;
    /**
     * One MediaPin per source clip, created or reused by obtain; findByTexture maps a clip's input
     * texture back to its pin, which is how the render loop reaches the decoders.
     */
    MediaPinList clipList = new MediaPinList();
    EffectCompositor videoTrack = null;
    /**
     * False until the first frame of an export is handled, so encoder setup and the output path
     * happen once; it is cleared when the export ends or fails, which also lets the progress
     * handler latch 100 as finished.
     */
    boolean encodeStarted = false;
    FxDataSet mediaDatabase = null;
    /**
     * One slot per 40 ms output frame, built by prepareFrameTable; true means the frame must be
     * rendered, false that onEndRender may encode the previous frame again.
     */
    boolean[] frameRendered = null;
    /**
     * Refilled by splitTracks on every onBeginRender with the clips active at the render time;
     * setVideoMute walks renderItems as well.
     */
    Vector<VideoClip> renderItems = new Vector<>();
    Vector<VideoClip> pendingItems = new Vector<>();
    /**
     * 0 until the progress handler sees its first message, then 1; beginOutput resets it so each
     * export restarts the handler's timer.
     */
    float progressStarted = 0.0F;
    /**
     * Export clock in seconds, advanced by 0.04 per encoded frame (25 per second) and rounded to
     * two decimals, so 25 frames give exactly 1.00.
     */
    float currentOutputTime = 0.0F;
    /**
     * Set by seekTo and by a refreshing resetMediaList; on the next onBeginRender it forces a time
     * report while playing or, when stopped at the end of the timeline, a seek to the last clip.
     */
    boolean needSeekSync = true;
    /**
     * Mode 1 makes computeOutputSize cap the shorter output side at the preset from
     * selectAspectPreset; beginOutput sets it from its aspect argument.
     */
    int aspectMode = 1;
    /**
     * 2 makes preview restart from zero at the end; 7 keeps onBeginRender from unmuting paused
     * video and from applying custom volumes.
     */
    private int playMode = 0;
    Random random = new Random(TimeUtil.getTimeMillis());
    /**
     * Numbers the files written by dumpFrame.
     */
    int dumpCount = 0;
    MediaDataController mediaProvider = null;
    /**
     * Guard held while initData rebuilds the track; initData and resetMediaList return without
     * work while it is set, and each exit of initData clears it.
     */
    private boolean initDataRunning = false;
    /**
     * When true, a refreshing resetMediaList calls initData with type 9 whatever type was asked
     * for.
     */
    private boolean fixedLength = false;
    /**
     * Set when custom volume items are rebuilt, so the next volume update passes a refresh flag
     * once; it is cleared right after.
     */
    private boolean needAudioRefresh = false;
    /**
     * Set by the transition loop when a clip range was given but clips outside it are needed;
     * initData then clears the range and rebuilds on a new thread with reloadType.
     */
    boolean needReloadClips = false;
    int reloadType = 0;
    final int maxClipCount = 2;
    /**
     * Transition index range from start up to end, exclusive, for initData; both must differ from
     * -1 for the range to apply, otherwise the whole list is used.
     */
    int startClipIndex = -1;
    int endClipIndex = -1;
    /**
     * Last rotation requested through setRotation, -1 until then; reloadClips reapplies it after
     * rebuilding.
     */
    public int rotation = -1;
    /**
     * Result of the last MediaPin.prepareFromMode call in onBeginRender; onEndRender encodes only
     * when it is true, and preview mutes video when it is false.
     */
    boolean rendered = false;
    /**
     * Set by requestClearVideo and handled on the next onBeginRender, which clears the decoder
     * buffers there.
     */
    boolean needClearVideo = false;
    /**
     * While true, onBeginRender keeps lastRenderTime at the current time so time reports to the UI
     * are not held back.
     */
    boolean isSeekMoving = false;
    boolean idle = false;
    /**
     * Render time last reported to the UI; an ordinary report is sent only while the player time
     * has not fallen behind it.
     */
    float lastRenderTime = 0.0F;

    // Receives the export progress (0..100) and forwards it to the UI handler.
    Handler progressHandler = new Handler() {
        // Wall-clock start of the export as the handler sees it; finished latches once 100 is
        // forwarded after encoding has ended, lastProgress holds the last percent forwarded and
        // lastUpdateTime the time of the last accepted message.
        long startTime = 0L;
        boolean finished = false;
        int lastProgress = 0;
        long lastUpdateTime = 0L;

        @Override
        public void handleMessage(Message msg) {
            float noTime = 0.0F;
            super.handleMessage(msg);
            // Values outside 0 to 100 are ignored.
            if (msg.what <= 100 && msg.what >= 0) {
                long now = TimeUtil.currentTimeMillis();
                // Throttles to one message per 150 ms, though 0 and 100 always pass; for example,
                // messages at 1000, 1100 and 1200 ms let through the first and the third.
                if (now - lastUpdateTime > 150L || msg.what == 100 || msg.what == 0) {
                    lastUpdateTime = now;
                    // The first accepted message of an export starts the timer and resets the
                    // latch and the last percent.
                    if (progressStarted == 0.0F) {
                        startTime = TimeUtil.currentTimeMillis();
                        progressStarted = 1.0F;
                        finished = false;
                        lastProgress = 0;
                    }
                    if (!finished) {
                        // Diagnostics are computed only when one of these two config flags is on,
                        // and a toast appears only with cached pictures enabled.
                        if (FxConfig.getCachePictures(appContext) || FxConfig.isPreviewAllowed(appContext)) {
                            // Seconds of real time per second of output; for example, 30 s elapsed
                            // at 10 s of output gives 3.0, and an output time of 0 yields 0.
                            speedRate = MathUtil.round(currentOutputTime != 0.0F
                                    ? (TimeUtil.currentTimeMillis() - startTime) / (1000.0F * currentOutputTime) : noTime, 2, 0);
                            elapsedSeconds = (TimeUtil.currentTimeMillis() - startTime) / 1000L;
                            int[] clipSize = getClipSize(player.getTime());
                            String tmpDatafile = "\nRomType:Internal Storage";
                            int type;
                            if (VideoEditorApplication.hasSecondaryStorage) {
                                tmpDatafile = "\nRomType:Internal Storage" + "\nRomType:External Storage";
                                type = 2;
                            } else {
                                type = 1;
                            }
                            long freeSize = Tools.getSdCardFreeSize(type);
                            String progressInfo = "progress:" + msg.what + "/100\n" + "Time/totalTime:"
                                    + MathUtil.round(currentOutputTime > totalTime ? currentOutputTime - 0.04F : currentOutputTime, 2, 0)
                                    + "/" + MathUtil.round(totalTime, 2, 0) + "\n"
                                    + "passTime:" + elapsedSeconds + "\n" + "rate:1-" + speedRate
                                    + "\nframeCnt:" + frameCount + "\nphoneScreen[w*h]:"
                                    + screenWidth + "*" + screenHeight
                                    + "\nopenGLView[w*h]:" + viewWidth + "*" + viewHeight
                                    + "\noutputVideo[w*h]:" + outputVideoWidth + "*" + outputVideoHeight
                                    + "\nclip[w*h]:" + clipSize[0] + "*" + clipSize[1]
                                    + "\nRamAvaiMem:" + DeviceUtil.getAvailableRam(appContext) + tmpDatafile
                                    + "\nRomFreeSize:" + FileUtil.formatSize(freeSize, 1073741824L)
                                    + "\nvideoDecFmtIsRGB24OrNot:" + DisplayInfo.videoDecFmtIsRGB24OrNot
                                    + "\nisHardWareEncode:" + FxConfig.hardwareEncode
                                    + "\ncameraMaxSize:" + VideoEditorApplication.cameraMaxSize[0] + "*"
                                    + VideoEditorApplication.cameraMaxSize[1];
                            if (FxConfig.getCachePictures(appContext)) {
                                ToastUtil.show(progressInfo);
                            }
                            LogUtil.debug("MyView", progressInfo);
                        }
                        LogUtil.debug("MyView", "lastProgress:" + lastProgress + " msg.what:" + msg.what);
                        // Only a change of percent is forwarded, as message 21 with state 0; both
                        // branches send the same message, and the first one also sets the latch
                        // that drops the rest of this export's messages.
                        if (lastProgress != msg.what) {
                            lastProgress = msg.what;
                            if (msg.what == 100 && !finished && !encodeStarted) {
                                finished = true;
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                message.what = 21;
                                bundle.putInt("state", 0);
                                bundle.putInt("progress", msg.what);
                                message.setData(bundle);
                                uiHandler.sendMessage(message);
                            } else {
                                Message message = Message.obtain();
                                Bundle bundle = new Bundle();
                                message.what = 21;
                                bundle.putInt("state", 0);
                                bundle.putInt("progress", msg.what);
                                message.setData(bundle);
                                uiHandler.sendMessage(message);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Resets the static export flags and builds the view chosen by FxConfig.exportHd: either a
     * foreground surface view with its own readback texture, or a background view that shares the
     * static pixelBuffer. The renderer is then taken from that view, and only the HD path
     * registers this object as its listener here.
     */
    public VideoPlayerView(Context context, Handler handler) {
        appContext = VideoEditorApplication.getInstance().getApplicationContext();
        encoding = false;
        exportDone = false;
        encodeOk = true;
        if (!FxConfig.exportHd) {
            surfaceView = new FxSurfaceView(context);
            offscreenRender = new Texture();
        } else {
            backgroundView = new BackgroundRenderView(context);
            // Allocated once; it holds the larger of the preview area and maxOutputSize squared,
            // at 2 bytes per pixel for pixelFormat 1 and 4 otherwise, plus 128 spare bytes. For
            // example, pixelFormat 1, maxOutputSize 1280 and a 1280×720 preview give
            // 1280×1280×2+128 = 3,276,928 bytes.
            if (pixelBuffer == null) {
                if (Texture.pixelFormat == 1) {
                    if (EditorActivity.maxOutputSize * EditorActivity.maxOutputSize <= FxConfig.previewWidth * FxConfig.previewHeight) {
                        pixelBuffer = ByteBuffer.allocateDirect(FxConfig.previewWidth * FxConfig.previewHeight * 2 + 128)
                                .order(ByteOrder.nativeOrder());
                        LogUtil.debug("MyView", "outbuf is allocated size " + FxConfig.previewWidth + " x "
                                + FxConfig.previewHeight + "16bit");
                    } else {
                        pixelBuffer = ByteBuffer.allocateDirect(EditorActivity.maxOutputSize * EditorActivity.maxOutputSize * 2 + 128)
                                .order(ByteOrder.nativeOrder());
                        LogUtil.debug("MyView", "outbuf is allocated size " + EditorActivity.maxOutputSize + " x "
                                + EditorActivity.maxOutputSize + "16bit");
                    }
                } else if (EditorActivity.maxOutputSize * EditorActivity.maxOutputSize <= FxConfig.previewWidth * FxConfig.previewHeight) {
                    pixelBuffer = ByteBuffer.allocateDirect(FxConfig.previewWidth * FxConfig.previewHeight * 4 + 128)
                            .order(ByteOrder.nativeOrder());
                    LogUtil.debug("MyView", "outbuf is allocated size " + FxConfig.previewWidth + " x "
                            + FxConfig.previewHeight + "32bit");
                } else {
                    pixelBuffer = ByteBuffer.allocateDirect(EditorActivity.maxOutputSize * EditorActivity.maxOutputSize * 4 + 128)
                            .order(ByteOrder.nativeOrder());
                    LogUtil.debug("MyView", "outbuf is allocated size " + EditorActivity.maxOutputSize + " x "
                            + EditorActivity.maxOutputSize + "16bit");
                }
            }
        }
        // Static, so each new view redirects the messages of the static callbacks for every
        // instance.
        uiHandler = handler;
        if (!FxConfig.exportHd) {
            player = surfaceView.getRender();
        } else {
            player = backgroundView.getRender();
            if (player != null) {
                player.setRenderProgressListener(this);
            }
        }
        LogUtil.debug("MyView", "themeTest filepath = " + FileManager.getVideoshowDir());
    }

    public void setFixedLength(boolean fixedLength) {
        this.fixedLength = fixedLength;
    }

    /**
     * Returns the view built by the constructor; onEndRender also reads its size for frame
     * captures.
     */
    public View getView() {
        View retVal = !FxConfig.exportHd ? surfaceView : backgroundView;
        return retVal;
    }

    /**
     * Does nothing unless HD mode is on, and then forwards to the static
     * BackgroundRenderView.exitRender, so no instance is needed.
     */
    public static void exitRender() {
        if (true == FxConfig.exportHd) {
            LogUtil.debug("myView", "backgroundView.exitRender");
            BackgroundRenderView.exitRender();
        }
    }

    public static void pauseRender() {
        renderPaused = true;
    }

    public static void resumeRender() {
        renderPaused = false;
    }

    /**
     * After the release, getVideoTrack returns null, so initData and onBeginRender skip their
     * track work.
     */
    public void releaseBackgroundView() {
        if (true == FxConfig.exportHd && backgroundView != null) {
            backgroundView.release();
            backgroundView = null;
            LogUtil.debug("MyView", "backgroundView is to be released!");
        }
    }

    public VideoPlayerView(Context context, Handler handler, boolean fixedLength) {
        this(context, handler);
        setFixedLength(fixedLength);
    }

    public void setMediaProvider(MediaDataController mediaDataController) {
        mediaProvider = mediaDataController;
    }

    /**
     * Stores the data set and, with refresh, clears totalTime so it is read again, then runs
     * initData, forcing type 9 when fixedLength is set; needSeekSync makes the next frame sync the
     * time. The whole call is ignored while initData runs.
     */
    public void resetMediaList(FxDataSet fxDataSet, boolean refresh, int type, boolean isThread) {
        LogUtil.debug("MainActivity", "resetMediaList refresh:" + refresh + " mutex_init_data:" + initDataRunning);
        if (!initDataRunning) {
            mediaDatabase = fxDataSet;
            if (mediaDatabase == null) {
                LogUtil.debug("MainActivity", "mMediaDatabase ==null ");
            } else {
                LogUtil.debug("MainActivity", "mMediaDatabase !=null ");
            }
            if (refresh) {
                totalTime = 0.0F;
                LogUtil.debug("", "INITDATA--DO");
                if (fixedLength) {
                    initData(9, isThread);
                } else {
                    initData(type, isThread);
                }
                needSeekSync = true;
            } else {
                initDataRunning = false;
            }
        }
    }

    /**
     * Limits the next initData transition loop to indices from start up to end, exclusive; pass -1
     * for either to use the whole list.
     */
    public void setClipRange(int start, int end) {
        startClipIndex = start;
        endClipIndex = end;
    }

    /**
     * Turns one sticker list of the data set into effect clips: types 5, 20, 21 and 22 pick the
     * sticker, overlay, theme sticker and GIF lists, and any other type adds nothing. Each clip
     * spans the sticker's start and end times, carries its geometry as string parameters and sits
     * on the layer that mapType(type) gives.
     */
    private void addStickerEffects(EffectCompositor track, FxDataSet fxDataSet, int type) {
        ArrayList<FxStickerEntity> list;
        switch (type) {
            case 5:
                list = fxDataSet.getStickerList();
                break;
            case 20:
                list = fxDataSet.getOverlayList();
                break;
            case 21:
                list = fxDataSet.getThemeStickerList();
                break;
            case 22:
                list = fxDataSet.getGifStickerList();
                break;
            default:
                list = null;
                break;
        }
        if (list != null) {
            for (FxStickerEntity sticker : list) {
                // && binds before ||, so a sticker qualifies either with an existing file or with
                // a positive resource id, even without a path.
                if (sticker.path != null && FileUtil.exists(sticker.path) || sticker.resId > 0) {
                    EffectBase effect = EditorGlHelper.createEffect(appContext, type);
                    VideoClip videoClip = new VideoClip(effect, sticker.startTime, sticker.endTime);
                    LogUtil.debug("MyView", "WEATHERCANVAS");
                    videoClip.setParam(effect, -1, "isFadeShow", "0");
                    videoClip.setParam(effect, -1, "stickerPath", sticker.path);
                    videoClip.setParam(effect, -1, "stickerResId", "" + sticker.resId);
                    videoClip.setParam(effect, -1, "stickerRotation", "" + sticker.stickerRotation);
                    videoClip.setParam(effect, -1, "stickerWidth", "" + sticker.stickerWidth);
                    videoClip.setParam(effect, -1, "stickerHeight", "" + sticker.stickerHeight);
                    videoClip.setParam(effect, -1, "stickerPosX", "" + sticker.stickerPosX);
                    videoClip.setParam(effect, -1, "stickerPosY", "" + sticker.stickerPosY);
                    videoClip.setParam(effect, -1, "stickerStartTime", "" + sticker.startTime);
                    videoClip.setParam(effect, -1, "stickerEndTime", "" + sticker.endTime);
                    // Drag moves are flattened to "start_end_x_y," for each non-null entry,
                    // trailing comma included, so two moves give "s_e_x_y,s_e_x_y,"; an empty list
                    // sends an empty string.
                    if (sticker.moveDragList.size() > 0) {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (FxMoveDragEntity fxMoveDragEntity : sticker.moveDragList) {
                            if (fxMoveDragEntity != null) {
                                stringBuffer.append(fxMoveDragEntity.startTime).append("_").append(fxMoveDragEntity.endTime)
                                        .append("_").append(fxMoveDragEntity.posX).append("_").append(fxMoveDragEntity.posY);
                                stringBuffer.append(",");
                            }
                        }
                        videoClip.setParam(effect, -1, "stickerMoveStr", stringBuffer.toString());
                    } else {
                        videoClip.setParam(effect, -1, "stickerMoveStr", "");
                    }
                    // Type 22 also marks the clip as gif, and type 20 sets doodleOrNot.
                    if (22 == type) {
                        videoClip.setParam(effect, -1, "stickerType", "gif");
                    }
                    if (20 == type) {
                        videoClip.setParam(effect, -1, "doodleOrNot", "1");
                    }
                    // The "end" parameter is set after all the others, as it is for the text clips
                    // in initData.
                    videoClip.setParam(effect, -1, "end", null);
                    videoClip.setLayer(EditorGlHelper.mapType(type));
                    track.addEffect(videoClip);
                }
            }
        }
    }

    /**
     * Adds a title clip that spans the whole timeline when the data set has a title with a theme
     * file; the effect created for the type is cast to ThemeTitleEffect, so it must be of that
     * class.
     */
    private void addTitleEffect(EffectCompositor track, FxDataSet fxDataSet, int type) {
        FxTitleEntity titleEntity = fxDataSet.getTitleEntity();
        if (titleEntity != null && titleEntity.themeFilePath != null) {
            EffectBase effect = EditorGlHelper.createEffect(appContext, type);
            FxThemeEntity fxThemeEntity = new FxThemeEntity(titleEntity);
            ((ThemeTitleEffect) effect).setThemeEntity(fxThemeEntity);
            VideoClip videoClip = new VideoClip(effect, 0.0F, fxDataSet.getTotalDuration());
            videoClip.setLayer(EditorGlHelper.mapType(type));
            track.addEffect(videoClip);
        }
    }

    /**
     * Returns the track of whichever view exists for the current mode, or null when that view is
     * gone.
     */
    private EffectCompositor getVideoTrack() {
        EffectCompositor effectCompositor = null;
        return !FxConfig.exportHd
                ? (surfaceView == null ? effectCompositor : surfaceView.getVideoTrack())
                : (backgroundView == null ? effectCompositor : backgroundView.getVideoTrack());
    }

    /**
     * Rebuilds the compositor from mediaDatabase, with type choosing what is removed and re-added.
     * Type 0 and any type without a case (2, 3 and 9 included) reset the track, 1, 4, 6 and 7 each
     * remove one effect kind, 5 removes nothing, and 8 and 10 remove several kinds and clear the
     * tracks. Each later block re-adds one kind, and only for the types listed in its condition.
     * Message 47 is posted after the transitions block, and message 49 carries the type when
     * isThread is set.
     */
    public void initData(int type, boolean isThread) {
        LogUtil.debug("MyView", "initData(int type, boolean isThread) | type=" + type + " isThread:" + isThread);
        if (initDataRunning) {
            LogUtil.debug(null, "MyView.initData return-1");
            return;
        }
        initDataRunning = true;
        if (mediaDatabase == null) {
            LogUtil.debug(null, "MyView.initData return-2");
            initDataRunning = false;
            return;
        }
        FxDataSet data = mediaDatabase;
        if (data == null) {
            LogUtil.debug(null, "MyView.initData return-3");
            initDataRunning = false;
            return;
        }
        EffectCompositor track = getVideoTrack();
        // Like the other early returns, this one clears initDataRunning.
        if (track == null || player == null) {
            LogUtil.debug(null, "MyView.initData return-4");
            initDataRunning = false;
            return;
        }
        // Registered on every run, so both view modes get the render callbacks once there is data.
        player.setRenderProgressListener(this);
        // Removal goes by effect id and by track id; types 8 and 10 also reset the decoder file
        // paths, which resetVideoFilePath skips while encoding.
        switch (type) {
            case 0:
                track.reset();
                break;
            case 1:
                track.removeEffect(4);
                track.removeTrack(4);
                break;
            case 4:
                track.removeEffect(5);
                track.removeTrack(5);
                break;
            case 5:
                break;
            case 6:
                track.removeEffect(20);
                track.removeTrack(20);
                break;
            case 7:
                track.removeEffect(21);
                track.removeTrack(21);
                break;
            case 8:
            case 10:
                track.removeEffect(4);
                track.removeTrack(4);
                track.removeEffect(5);
                track.removeTrack(5);
                track.removeEffect(20);
                track.removeTrack(20);
                track.removeEffect(46);
                track.removeTrack(46);
                track.removeEffect(21);
                track.removeTrack(21);
                track.removeEffect(22);
                track.removeTrack(22);
                track.clearTracks();
                resetVideoFilePath();
                break;
            default:
                track.reset();
                break;
        }

        LogUtil.debug("MainActivity", "initData");
        // Drawings are added as layer 2; an in-memory bitmap wins over a file, and a drawing that
        // has neither a bitmap nor an existing file is skipped.
        if (type == 0 || 9 == type || 3 == type) {
            ArrayList<FxDrawEntity> drawList = data.getDrawList();
            if (drawList != null) {
                int size = drawList.size();
                for (int i = 0; i < size; i++) {
                    FxDrawEntity fxDrawEntity = drawList.get(i);
                    BitmapOverlayFilter overlay = new BitmapOverlayFilter();
                    if (fxDrawEntity.bitmap != null) {
                        overlay.setBitmap(fxDrawEntity.bitmap);
                    } else {
                        if (fxDrawEntity.path == null || !FileUtil.exists(fxDrawEntity.path)) {
                            continue;
                        }
                        overlay.loadFile(fxDrawEntity.path);
                    }
                    track.addLayer(new VideoClip(overlay, fxDrawEntity.startTime, fxDrawEntity.endTime), 2);
                }
            }
        }

        LogUtil.debug("MYVEIW", "WEATHERCANVAS");
        if (type == 0 || 9 == type || 6 == type || 10 == type) {
            addStickerEffects(track, data, 20);
        }
        if (type == 0 || 9 == type || 4 == type || 10 == type) {
            addStickerEffects(track, data, 5);
        }
        // Text clips use effect type 4, with the same parameter scheme and move string as
        // stickers.
        if (type == 0 || 9 == type || 1 == type || 10 == type) {
            ArrayList<FxTextEntity> textList = data.getTextList();
            if (textList != null) {
                for (FxTextEntity fxTextEntity : textList) {
                    EffectBase effect = EditorGlHelper.createEffect(appContext, 4);
                    VideoClip videoClip = new VideoClip(effect, fxTextEntity.startTime, fxTextEntity.endTime);
                    videoClip.setParam(effect, -1, "isFadeShow", "0");
                    videoClip.setParam(effect, -1, "title", fxTextEntity.content);
                    videoClip.setParam(effect, -1, "rotation", "" + fxTextEntity.textRotation);
                    videoClip.setParam(effect, -1, "textSize", "" + fxTextEntity.textSize);
                    videoClip.setParam(effect, -1, "color", "" + fxTextEntity.textColor);
                    videoClip.setParam(effect, -1, "textPosX", "" + fxTextEntity.textPosX);
                    videoClip.setParam(effect, -1, "textPosY", "" + fxTextEntity.textPosY);
                    videoClip.setParam(effect, -1, "textFontType", "" + fxTextEntity.textFontType);
                    videoClip.setParam(effect, -1, "textFontSize", "" + fxTextEntity.textFontSize);
                    videoClip.setParam(effect, -1, "scale", "" + fxTextEntity.scale);
                    videoClip.setParam(effect, -1, "textStartTime", "" + fxTextEntity.startTime);
                    if (fxTextEntity.moveDragList.size() > 0) {
                        StringBuffer stringBuffer = new StringBuffer();
                        for (FxMoveDragEntity fxMoveDragEntity : fxTextEntity.moveDragList) {
                            if (fxMoveDragEntity != null) {
                                stringBuffer.append(fxMoveDragEntity.startTime).append("_").append(fxMoveDragEntity.endTime)
                                        .append("_").append(fxMoveDragEntity.posX).append("_").append(fxMoveDragEntity.posY);
                                stringBuffer.append(",");
                            }
                        }
                        videoClip.setParam(effect, -1, "textMoveStr", stringBuffer.toString());
                    } else {
                        videoClip.setParam(effect, -1, "textMoveStr", "");
                    }
                    videoClip.setParam(effect, -1, "end", null);
                    videoClip.setLayer(EditorGlHelper.mapType(4));
                    track.addEffect(videoClip);
                }
            }
        }

        // There are two volume schemes. With custom volumes, each music and voice item goes to
        // FxVolumeManager in milliseconds (1.5 s becomes 1500), as kind 2 or 3. Otherwise every
        // pin gets the last music's videoVolume, or failing that the last voice's, divided by 100
        // (50 gives 0.5), defaulting to 1.0.
        if (5 == type || type == 0 || 10 == type) {
            if (FxConfig.customVolumeEnabled) {
                needAudioRefresh = true;
                FxVolumeManager volumeManager = FxVolumeManager.getInstance();
                // The manager is handed this view and emptied before it is refilled, so items from
                // earlier runs do not pile up.
                volumeManager.setPlayer(this);
                volumeManager.clearAll();
                ArrayList<BgMusic> musics = data.getSoundList();
                if (musics != null && musics.size() > 0) {
                    for (BgMusic bgMusic : musics) {
                        FxVolumeItem fxVolumeItem = new FxVolumeItem();
                        fxVolumeItem.path = bgMusic.srcPath;
                        fxVolumeItem.startTime = (int) (bgMusic.gVideoStartTime * 1000.0F);
                        fxVolumeItem.endTime = (int) (bgMusic.gVideoEndTime * 1000.0F);
                        fxVolumeItem.volume = bgMusic.musicVolume;
                        volumeManager.addFx(fxVolumeItem, 2);
                    }
                }
                ArrayList<BgVoice> voices = data.getVoiceList();
                if (voices != null && voices.size() > 0) {
                    for (BgVoice bgVoice : voices) {
                        FxVolumeItem fxVolumeItem = new FxVolumeItem();
                        fxVolumeItem.path = bgVoice.srcPath;
                        fxVolumeItem.startTime = (int) (bgVoice.gVideoStartTime * 1000.0F);
                        fxVolumeItem.endTime = (int) (bgVoice.gVideoEndTime * 1000.0F);
                        fxVolumeItem.volume = bgVoice.voiceVolume;
                        volumeManager.addFx(fxVolumeItem, 3);
                    }
                }
            } else {
                ArrayList<MediaPin> pins = clipList.getPins();
                if (pins != null) {
                    int size = pins.size();
                    for (int i = 0; i < size; i++) {
                        float volume = -1.0F;
                        MediaPin mediaPin = pins.get(i);
                        ArrayList<BgMusic> musics = data.getSoundList();
                        if (musics != null && musics.size() > 0) {
                            volume = musics.get(musics.size() - 1).videoVolume / 100.0F;
                        } else {
                            ArrayList<BgVoice> voices = data.getVoiceList();
                            if (voices != null) {
                                int voiceCount = voices.size();
                                if (voiceCount > 0) {
                                    volume = voices.get(voiceCount - 1).videoVolume / 100.0F;
                                }
                            }
                        }
                        if (volume >= 0.0F) {
                            mediaPin.setVideoVolume(volume, true);
                        } else {
                            mediaPin.setVideoVolume(1.0F, true);
                        }
                    }
                }
            }
        }

        if (type == 0 || 9 == type || 8 == type) {
            addTitleEffect(track, data, 22);
        }
        if (type == 0 || 9 == type || 10 == type) {
            // A theme counts only if it has at least one effect entry.
            FxThemeU3DEntity theme = data.getThemeU3dEntity();
            boolean hasTheme = theme != null && theme.u3dThemeEffectArr.size() > 0;
            // release the cached theme bitmaps when the theme is removed or changed
            if (!hasTheme && lastThemeId != 0 || hasTheme && lastThemeId != theme.fxThemeId) {
                EditorGlHelper.releaseThemeCache();
                if (textTheme != null) {
                    if (textTheme.bitmap != null && !textTheme.bitmap.isRecycled()) {
                        textTheme.bitmap.recycle();
                        textTheme.bitmap = null;
                    }
                    textTheme = null;
                }
                if (waterTheme != null) {
                    if (waterTheme.bitmap != null && !waterTheme.bitmap.isRecycled()) {
                        waterTheme.bitmap.recycle();
                        waterTheme.bitmap = null;
                    }
                    if (waterTheme.scaledBitmap != null && !waterTheme.scaledBitmap.isRecycled()) {
                        waterTheme.scaledBitmap.recycle();
                        waterTheme.scaledBitmap = null;
                    }
                    waterTheme = null;
                }
            }
            if (hasTheme) {
                lastThemeId = theme.fxThemeId;
                float total = data.getTotalDuration();
                // A first or last clip flagged isAppendClip is a head or tail segment whose
                // duration shifts the theme timing; otherwise that duration is 0. The lookup needs
                // a non-empty clip list.
                ClipInfo titleVideoClip = data.getClipList().get(0);
                float headDuration;
                if (titleVideoClip.isAppendClip) {
                    headDuration = titleVideoClip.duration;
                } else {
                    headDuration = 0.0F;
                }
                ClipInfo tailVideoClip = data.getClipList().get(data.getClipList().size() - 1);
                float tailDuration;
                if (tailVideoClip.isAppendClip) {
                    tailDuration = tailVideoClip.duration;
                } else {
                    tailDuration = 0.0F;
                }
                // Only effect types 1, 3 and 4 with an existing file are placed.
                for (ThemeTextEffect themeTextEffect : theme.u3dThemeEffectArr) {
                    if (themeTextEffect.type != 1 && themeTextEffect.type != 3 && themeTextEffect.type != 4
                            || !FileUtil.exists(themeTextEffect.u3dEffectPath)) {
                        continue;
                    }
                    float startTime = 0.0F;
                    float endTime = 0.0F;
                    // Type 1 runs from after the head to its end, clipped before the tail: with
                    // total 30, head 3, tail 2, start 1 and end 29 it spans 4 to 28. Type 3 covers
                    // the first duration seconds and type 4 the last ones; either is skipped when
                    // it needs an append clip that is missing.
                    if (themeTextEffect.type == 1) {
                        startTime = headDuration + themeTextEffect.gVideoStartTime;
                        endTime = themeTextEffect.gVideoEndTime;
                        if (endTime > total - tailDuration) {
                            endTime = total - tailDuration;
                        }
                    } else if (themeTextEffect.type == 3) {
                        if (headDuration == 0.0F && themeTextEffect.isAppendClip) {
                            continue;
                        }
                        endTime = themeTextEffect.duration;
                        startTime = 0.0F;
                    } else if (themeTextEffect.type == 4) {
                        if (tailDuration == 0.0F && themeTextEffect.isAppendClip) {
                            continue;
                        }
                        startTime = total - themeTextEffect.duration;
                        endTime = total;
                    }
                    EffectBase effect = EditorGlHelper.createEffectFromPath(appContext, themeTextEffect.u3dEffectPath);
                    if (effect != null) {
                        ((ThemeRenderer) effect).setViewSize(mediaProvider.getPreviewSize(true), mediaProvider.getPreviewSize(false));
                        VideoClip videoClip = new VideoClip(effect, startTime, endTime);
                        // Type 3 with a positive width/height ratio becomes the text sticker. Type
                        // 4 with a ratio or a watermark flag becomes the watermark sticker, whose
                        // scaled bitmap comes from a resource chosen by the watermark setting and
                        // the device language.
                        if (themeTextEffect.type == 3 && themeTextEffect.textWhRatio > 0.0F) {
                            textTheme = TextSticker.update(textTheme, themeTextEffect, videoClip);
                            textTheme.dirty = true;
                        } else if (themeTextEffect.type == 4 && (themeTextEffect.textWhRatio > 0.0F || themeTextEffect.isWater)) {
                            waterTheme = TextSticker.update(waterTheme, themeTextEffect, videoClip);
                            if (themeTextEffect.isWater) {
                                if (FxConfig.showWatermark) {
                                    if (DeviceUtil.getLanguage().equals("zh-CN")) {
                                        waterTheme.scaledBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                                                com.videomaker.videomusic.R.drawable.water_theme_3d_cn);
                                    } else {
                                        waterTheme.scaledBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                                                com.videomaker.videomusic.R.drawable.water_theme_3d);
                                    }
                                } else {
                                    waterTheme.scaledBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                                            com.videomaker.videomusic.R.drawable.bg_transparent);
                                }
                            }
                            waterTheme.dirty = true;
                        }
                        videoClip.setLayer(EditorGlHelper.mapType(46));
                        track.addEffect(videoClip);
                    }
                }
            } else {
                // With no theme the id is forgotten, so any later theme counts as a change.
                lastThemeId = 0;
            }
        }
        if (type == 0 || 9 == type || 7 == type || 8 == type) {
            addStickerEffects(track, data, 21);
        }

        // Transitions carry the clips: each one becomes a video track fed by its clip pins, or an
        // effect layer when it has no first clip. An exception or a null effect ends the loop and
        // leaves the later transitions out.
        if (type == 0 || 9 == type || 2 == type || 8 == type || 10 == type) {
            ArrayList<FxTransitionEntity> transitions = data.getTransList();
            if (transitions != null) {
                int size = transitions.size();
                int endIndex;
                int startIndex;
                if (startClipIndex != -1 && endClipIndex != -1) {
                    startIndex = startClipIndex;
                    endIndex = endClipIndex;
                } else {
                    endIndex = size;
                    startIndex = 0;
                }
                int index = startIndex;
                while (index < endIndex) {
                    try {
                        FxTransitionEntity transition = transitions.get(index);
                        // Type 9 marks the first clip as camera media and adds a track only when a
                        // pin is found, ignoring the second clip.
                        if (9 == type) {
                            transition.clipEntity0.type = MediaType.Camera;
                            MediaPin pin = clipList.obtain(transition.clipEntity0);
                            EffectBase effect = EditorGlHelper.createEffect(appContext, transition.effectID);
                            VideoClip videoClip = new VideoClip(effect, transition.startTime, transition.endTime);
                            if (pin != null) {
                                videoClip.setInput(0, pin.getRenderer());
                                if (transition.clipEntity0.hasFiterEffect) {
                                    videoClip.setInputFilter(0, EditorGlHelper.createEffect(appContext,
                                            transition.clipEntity0.fiterEffectID));
                                }
                                track.addVideoTrack(videoClip);
                            }
                        } else {
                            MediaPin pin1;
                            if (transition.clipEntity0 != null) {
                                // With a range set, a reload is scheduled when the first ranged
                                // clip has no pin yet in a list of two or more, or when the list
                                // reaches past the range end.
                                if (index == startIndex && size >= 2 && clipList.find(transition.clipEntity0) == null
                                        && startClipIndex != -1 && endClipIndex != -1
                                        || size > endIndex && startClipIndex != -1 && endClipIndex != -1) {
                                    needReloadClips = true;
                                    reloadType = 0;
                                }
                                // obtain creates the pin when it is missing; the video volume
                                // follows the same last-music-then-last-voice rule as the volume
                                // block, but passes false where that block passes true.
                                pin1 = clipList.obtain(transition.clipEntity0);
                                pin1.bitmapUpdated = false;
                                float volume = -1.0F;
                                ArrayList<BgMusic> musics = data.getSoundList();
                                if (musics != null && musics.size() > 0) {
                                    volume = musics.get(musics.size() - 1).videoVolume / 100.0F;
                                } else {
                                    ArrayList<BgVoice> voices = data.getVoiceList();
                                    if (voices != null) {
                                        int voiceCount = voices.size();
                                        if (voiceCount > 0) {
                                            volume = voices.get(voiceCount - 1).videoVolume / 100.0F;
                                        }
                                    }
                                }
                                if (volume >= 0.0F) {
                                    pin1.setVideoVolume(volume, false);
                                } else {
                                    pin1.setVideoVolume(1.0F, false);
                                }
                            } else {
                                pin1 = null;
                            }
                            MediaPin pin2;
                            if (transition.clipEntity1 != null) {
                                pin2 = clipList.obtain(transition.clipEntity1);
                            } else {
                                pin2 = null;
                            }
                            EffectBase effect;
                            // Effect source: effectMode 1 loads from effectPath; effect id 0 uses
                            // the clip's u3dEffectEntityPinP file when a theme exists; otherwise
                            // the effect is created from its id.
                            if (1 == transition.effectMode) {
                                effect = EditorGlHelper.createEffectFromPath(appContext, transition.effectPath);
                                LogUtil.debug(null, "U3D_TEST TRANS_PATH:" + transition.effectPath);
                                if (effect != null) {
                                    ((ThemeRenderer) effect).setViewSize(mediaProvider.getPreviewSize(true), mediaProvider.getPreviewSize(false));
                                }
                            } else if (transition.effectID == 0) {
                                if (data.getThemeU3dEntity() != null && transition.clipEntity0.u3dEffectEntityPinP != null) {
                                    effect = EditorGlHelper.createEffectFromPath(appContext,
                                            transition.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                    LogUtil.debug(null,
                                            "U3D_TEST PINP_PATH:" + transition.clipEntity0.u3dEffectEntityPinP.u3dEffectPath);
                                    if (effect != null) {
                                        ((ThemeRenderer) effect).setViewSize(mediaProvider.getPreviewSize(true), mediaProvider.getPreviewSize(false));
                                    }
                                } else {
                                    effect = EditorGlHelper.createEffect(appContext, transition.effectID);
                                }
                            } else {
                                effect = EditorGlHelper.createEffect(appContext, transition.effectID);
                            }
                            if (effect == null) {
                                break;
                            }
                            VideoClip videoClip = new VideoClip(effect, transition.startTime, transition.endTime);
                            // With a first clip, the transition gets the clip textures as inputs 0
                            // and 1, each with its optional filter, on a video track.
                            if (pin1 != null) {
                                videoClip.setInput(0, pin1.getRenderer());
                                if (transition.clipEntity0.hasFiterEffect) {
                                    videoClip.setInputFilter(0, EditorGlHelper.createEffect(appContext,
                                            transition.clipEntity0.fiterEffectID));
                                }
                                if (pin2 != null) {
                                    videoClip.setInput(1, pin2.getRenderer());
                                    if (transition.clipEntity1.hasFiterEffect) {
                                        videoClip.setInputFilter(1, EditorGlHelper.createEffect(appContext,
                                                transition.clipEntity1.fiterEffectID));
                                    }
                                }
                                track.addVideoTrack(videoClip);
                            } else {
                                videoClip.setLayer(EditorGlHelper.mapType(transition.effectID));
                                track.addEffect(videoClip);
                            }
                            // Once a reload is pending, the ranged loop stops after index 1.
                            if (needReloadClips && startClipIndex != -1 && endClipIndex != -1 && index == 1) {
                                break;
                            }
                        }
                        index++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            // Move effects are applied after the transitions unless a reload is pending. The
            // theme's moveType wins when nonzero; otherwise the title's Move maps RANDOM,
            // RANDOM_NOT_SQUARE and ALLLEFT to 1, 2 and 3, and anything else gives 0.
            if (FxConfig.moveEffectEnabled) {
                if (moveHelper == null) {
                    moveHelper = new MoveEffectHelper();
                }
                if (!needReloadClips) {
                    try {
                        int moveType;
                        if (mediaDatabase.getThemeU3dEntity() != null && mediaDatabase.getThemeU3dEntity().moveType != 0) {
                            moveType = mediaDatabase.getThemeU3dEntity().moveType;
                        } else if (mediaDatabase.getTitleEntity() != null
                                && mediaDatabase.getTitleEntity().getMove() != FxTitleEntity.Move.NONE) {
                            switch (mediaDatabase.getTitleEntity().getMove()) {
                                case RANDOM:
                                    moveType = 1;
                                    break;
                                case RANDOM_NOT_SQUARE:
                                    moveType = 2;
                                    break;
                                case ALLLEFT:
                                    moveType = 3;
                                    break;
                                default:
                                    moveType = 0;
                                    break;
                            }
                        } else {
                            moveType = 0;
                        }
                        MoveEffectHelper.apply(moveHelper, getVideoTrack(), clipList, moveType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A pending reload clears the range and the flag, then rebuilds on another thread with
            // reloadType; otherwise message 47 is posted.
            if (needReloadClips && startClipIndex != -1 && endClipIndex != -1) {
                LogUtil.debug(null, "MyView.initData need reload clips~");
                initDataRunning = false;
                needReloadClips = false;
                startClipIndex = -1;
                endClipIndex = -1;
                reloadClips();
            } else {
                LogUtil.debug(null, "MyView.initData reload clips finished~");
                initDataRunning = false;
                Message message = new Message();
                message.what = 47;
                uiHandler.sendMessage(message);
            }
        }

        // Every path that reaches this point clears the guard; with isThread the type goes to the
        // UI as message 49, even after a reload has been started.
        initDataRunning = false;
        if (isThread) {
            Message message = new Message();
            message.what = 49;
            message.obj = type;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * The value is kept even when there is no track, so reloadClips can reapply it later.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
        EffectCompositor track = getVideoTrack();
        if (track != null) {
            track.setRotation(rotation);
        }
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Mutes or unmutes the video-type pins behind the inputs of the clips currently rendering; an
     * exception is printed and ends the pass.
     */
    public void setVideoMute(boolean mute, boolean force) {
        LogUtil.debug("setVideoVol", "MyView.setVideoMuteExt mute:" + mute + " force:" + force);
        if (renderItems != null) {
            try {
                int size = renderItems.size();
                for (int i = 0; i < size; i++) {
                    VideoClip videoClip = renderItems.get(i);
                    Texture input0 = videoClip.getInput(0);
                    Texture input1 = videoClip.getInput(1);
                    MediaPin pin1 = clipList.findByTexture(input0);
                    MediaPin pin2 = clipList.findByTexture(input1);
                    if (pin1 != null && pin1.getMediaType() == MediaType.Video) {
                        pin1.setVideoMute(mute, force);
                    }
                    if (pin2 != null && pin2.getMediaType() == MediaType.Video) {
                        pin2.setVideoMute(mute, force);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deferred: the next onBeginRender clears the buffers once.
     */
    public void requestClearVideo() {
        needClearVideo = true;
    }

    /**
     * Clears the decode buffer of every video pin.
     */
    public void clearVideoBuffers() {
        int count = clipList.size();
        for (int i = 0; i < count; i++) {
            MediaPin pin = clipList.get(i);
            if (pin != null && pin.getMediaType() == MediaType.Video) {
                pin.getRenderer().clearBuffer();
                LogUtil.debug("MyView", "clear buffer!!!!!!!");
            }
        }
    }

    /**
     * Works in HD mode only: while encoding, the background renderer is stopped whatever paused
     * says; otherwise rendering follows the paused flag.
     */
    public void setBackgroundPaused(boolean paused) {
        if (true == FxConfig.exportHd && backgroundView != null) {
            if (!encoding) {
                if (!paused && !backgroundView.isRendering()) {
                    backgroundView.startRendering();
                } else if (paused && backgroundView.isRendering()) {
                    backgroundView.stopRendering();
                }
            } else if (backgroundView.isRendering()) {
                backgroundView.stopRendering();
            }
        }
    }

    /**
     * Resets the decode state of every video pin; the encode failure path in onEndRender calls it.
     */
    public void clearAVTimeStamps() {
        int count = clipList.size();
        for (int i = 0; i < count; i++) {
            MediaPin pin = clipList.get(i);
            if (pin != null && pin.getMediaType() == MediaType.Video) {
                pin.resetDecodeState();
                LogUtil.debug("MyView", "pin " + i + "clearAVTimeStamp success");
            }
        }
    }

    /**
     * Writes the frame to dump<N>.jpg at quality 100, building the bitmap as RGB_565 for
     * pixelFormat 1 or as ARGB_8888 for 2.
     */
    private void dumpFrame(int width, int height, ByteBuffer buffer) {
        dumpCount++;
        Bitmap bitmap = null;
        if (Texture.pixelFormat == 1) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } else if (Texture.pixelFormat == 2) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.copyPixelsFromBuffer(buffer);
        FileUtil.saveBitmap(bitmap, FileManager.getVideoshowDir() + "dump" + dumpCount + ".jpg", 100);
        bitmap.recycle();
    }

    /**
     * While seekMoving is true, time reports to the UI are not held back by lastRenderTime.
     */
    public void setSeekMoving(boolean seekMoving) {
        isSeekMoving = seekMoving;
        LogUtil.debug(null, "isSeekMoving---111:" + seekMoving);
    }

    @Override
    public void onBeginRender(float renderTime) {
        // Each dirty sticker gets a fresh texture from its bitmap; the watermark's scaled bitmap
        // feeds input 1.
        if (textTheme != null && textTheme.dirty) {
            textTheme.dirty = false;
            tempRender = new Texture();
            tempRender.init();
            tempRender.updateFromBitmap(textTheme.bitmap, false);
            textTheme.effect.setInput(0, tempRender);
        }
        if (waterTheme != null && waterTheme.dirty) {
            waterTheme.dirty = false;
            if (waterTheme.bitmap != null) {
                tempRender = new Texture();
                tempRender.init();
                tempRender.updateFromBitmap(waterTheme.bitmap, false);
                waterTheme.effect.setInput(0, tempRender);
            }
            if (waterTheme.scaledBitmap != null) {
                tempRender = new Texture();
                tempRender.init();
                tempRender.updateFromBitmap(waterTheme.scaledBitmap, false);
                waterTheme.effect.setInput(1, tempRender);
            }
        }
        // Skipped once the export has ended, and while encoding unless VideoCreator's output mode
        // is 3 or 4.
        if (!exportDone && (!encoding || VideoCreator.getOutputMode() == 3 || VideoCreator.getOutputMode() == 4)) {
            if (mediaProvider == null) {
                LogUtil.debug("MyView", "testClass == null return");
            } else {
                renderItems.clear();
                pendingItems.clear();
                EffectCompositor track = getVideoTrack();
                if (track != null) {
                    track.splitTracks(renderTime, renderItems, pendingItems);
                    // totalTime is read lazily and posted as message 4.
                    if (totalTime == 0.0F) {
                        totalTime = mediaProvider.getFxData().getTotalDuration();
                        Message message = new Message();
                        message.what = 4;
                        message.obj = totalTime;
                        uiHandler.sendMessage(message);
                    }
                    if (needClearVideo) {
                        clearVideoBuffers();
                        needClearVideo = false;
                    }
                    try {
                        int size = renderItems.size();
                        for (int i = 0; i < size; i++) {
                            VideoClip videoClip = renderItems.get(i);
                            Texture input0 = videoClip.getInput(0);
                            Texture input1 = videoClip.getInput(1);
                            MediaPin pin1 = clipList.findByTexture(input0);
                            MediaPin pin2 = clipList.findByTexture(input1);
                            // When both inputs are video, only the second pin is prepared;
                            // otherwise the first is prepared with the second as its partner.
                            // rendered keeps the last result.
                            boolean bothVideo = pin1 != null && pin2 != null
                                    && pin1.getMediaType() == MediaType.Video && pin2.getMediaType() == MediaType.Video;
                            if (pin1 != null && !bothVideo) {
                                rendered = pin1.prepareFromMode(player.getRenderMode(), renderTime, pin2);
                            }
                            if (pin2 != null) {
                                rendered = pin2.prepareFromMode(player.getRenderMode(), renderTime, null);
                            }
                            isSeeking = false;
                            if (!encoding) {
                                // While playing, a video pin that is already playing is forced on
                                // after more than one data time, or else all video is muted; a pin
                                // that is not playing is started muted while fewer than two data
                                // times have arrived.
                                if (isPlaying()) {
                                    if (pin1 != null && pin1.getMediaType() == MediaType.Video) {
                                        if (pin1.isVideoPlaying()) {
                                            if (MediaPin.hasVideoDataTimes > 1) {
                                                pin1.playVideoForce();
                                            } else {
                                                setVideoMute(true, true);
                                            }
                                        } else if (MediaPin.hasVideoDataTimes < 2) {
                                            setVideoMute(true, true);
                                            pin1.playVideo();
                                        }
                                    }
                                    if (pin2 != null && pin2.getMediaType() == MediaType.Video) {
                                        if (pin2.isVideoPlaying()) {
                                            if (MediaPin.hasVideoDataTimes > 1) {
                                                pin2.playVideoForce();
                                            } else {
                                                setVideoMute(true, true);
                                            }
                                        } else if (MediaPin.hasVideoDataTimes < 2) {
                                            setVideoMute(true, true);
                                            pin2.playVideo();
                                        }
                                    }
                                } else {
                                    // While paused, idle video pins are started and unmuted,
                                    // except in play mode 7.
                                    isSeeking = true;
                                    if (pin1 != null && pin1.getMediaType() == MediaType.Video
                                            && (pin2 == null || pin2 != null && pin2.getMediaType() == MediaType.Video)) {
                                        if (!pin1.isVideoPlaying()) {
                                            LogUtil.debug("Seek", "seek BeginRender: pin1.playVideo");
                                            pin1.playVideo();
                                        }
                                        if (playMode != 7) {
                                            setVideoMute(false, false);
                                        }
                                    }
                                    if (pin2 != null && pin2.getMediaType() == MediaType.Video) {
                                        if (!pin2.isVideoPlaying()) {
                                            LogUtil.debug("Seek", "seek BeginRender: pin2.playVideo");
                                            pin2.playVideo();
                                        }
                                        if (playMode != 7) {
                                            setVideoMute(false, false);
                                        }
                                    }
                                }
                            }
                        }
                        // Preview only. At the end of the timeline, playback loops in mode 2 or
                        // else stops, posts message 0 and clears the buffers; either way message 3
                        // reports the time.
                        if (!encoding) {
                            if (totalTime > 0.0F && player.getTime() >= totalTime) {
                                FxConfig.videoSyncing = false;
                                lastRenderTime = 0.0F;
                                if (player.isPlaying()) {
                                    if (2 == playMode) {
                                        seekTo(0.0F);
                                        startPlayback();
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        message.what = 3;
                                        bundle.putFloat("cur_time", player.getTime());
                                        bundle.putFloat("total_time", totalTime);
                                        message.setData(bundle);
                                        uiHandler.sendMessage(message);
                                    } else {
                                        stopPlayback();
                                        uiHandler.sendEmptyMessage(0);
                                        clearVideoBuffers();
                                        Message message = new Message();
                                        Bundle bundle = new Bundle();
                                        message.what = 3;
                                        bundle.putFloat("cur_time", player.getTime());
                                        bundle.putFloat("total_time", totalTime);
                                        message.setData(bundle);
                                        uiHandler.sendMessage(message);
                                    }
                                } else if (needSeekSync) {
                                    needSeekSync = false;
                                    ArrayList<ClipInfo> clips = mediaDatabase.getClipList();
                                    int clipCount;
                                    float seekTime;
                                    if (clips != null && (clipCount = clips.size()) > 0 && clipCount > 1) {
                                        seekTime = 0.0F;
                                        for (int i = 0; i < clipCount; i++) {
                                            ClipInfo clip = clips.get(i);
                                            if (i > 0 && clip.hasEffect && MediaType.Image == clip.type) {
                                                seekTime += clip.effectDuration;
                                            }
                                            seekTime = i != clipCount - 1 ? clip.duration + seekTime : seekTime;
                                        }
                                    } else {
                                        seekTime = 0.0F;
                                    }
                                    seekTo(seekTime);
                                }
                            } else if (!needSeekSync && !isTimeAdvancing()) {
                                FxConfig.videoSyncing = false;
                            } else {
                                // Sync finds the clip at the current time and, for video, maps the
                                // decoder position to timeline time as clip start + position -
                                // trim start; for example start 10, 2500 ms and trim 1 give 11.5.
                                float curTime = player.getTime();
                                int index = Integer.valueOf(mediaProvider.getClipIndexByTime(curTime));
                                LogUtil.debug(null, "@@@@@@@ index:" + index);
                                ClipInfo clip = mediaProvider.getFxData().getClipList().get(index);
                                boolean forceUpdate;
                                boolean needUpdate;
                                if (clip.type == MediaType.Video) {
                                    float currentVideoTime = MediaPin.getVideoPosition() / 1000.0F;
                                    float newTime = clip.gVideoClipStartTime + currentVideoTime - clip.trimStartTime;
                                    LogUtil.debug(null,
                                            "@@@@@@@interval:" + (newTime - curTime) + " newTime:" + newTime + " currentVideoTime:"
                                            + currentVideoTime + " gVideoClipStartTime:" + clip.gVideoClipStartTime
                                            + " hasVideoDataTimes:" + MediaPin.hasVideoDataTimes);
                                    // With no decoded data yet, the clip start is treated as
                                    // already reported.
                                    if (MediaPin.hasVideoDataTimes == 0) {
                                        lastRenderTime = clip.gVideoClipStartTime;
                                    }
                                    LogUtil.debug(null, "isSeekMoving---222:" + isSeekMoving + " lastRenderTime:" + lastRenderTime + "--" + curTime);
                                    if (isSeekMoving) {
                                        lastRenderTime = curTime;
                                    }
                                    LogUtil.debug(null, "isSeekMoving---555:" + isSeekMoving + " lastRenderTime:" + lastRenderTime + "--" + curTime);
                                    LogUtil.debug(null,
                                            "@@@@@@@ curRenderTimeLocal:" + curTime + " gVideoEffectStartTime:"
                                            + clip.gVideoEffectStartTime + " gVideoEffectEndTime:"
                                            + clip.gVideoEffectEndTime);
                                    // Inside the clip's effect window the clock is not moved.
                                    boolean inEffect = clip.hasEffect && curTime >= clip.gVideoEffectStartTime
                                            && curTime <= clip.gVideoEffectEndTime;
                                    // With no data yet, the clock jumps to newTime unless it is
                                    // still within the effect; later it jumps only for a gap from
                                    // 0.1 s up to the clip length minus 1 s, so a 10 s clip allows
                                    // up to 9 s. Other cases only request a report.
                                    if (!inEffect && newTime >= 0.0F && newTime > clip.gVideoClipStartTime) {
                                        LogUtil.debug("TIME_SYNC",
                                                "@@@@@@@real update rendertime 111 newTime:" + newTime + " renderTime:" + curTime);
                                        if (MediaPin.hasVideoDataTimes == 0) {
                                            if (clip.hasEffect && newTime <= clip.gVideoEffectEndTime) {
                                                needUpdate = true;
                                            } else {
                                                LogUtil.debug("TIME_SYNC",
                                                        "@@@@@@@real update rendertime setRenderTime 222 newTime:" + newTime
                                                        + " renderTime:" + curTime);
                                                LogUtil.debug(null, "isSeekMoving---333:" + isSeekMoving);
                                                if (isSeekMoving) {
                                                    lastRenderTime = newTime;
                                                }
                                                player.setTime(newTime);
                                                needUpdate = false;
                                            }
                                        } else {
                                            LogUtil.debug("TIME_SYNC",
                                                    "@@@@@@@real update rendertime 333 gap:" + Math.abs(newTime - curTime)
                                                    + " gap2:" + Math.abs(newTime - curTime) + " gap3:"
                                                    + (clip.gVideoClipEndTime - clip.gVideoClipStartTime - 1.0F));
                                            if (Math.abs(newTime - curTime) >= 0.1F && Math.abs(newTime - curTime)
                                                    <= clip.gVideoClipEndTime - clip.gVideoClipStartTime - 1.0F) {
                                                if (clip.hasEffect && newTime <= clip.gVideoEffectEndTime) {
                                                    needUpdate = true;
                                                } else {
                                                    LogUtil.debug("TIME_SYNC",
                                                            "@@@@@@@real update rendertime setRenderTime 444 newTime:"
                                                            + newTime + " renderTime:" + curTime);
                                                    LogUtil.debug(null, "isSeekMoving---444:" + isSeekMoving);
                                                    if (isSeekMoving) {
                                                        lastRenderTime = newTime;
                                                    }
                                                    player.setTime(newTime);
                                                    needUpdate = false;
                                                }
                                            } else {
                                                needUpdate = true;
                                            }
                                        }
                                    } else {
                                        needUpdate = true;
                                    }
                                    // Fewer than two data times suppress reports; syncing stays on
                                    // while playing with fewer than five.
                                    if (MediaPin.hasVideoDataTimes < 2) {
                                        needUpdate = false;
                                    }
                                    if (MediaPin.hasVideoDataTimes < 5 && isTimeAdvancing()) {
                                        FxConfig.videoSyncing = true;
                                    } else {
                                        FxConfig.videoSyncing = false;
                                    }
                                    forceUpdate = false;
                                } else {
                                    lastRenderTime = player.getTime();
                                    FxConfig.videoSyncing = false;
                                    needUpdate = true;
                                    forceUpdate = true;
                                }
                                LogUtil.debug(null, "@@@@@@@ lastRenderTime:" + lastRenderTime + " renderTime:" + player.getTime());
                                // While playing, a pending sync forces one report; while paused,
                                // the next playing frame is marked for sync.
                                if (isPlaying()) {
                                    if (needSeekSync) {
                                        forceUpdate = true;
                                    }
                                    needSeekSync = false;
                                } else {
                                    needSeekSync = true;
                                }
                                LogUtil.debug(null,
                                        "UPDATE_CURRENT_TIME   " + forceUpdate + "   " + needUpdate + "   " + lastRenderTime + "   "
                                        + player.getTime() + "\n");
                                // Forced reports leave lastRenderTime alone; ordinary ones need
                                // the player not to lag behind it, and then move it up.
                                if (forceUpdate || needUpdate && lastRenderTime <= player.getTime()) {
                                    if (!forceUpdate) {
                                        lastRenderTime = player.getTime();
                                    }
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    message.what = 3;
                                    bundle.putFloat("cur_time", player.getTime());
                                    bundle.putFloat("total_time", totalTime);
                                    message.setData(bundle);
                                    uiHandler.sendMessage(message);
                                }
                                // When no frame was prepared, video is muted.
                                if (!rendered) {
                                    setVideoMute(true, false);
                                }
                                // The custom volume at the current millisecond is applied unless
                                // play mode is 7; the refresh flag goes through once.
                                if (FxConfig.customVolumeEnabled) {
                                    if (playMode != 7) {
                                        MediaPin.getInstance().setVideoMultiVolume(
                                                FxVolumeManager.getInstance().getVideoVolume((int) (player.getTime() * 1000.0F), 1),
                                                needAudioRefresh);
                                    }
                                    needAudioRefresh = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.debug("ClearVideoPath", "BeginRender MyView.resetVideoFilePath");
                        e.printStackTrace();
                        resetVideoFilePath();
                        LogUtil.debug("xxw3", "Error ArrayIndexOutOfBoundsException:\u62a5\u9519");
                    }
                }
            }
        }
    }

    /**
     * Reloading runs initData on a new thread with the range cleared, then reapplies the
     * rotation.
     */
    void reloadClips() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug("MyView", "MyView.reloadClips reloadType:" + reloadType);
                LogUtil.debug("MyView", "Init TestClass MyView.reloadClips reloadType:" + reloadType);
                startClipIndex = -1;
                endClipIndex = -1;
                // reloadType is 0 here, so the track is reset and every kind is rebuilt; the range
                // is already cleared, so this run cannot schedule another reload.
                initData(reloadType, false);
                setRotation(rotation);
            }
        }).start();
    }

    /**
     * HD mode reads into the shared static buffer; otherwise the readback texture's own buffer is
     * used.
     */
    ByteBuffer getPixelBuffer() {
        return !FxConfig.exportHd ? offscreenRender.getBuffer() : pixelBuffer;
    }

    /**
     * Rewinds pixelBuffer, which is the buffer callers pass, then reads the bottom-left
     * width×height block with the format pair for pixelFormat 2, or for any other value the same
     * pair readPixelsRgb uses.
     */
    private void readPixels(int width, int height, ByteBuffer buffer) {
        ((Buffer) pixelBuffer).position(0);
        if (Texture.pixelFormat == 2) {
            GLES20.glReadPixels(0, 0, width, height, 6408, 5121, buffer);
        } else {
            GLES20.glReadPixels(0, 0, width, height, 6407, 33635, buffer);
        }
    }

    // RGB565
    private void readPixelsRgb(int width, int height, ByteBuffer buffer) {
        ((Buffer) pixelBuffer).position(0);
        // Reads 16-bit pixels whatever pixelFormat says.
        GLES20.glReadPixels(0, 0, width, height, 6407, 33635, buffer);
    }

    /**
     * Buffer.clear resets the position and limit for the next read; it does not erase the pixels.
     */
    private void clearPixelBuffer() {
        if (!FxConfig.exportHd) {
            ((Buffer) offscreenRender.getBuffer()).clear();
        } else {
            ((Buffer) pixelBuffer).clear();
        }
    }

    @Override
    public void onEndRender(float renderTime) {
        if (!exportDone && (!encoding || VideoCreator.getOutputMode() == 3 || VideoCreator.getOutputMode() == 4)) {
            // The first two HD frames after beginOutput are dropped.
            if (true == FxConfig.exportHd && frameSkipCount < 2) {
                frameSkipCount++;
            } else {
                if (needCaptureVideo && getView() != null) {
                    int width = getView().getWidth();
                    int height = getView().getHeight();
                    LogUtil.debug("MyView", "needCaptureVideo getWidth:" + width + " getHeight:" + height);
                    // The budget is twice maxOutputSize squared; when it exceeds the cache area, a
                    // compact read and an RGB_565 bitmap are used.
                    int dooleSize = EditorActivity.maxOutputSize * EditorActivity.maxOutputSize * 2;
                    // Sizes are rounded down to even numbers, for example 721 to 720.
                    int captureWidth = width / 2 * 2;
                    int captureHeight = height / 2 * 2;
                    LogUtil.debug("MyView", "after adjust needCaptureVideo getWidth:" + captureWidth + " getHeight:" + captureHeight);
                    LogUtil.debug("MyView", "dooleSize = " + dooleSize);
                    needCaptureVideo = false;
                    if (!FxConfig.exportHd) {
                        offscreenRender.attach(MediaPin.frameBuffer);
                        if (dooleSize > FxConfig.cacheWidthA * FxConfig.cacheHeightA) {
                            offscreenRender.readPixelsCompact(captureWidth, captureHeight);
                        } else {
                            offscreenRender.readPixels(captureWidth, captureHeight);
                        }
                    } else {
                        backgroundView.setBuffer(pixelBuffer);
                        if (Texture.pixelFormat == 2 && dooleSize > FxConfig.previewHeight * FxConfig.previewHeight) {
                            readPixelsRgb(captureWidth, captureHeight, pixelBuffer);
                        } else {
                            readPixels(captureWidth, captureHeight, pixelBuffer);
                        }
                    }
                    ByteBuffer tmpBuffer = getPixelBuffer();
                    if (tmpBuffer != null) {
                        Bitmap saveBitmap = null;
                        if (dooleSize > FxConfig.cacheWidthA * FxConfig.cacheHeightA) {
                            saveBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);
                        } else {
                            switch (Texture.pixelFormat) {
                                case 1:
                                    saveBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);
                                    break;
                                case 2:
                                    saveBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (saveBitmap != null) {
                            saveBitmap.copyPixelsFromBuffer(tmpBuffer);
                            // Mirroring and then rotating by 180° gives a vertical flip, which
                            // turns the bottom-up rows of the GL readback upright.
                            Matrix matrix = new Matrix();
                            matrix.postScale(-1.0F, 1.0F);   //水平镜像翻转
                            matrix.postRotate(180.0F);
                            Bitmap rotatedBitmap = Bitmap.createBitmap(saveBitmap, 0, 0, captureWidth, captureHeight, matrix, true);
                            if (!saveBitmap.isRecycled()) {
                                saveBitmap.recycle();
                            }
                            if (rotatedBitmap != null) {
                                // The picture is saved at quality 85, then event 5 is posted.
                                FileUtil.saveBitmap(rotatedBitmap, FileManager.getDefaultVCameraDir(), 85);
                                EventBus.getInstance().post(5, (Object) null);
                                if (!rotatedBitmap.isRecycled()) {
                                    rotatedBitmap.recycle();
                                }
                            }
                            clearPixelBuffer();
                        }
                    }
                }
                // Only a frame that was prepared is encoded, while the clock is below totalTime or
                // totalTime is still unknown.
                if (encoding && rendered && (!(totalTime > 0.0F) || !(currentOutputTime >= totalTime))) {
                    int w = player.getOutWidth();
                    int h = player.getOutHeight();
                    // Hardware encoding reads no pixels here; only the output path is fixed, once.
                    if (FxConfig.hardwareEncode) {
                        if (!encodeStarted) {
                            encodeStarted = true;
                            outputPath = FileManager.getLocalizedOutputPath();
                        }
                    } else if (!FxConfig.hardwareEncode) {
                        LogUtil.debug("MyView", "setBuffer begin: w = " + w + " h = " + h);
                        if (!FxConfig.exportHd) {
                            offscreenRender.attach(MediaPin.frameBuffer);
                            // A landscape frame wider than maxOutputSize is read and encoded with
                            // width and height swapped, and prepareEncode gets 1 as its second
                            // argument.
                            if (w > h && w > EditorActivity.maxOutputSize) {
                                offscreenRender.readPixels(h, w);
                            } else {
                                offscreenRender.readPixels(w, h);
                            }
                        }
                        // On the first frame the encode file is created, its size and 25 fps are
                        // set, and prepareEncode gets 1 or 0 from encodeOption.
                        if (!encodeStarted) {
                            encodeStarted = true;
                            outputPath = FileManager.getLocalizedOutputPath();
                            VideoEncoder.newEncFile(FileManager.getEncodeFilePath());
                            if (w > h && w > EditorActivity.maxOutputSize) {
                                VideoEncoder.setWidth(h);
                                VideoEncoder.setHeight(w);
                            } else {
                                VideoEncoder.setWidth(w);
                                VideoEncoder.setHeight(h);
                            }
                            VideoEncoder.setFPS(25.0F);
                            LogUtil.debug("MyView", "VideoEncoder setWidth " + w);
                            LogUtil.debug("MyView", "VideoEncoder setHeight " + h);
                            LogUtil.debug("MyView", "VideoEncoder setFPS 25.0");
                            if (FxConfig.encodeOption) {
                                if (w > h && w > EditorActivity.maxOutputSize) {
                                    VideoEncoder.prepareEncode(1, 1);
                                } else {
                                    VideoEncoder.prepareEncode(1, 0);
                                }
                            } else if (w > h && w > EditorActivity.maxOutputSize) {
                                VideoEncoder.prepareEncode(0, 1);
                            } else {
                                VideoEncoder.prepareEncode(0, 0);
                            }
                        }
                        ByteBuffer frameData = getPixelBuffer();
                        if (FxConfig.dumpFrames) {
                            LogUtil.debug(null, "VideoTimeTest 3333 renderTime:" + renderTime);
                            if (w > h && w > EditorActivity.maxOutputSize) {
                                dumpFrame(h, w, frameData);
                            } else {
                                dumpFrame(w, h, frameData);
                            }
                        }
                        // pixelFormat 2 is encoded as 32-bit; 1 and any other value are encoded as
                        // RGB565.
                        switch (Texture.pixelFormat) {
                            case 1:
                                LogUtil.debug("EndRender", "encodeFramefromRgb565 called");
                                encodeOk = VideoEncoder.encodeFramefromRgb565(frameData);
                                break;
                            case 2:
                                LogUtil.debug("EndRender", "encodeFramefromRgb32 called");
                                encodeOk = VideoEncoder.encodeFramefromRgb32(frameData);
                                break;
                            default:
                                LogUtil.debug("EndRender", "encodeFramefromRgb default called");
                                encodeOk = VideoEncoder.encodeFramefromRgb565(frameData);
                                break;
                        }
                    }
                    frameCount++;
                    LogUtil.debug("JNIMsg", "output_frameCnt =" + frameCount);
                    // One frame is 1/25 s; rounding keeps float error from building up, so 25
                    // steps give exactly 1.00.
                    currentOutputTime += 0.04F;
                    currentOutputTime = MathUtil.round(currentOutputTime, 2, 4);
                    LogUtil.debug("JNIMsg", "output_current_time1 =" + currentOutputTime);
                    // repeat the last frame for the following frames that need no new rendering
                    fillFrames:
                    {
                        // Software encoding only: while the next slot is false and the clock is
                        // within totalTime, the same buffer is encoded again and progress is
                        // posted. For example, slots T,T,F,F,T make frame 1 repeat for slots 2 and
                        // 3 and stop at 4.
                        if (frameRendered != null && !FxConfig.hardwareEncode) {
                            ByteBuffer frameData = getPixelBuffer();
                            if (frameCount < frameRendered.length) {
                                do {
                                    if (frameRendered[frameCount] || !(currentOutputTime <= totalTime)) {
                                        break fillFrames;
                                    }
                                    switch (Texture.pixelFormat) {
                                        case 1:
                                            LogUtil.debug("EndRender", "encodeFramefromRgb565 called");
                                            encodeOk = VideoEncoder.encodeFramefromRgb565(frameData);
                                            break;
                                        case 2:
                                            LogUtil.debug("EndRender", "encodeFramefromRgb32 called");
                                            encodeOk = VideoEncoder.encodeFramefromRgb32(frameData);
                                            break;
                                        default:
                                            LogUtil.debug("EndRender", "encodeFramefromRgb default called");
                                            encodeOk = VideoEncoder.encodeFramefromRgb565(frameData);
                                            break;
                                    }
                                    frameCount++;
                                    LogUtil.debug("JNIMsg", "output_frameCnt =" + frameCount);
                                    currentOutputTime += 0.04F;
                                    currentOutputTime = MathUtil.round(currentOutputTime, 2, 4);
                                    LogUtil.debug("JNIMsg", "output_current_time2 =" + currentOutputTime);
                                    if (totalTime > 0.0F) {
                                        int progress = (int) (currentOutputTime * 1000.0F) * 100;
                                        int total = (int) (totalTime * 1000.0F);
                                        if (total > 0) {
                                            try {
                                                int percent = progress / total;
                                                progressHandler.sendEmptyMessage(percent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                LogUtil.error("EndRender", "Error by zero");
                                            }
                                        } else {
                                            LogUtil.error("EndRender_total", "total=zero==================");
                                        }
                                    }
                                } while (frameCount < frameRendered.length);
                                // Reached only when the table runs out, since every other exit
                                // jumps past this line.
                                LogUtil.error("JNIMsg", "output_frameCnt overflow");
                            }
                        }
                    }
                    if (totalTime == 0.0F) {
                        totalTime = mediaProvider.getFxData().getTotalDuration();
                        LogUtil.debug("JNIMsg", "output_video_time:" + totalTime);
                    }
                    // Moves the renderer to the next output time, past any repeated frames.
                    player.setTime(currentOutputTime);
                    // When done, software encoding closes the encoder and muxes with the final
                    // frame count, while hardware encoding only aborts the provider and records
                    // the end; exportDone then stops both callbacks.
                    if (currentOutputTime >= totalTime) {
                        if (!FxConfig.hardwareEncode) {
                            LogUtil.debug("JNIMsg", "VideoEncoder.endEncode called");
                            VideoEncoder.endEncode();
                            LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");
                            VideoProvider.AbortEncoding();
                            VideoCreator.recordEndFrame();
                            LogUtil.debug("JNIMsg", "Start audio/video mux");
                            VideoCreator.exportVideo(appContext, outputPath, FileManager.getEncodeFilePath(), frameCount);
                        } else {
                            LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");
                            VideoProvider.AbortEncoding();
                            VideoCreator.recordEndFrame();
                        }
                        encodeStarted = false;
                        exportDone = true;
                    } else if (!encodeOk) {
                        encoding = false;
                        LogUtil.debug("JNIMsg", "VideoEncoder.endEncode called");
                        if (!FxConfig.hardwareEncode) {
                            VideoEncoder.endEncode();
                            LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");
                            VideoProvider.AbortEncoding();
                        } else {
                            LogUtil.debug("JNIMsg", "VideoProvider AbortEncoding");
                            VideoProvider.AbortEncoding();
                            LogUtil.debug("JNIMsg", "EncodeThread.SetEncodingAbort");
                            EncodeThread.setEncodingAbort();
                        }
                        encodeStarted = false;
                        MediaPin.resetVideoFilePath();
                        resetPlayState();
                        clearAVTimeStamps();
                        Message message = new Message();
                        message.what = 22;
                        uiHandler.sendMessage(message);
                        LogUtil.debug("JNIMsg", "resetVideoFilePath");
                    }
                    // Percent is whole milliseconds of output ×100 divided by whole milliseconds
                    // of total: 12.34 s of 30 s gives 1,234,000 / 30,000 = 41.
                    if (totalTime > 0.0F) {
                        int progress = (int) (currentOutputTime * 1000.0F) * 100;
                        int total = (int) (totalTime * 1000.0F);
                        if (total > 0) {
                            try {
                                int percent = progress / total;
                                progressHandler.sendEmptyMessage(percent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.error("EndRender", "Error:total by zero");
                            }
                        } else {
                            LogUtil.error("EndRender_total", "total=zero=====================");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the width and height of the first clip whose start-inclusive, end-exclusive span
     * contains the time, or {0, 0} when there is none.
     */
    int[] getClipSize(float gVieoEditTime) {
        int[] videoSize = new int[]{0, 0};
        FxDataSet data = mediaProvider.getFxData();
        if (data != null) {
            ArrayList<ClipInfo> cList = data.getClipList();
            if (cList != null && cList.size() > 0) {
                Iterator<ClipInfo> iter = cList.iterator();
                while (iter.hasNext()) {
                    ClipInfo c = iter.next();
                    if (gVieoEditTime >= c.gVideoClipStartTime && gVieoEditTime < c.gVideoClipEndTime) {
                        videoSize[0] = c.width;
                        videoSize[1] = c.height;
                        return videoSize;
                    }
                }
            }
        }
        return videoSize;
    }

    /**
     * Both callbacks are required by the implemented interfaces and do nothing here.
     */
    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
    }

    /**
     * Long side over short side selects a preset: below 1.3 gives thumbWidth, below 1.7
     * thumbHeight, and anything else lowHeight; 1920×1080 (1.78) gets lowHeight and 1280×960
     * (1.33) gets thumbHeight.
     */
    private int selectAspectPreset(int width, int height) {
        double lw;
        if (width >= height) {
            lw = (width + 0.0f) / (height + 0.0f);
        } else {
            lw = (height + 0.0f) / (width + 0.0f);
        }
        if (lw < 1.3f) {
            return FxConfig.thumbWidth;
        } else if (lw < 1.7f) {
            return FxConfig.thumbHeight;
        } else {
            return FxConfig.lowHeight;
        }
    }

    /**
     * Outside HD mode, or with keepViewSize, the view size is used as it is. Otherwise the short
     * side becomes cacheHeightA and the long side follows the ratio, floored to 8, and a ratio
     * beyond the cache aspect pins the long side to cacheWidthA instead. With cacheWidthA 1280 and
     * cacheHeightA 720, a 1080×2400 view (0.45) gives 720×1600, then 576×1280.
     */
    private void computeViewSize(int view_width, int view_height) {
        if (true != FxConfig.exportHd || true == FxConfig.keepViewSize) {
            viewWidth = view_width;
            viewHeight = view_height;
        } else {
            // adjust viewport size to better fill the available screen space
            float ratio = (view_width + 0.0f) / (view_height + 0.0f);
            float config_ratio = (FxConfig.cacheHeightA + 0.0f) / (FxConfig.cacheWidthA + 0.0f);
            if (ratio <= 1.0) {
                viewWidth = FxConfig.cacheHeightA;
                viewHeight = (int) ((FxConfig.cacheHeightA + 0.0f) / ratio) / 8 * 8;
            } else {
                viewWidth = (int) ((FxConfig.cacheHeightA + 0.0f) * ratio) / 8 * 8;
                viewHeight = FxConfig.cacheHeightA;
            }
            if (ratio < 1.0 && ratio < config_ratio) {
                viewHeight = FxConfig.cacheWidthA;
                viewWidth = (int) (ratio * (FxConfig.cacheWidthA + 0.0f)) / 8 * 8;
            } else if (ratio > 1.0 && ratio > 1.0f / config_ratio) {
                viewWidth = FxConfig.cacheWidthA;
                viewHeight = (int) ((FxConfig.cacheWidthA + 0.0f) / ratio) / 8 * 8;
            }
        }
    }

    /**
     * Picks the export size from the view, the clips and the preview limits, and returns {width,
     * height, largest input video width, largest input video height}. Any exception, such as a
     * missing data set, falls back to the view size floored to 8, and the later snapping steps
     * still run.
     */
    public int[] computeOutputSize(int view_width, int view_height) {
        // find the maximum size of the input videos
        int maxInputVideoWidth = 0;
        int maxInputVideoHeight = 0;

        screenWidth = VideoEditorApplication.screenWidth;
        screenHeight = VideoEditorApplication.screenHeight;

        LogUtil.debug("JNIMsg", "ScreenMaxWidth = " + screenWidth);
        LogUtil.debug("JNIMsg", "ScreenMaxHeight = " + screenHeight);
        LogUtil.debug("JNIMsg", "view_width = " + view_width);
        LogUtil.debug("JNIMsg", "view_height = " + view_height);

        computeViewSize(view_width, view_height);
        try {
            // apply by default the same aspect ratio as the view
            double ratio = (viewWidth + 0.0f) / (viewHeight + 0.0f);
            LogUtil.debug("JNIMsg", "ViewMaxWidth = " + viewWidth);
            LogUtil.debug("JNIMsg", "ViewMaxHeight = " + viewHeight);
            LogUtil.debug("JNIMsg", "aspect_ratio = " + ratio);
            ArrayList<ClipInfo> allClip = mediaDatabase.getClipList();
            int total_clip = allClip.size();
            LogUtil.debug("JNIMsg", "clip totoal num = " + total_clip);

            int maxWidth = 0;
            int maxHeight = 0;
            maxInputVideoWidth = 0;
            maxInputVideoHeight = 0;

            int i = 0;
            while (i < total_clip) {
                int videoWidth = allClip.get(i).width;
                int videoHeight = allClip.get(i).height;
                int currentRotation = allClip.get(i).rotation;
                MediaType clipType = allClip.get(i).type;
                LogUtil.debug("JNIMsg", " the " + i + "clip videoWidth = " + videoWidth + "clip videoHeight = " + videoHeight);
                LogUtil.debug("JNIMsg", " the " + i + "clip rotation = " + currentRotation);

                // Clips rotated by ±90 count with their sides swapped.
                if (currentRotation != 90 && currentRotation != -90) {
                    if (videoWidth > maxWidth) {
                        maxWidth = videoWidth;
                    }
                    if (videoHeight > maxHeight) {
                        maxHeight = videoHeight;
                    }
                } else {
                    if (videoHeight > maxWidth) {
                        maxWidth = videoHeight;
                    }
                    if (videoWidth > maxHeight) {
                        maxHeight = videoWidth;
                    }
                }
                // The largest input is chosen by area, unrotated, and only among video clips.
                if (clipType == MediaType.Video && videoWidth * videoHeight > maxInputVideoWidth * maxInputVideoHeight) {
                    maxInputVideoWidth = videoWidth;
                    maxInputVideoHeight = videoHeight;
                }
                i++;
            }
            LogUtil.debug("JNIMsg", " the input video max width =" + maxInputVideoWidth + "max height = " + maxInputVideoHeight);

            maxWidth = maxWidth / 8 * 8;
            maxHeight = maxHeight / 8 * 8;
            LogUtil.debug("JNIMsg", " the media clip max width =" + maxWidth + "max height = " + maxHeight);
            // These are sizes that keep the view ratio: with a 720×1280 view (0.5625) and clips up
            // to 1920×1080 they are 600 and 3408, and since maxWidth 1920 is above 600 the block
            // below is skipped.
            int widthMaintainAspect = (int) (maxHeight * ratio) / 8 * 8;
            int heightMaintainAspect = (int) (maxWidth / ratio) / 8 * 8;
            LogUtil.debug("JNIMsg", " WidthMaintainAspect = " + widthMaintainAspect);
            LogUtil.debug("JNIMsg", " HeightMaintainAspect = " + heightMaintainAspect);
            if (maxWidth <= widthMaintainAspect) {
                if (maxHeight > heightMaintainAspect) {
                    heightMaintainAspect = maxHeight;
                    maxWidth = widthMaintainAspect;
                } else {
                    heightMaintainAspect = maxHeight;
                }
            }

            // use a lower value
            if (maxWidth <= viewWidth && heightMaintainAspect <= viewHeight) {
                outputVideoWidth = maxWidth;
                outputVideoHeight = heightMaintainAspect;
            } else {
                outputVideoWidth = viewWidth;
                outputVideoHeight = viewHeight;
            }
            int maxOutputWidthMaintainAspect;
            int maxOutputHeightMaintainAspect;
            // Preview limits are oriented to the view: previewWidth by previewHeight for portrait
            // or square, and swapped for landscape.
            if (ratio <= 1.0) {
                maxOutputWidthMaintainAspect = FxConfig.previewWidth;
                maxOutputHeightMaintainAspect = FxConfig.previewHeight;
            } else {
                maxOutputWidthMaintainAspect = FxConfig.previewHeight;
                maxOutputHeightMaintainAspect = FxConfig.previewWidth;
            }
            widthMaintainAspect = 0;
            heightMaintainAspect = 0;
            double min_aspect_ratio = (FxConfig.previewWidth + 0.0f) / (FxConfig.previewHeight + 0.0f);
            double max_aspect_ratio = (FxConfig.previewHeight + 0.0f) / (FxConfig.previewWidth + 0.0f);
            LogUtil.debug("JNIMsg", " aspect_ratio = " + ratio);
            LogUtil.debug("JNIMsg", " min_aspect_ratio = " + min_aspect_ratio);
            LogUtil.debug("JNIMsg", " max_aspect_ratio = " + max_aspect_ratio);
            // The view ratio is fitted inside those limits, scaling from the width when the ratio
            // is within their range and from the height otherwise; the smaller of each fitted and
            // limit value wins.
            if (ratio <= 1.0 && ratio >= min_aspect_ratio) {
                heightMaintainAspect = (int) (maxOutputWidthMaintainAspect / ratio) / 8 * 8;
                widthMaintainAspect = maxOutputWidthMaintainAspect;
            } else if (ratio <= 1.0 && ratio < min_aspect_ratio) {
                widthMaintainAspect = (int) (maxOutputHeightMaintainAspect * ratio) / 8 * 8;
                heightMaintainAspect = maxOutputHeightMaintainAspect;
            } else if (ratio > 1.0 && ratio >= max_aspect_ratio) {
                heightMaintainAspect = (int) (maxOutputWidthMaintainAspect / ratio) / 8 * 8;
                widthMaintainAspect = maxOutputWidthMaintainAspect;
            } else if (ratio > 1.0 && ratio < max_aspect_ratio) {
                widthMaintainAspect = (int) (maxOutputHeightMaintainAspect * ratio) / 8 * 8;
                heightMaintainAspect = maxOutputHeightMaintainAspect;
            }
            if (heightMaintainAspect <= maxOutputHeightMaintainAspect) {
                maxOutputHeightMaintainAspect = heightMaintainAspect;
            }
            if (widthMaintainAspect <= maxOutputWidthMaintainAspect) {
                maxOutputWidthMaintainAspect = widthMaintainAspect;
            }
            LogUtil.debug("JNIMsg", " MaxOutputWidthMaintainAspect = " + maxOutputWidthMaintainAspect);
            LogUtil.debug("JNIMsg", " MaxOutputHeightMaintainAspect = " + maxOutputHeightMaintainAspect);
            // The output is clamped to the fitted limits, and both sides are replaced so the ratio
            // follows.
            if (outputVideoWidth > maxOutputWidthMaintainAspect) {
                outputVideoWidth = maxOutputWidthMaintainAspect;
                outputVideoHeight = maxOutputHeightMaintainAspect;
            } else if (outputVideoHeight > maxOutputHeightMaintainAspect) {
                outputVideoHeight = maxOutputHeightMaintainAspect;
                outputVideoWidth = maxOutputWidthMaintainAspect;
            }
            int videoSettingRatioStaticValue = selectAspectPreset(outputVideoWidth, outputVideoHeight);
            // Mode 1 caps the shorter side at the preset and scales the longer one by the same
            // ratio: a preset of 480 turns 720×1280 into 480×853, which is floored to 848 below.
            if (aspectMode == 1) {
                // fix the aspect ratio
                if (outputVideoWidth <= outputVideoHeight && outputVideoWidth > videoSettingRatioStaticValue) {
                    double adjustRatio = (outputVideoHeight + 0.0f) / (outputVideoWidth + 0.0f);
                    outputVideoWidth = videoSettingRatioStaticValue;
                    outputVideoHeight = (int) (outputVideoWidth * adjustRatio);
                } else if (outputVideoHeight <= outputVideoWidth && outputVideoHeight > videoSettingRatioStaticValue) {
                    double adjustRatio = (outputVideoWidth + 0.0f) / (outputVideoHeight + 0.0f);
                    outputVideoHeight = videoSettingRatioStaticValue;
                    outputVideoWidth = (int) (outputVideoHeight * adjustRatio);
                }
            }
            outputVideoWidth = outputVideoWidth / 8 * 8;
            outputVideoHeight = outputVideoHeight / 8 * 8;
        } catch (Exception e) {
            outputVideoWidth = viewWidth / 8 * 8;
            outputVideoHeight = viewHeight / 8 * 8;
        }

        // The output is not allowed to exceed the largest input video: 1280×720 with a 960×540
        // input becomes 960×536, since 540 is floored to a multiple of 8. Square outputs are left
        // as they are.
        if (maxInputVideoWidth > 0 && maxInputVideoHeight > 0
                && Math.max(outputVideoWidth, outputVideoHeight) > Math.max(maxInputVideoWidth, maxInputVideoHeight)) {
            if (outputVideoWidth > outputVideoHeight) {
                outputVideoHeight = outputVideoHeight * Math.max(maxInputVideoWidth, maxInputVideoHeight) / outputVideoWidth;
                outputVideoHeight = outputVideoHeight / 8 * 8;
                outputVideoWidth = Math.max(maxInputVideoWidth, maxInputVideoHeight);
                outputVideoWidth = outputVideoWidth / 8 * 8;
            } else if (outputVideoHeight > outputVideoWidth) {
                outputVideoWidth = outputVideoWidth * Math.max(maxInputVideoWidth, maxInputVideoHeight) / outputVideoHeight;
                outputVideoWidth = outputVideoWidth / 8 * 8;
                outputVideoHeight = Math.max(maxInputVideoWidth, maxInputVideoHeight);
                outputVideoHeight = outputVideoHeight / 8 * 8;
            }
            LogUtil.debug("JNIMsg", "max(outputWidth, outputHeight) > max(maxInputVideoWidth, maxInputVideoHeight)"
                    + "the video output is adjusted by outputWidth =" + outputVideoWidth + "outputHeight = " + outputVideoHeight);
        }

        // output the video for weixin
        if (outputVideoWidth < outputVideoHeight) {
            // A short side within 16 of 360 or 480 snaps to that value, for example 368 to 360; a
            // square snaps both sides.
            if (Math.abs(outputVideoWidth - 360) <= 16) {
                outputVideoWidth = 360;
            } else if (Math.abs(outputVideoWidth - 480) <= 16) {
                outputVideoWidth = 480;
            }
        } else if (outputVideoHeight < outputVideoWidth) {
            if (Math.abs(outputVideoHeight - 360) <= 16) {
                outputVideoHeight = 360;
            } else if (Math.abs(outputVideoHeight - 480) <= 16) {
                outputVideoHeight = 480;
            }
        } else if (Math.abs(outputVideoWidth - 360) <= 16) {
            outputVideoWidth = 360;
            outputVideoHeight = 360;
        } else if (Math.abs(outputVideoWidth - 480) <= 16) {
            outputVideoWidth = 480;
            outputVideoHeight = 480;
        }

        // Near-standard pairs snap to the exact pair when the requested view is at least that
        // large; for example 352×648 in a 720×1280 view becomes 360×640.
        if (Math.abs(outputVideoWidth - 360) <= 16 && Math.abs(outputVideoHeight - 640) <= 16
                && view_width >= 360 && view_height >= 640) {
            outputVideoWidth = 360;
            outputVideoHeight = 640;
        } else if (Math.abs(outputVideoHeight - 360) <= 16 && Math.abs(outputVideoWidth - 640) <= 16
                && view_width >= 640 && view_height >= 360) {
            outputVideoWidth = 640;
            outputVideoHeight = 360;
        }

        if (Math.abs(outputVideoWidth - 480) <= 16 && Math.abs(outputVideoHeight - 640) <= 16
                && view_width >= 480 && view_height >= 640) {
            outputVideoWidth = 480;
            outputVideoHeight = 640;
        } else if (Math.abs(outputVideoHeight - 480) <= 16 && Math.abs(outputVideoWidth - 640) <= 16
                && view_width >= 640 && view_height >= 480) {
            outputVideoWidth = 640;
            outputVideoHeight = 480;
        }

        if (Math.abs(outputVideoWidth - 720) <= 16 && Math.abs(outputVideoHeight - 1280) <= 16
                && view_width >= 720 && view_height >= 1280) {
            outputVideoWidth = 720;
            outputVideoHeight = 1280;
        } else if (Math.abs(outputVideoHeight - 720) <= 16 && Math.abs(outputVideoWidth - 1280) <= 16
                && view_width >= 1280 && view_height >= 720) {
            outputVideoWidth = 1280;
            outputVideoHeight = 720;
        }

        if (Math.abs(outputVideoWidth - 1080) <= 16 && Math.abs(outputVideoHeight - 1920) <= 16
                && view_width >= 1080 && view_height >= 1920) {
            outputVideoWidth = 1080;
            outputVideoHeight = 1920;
        } else if (Math.abs(outputVideoHeight - 1080) <= 16 && Math.abs(outputVideoWidth - 1920) <= 16
                && view_width >= 1920 && view_height >= 1080) {
            outputVideoWidth = 1920;
            outputVideoHeight = 1080;
        }

        // The result never exceeds the working view size; hardware encoding then floors it to a
        // multiple of 16, so 360 becomes 352.
        if (outputVideoWidth > viewWidth) {
            outputVideoWidth = viewWidth / 8 * 8;
        }
        if (outputVideoHeight > viewHeight) {
            outputVideoHeight = viewHeight / 8 * 8;
        }
        if (FxConfig.hardwareEncode) {
            outputVideoWidth = outputVideoWidth / 16 * 16;
            outputVideoHeight = outputVideoHeight / 16 * 16;
        }
        LogUtil.debug("JNIMsg", " the video output is set by outputWidth =" + outputVideoWidth + "outputHeight = " + outputVideoHeight);

        return new int[]{outputVideoWidth, outputVideoHeight, maxInputVideoWidth, maxInputVideoHeight};
    }

    /**
     * Computes the size, reserves the encode buffer at 3/2 bytes per pixel, stores the scale
     * factors and sets the renderer's output. Software encoding sizes the buffer from the larger
     * of the output and the largest input (640×360 needs 345,600 bytes); hardware encoding uses
     * EncodeThread's size and skips the allocation when the client encodes.
     */
    public void setOutputSize(int view_width, int view_height) {
        int[] resultArray = computeOutputSize(view_width, view_height);
        if (!FxConfig.hardwareEncode || !EncodeThread.needClientEncode()) {
            LogUtil.debug("JNIMsg", "VideoEncoder.AllocEncodingBuffer begin");
            if (!FxConfig.hardwareEncode) {
                if (resultArray[0] * resultArray[1] >= resultArray[2] * resultArray[3]) {
                    VideoEncoder.AllocEncodingBuffer(resultArray[0] * resultArray[1] * 3 / 2);
                } else {
                    VideoEncoder.AllocEncodingBuffer(resultArray[2] * resultArray[3] * 3 / 2);
                }
            } else {
                LogUtil.debug("JNIMsg", "VideoEncoder.AllocEncodingBuffer size = " + EncodeThread.encodeBufferSize);
                VideoEncoder.AllocEncodingBuffer(EncodeThread.encodeBufferSize * 3 / 2);
            }
        }
        scaleX = (resultArray[0] + 0.0f) / view_width;
        scaleY = (resultArray[1] + 0.0f) / view_height;
        if (!FxConfig.squareOutput) {
            player.setOutputSize(resultArray[0], resultArray[1]);
        } else {
            // 输出裁剪：取宽、高中较小者作为输出尺寸
            player.setOutputSize(Math.min(resultArray[0], resultArray[1]), Math.min(resultArray[0], resultArray[1]));
        }
        // encodeWidth and encodeHeight keep the uncropped size even with squareOutput.
        encodeWidth = resultArray[0];
        encodeHeight = resultArray[1];
    }

    public void setAspectMode(int aspectMode) {
        this.aspectMode = aspectMode;
    }

    /**
     * Starts an export. aspectMode must be set before setOutputSize, which reads it, and encoding
     * is set last, after the counters, clock and frame table are reset, because onEndRender
     * encodes only while encoding is true. Hardware encoding then starts an EncodeThread at 25 fps
     * with the sizes that setOutputSize stored.
     */
    public void beginOutput(int aspect, int outWidth, int outHeight) {
        frameSkipCount = 0;
        setAspectMode(aspect);
        if (true == FxConfig.exportHd) {
            backgroundView.setBuffer(pixelBuffer);
        }
        MediaPin.resetVideoFilePath();
        LogUtil.debug("ClearVideoPath", "MyView.BeginOutput kk");
        player.setTime(0.0F);
        FxRenderer.setRenderMode(RenderMode.Output);
        MediaPin.resetVideoFilePath();
        setOutputSize(outWidth, outHeight);
        pauseRender();
        player.play();
        progressStarted = 0.0F;
        frameCount = 0;
        totalTime = 0.0F;
        currentOutputTime = 0.0F;
        // These are effects whose clips may let a frame repeat; containsEffect compares
        // references, so a clip counts as static only when its effect is the very object listed
        // here.
        prepareFrameTable(new EffectBase[]{EditorGlHelper.createEffect(appContext, 0),
                EditorGlHelper.createEffect(appContext, 1),
                EditorGlHelper.createEffect(appContext, 2),
                EditorGlHelper.createEffect(appContext, 1006),
                EditorGlHelper.createEffect(appContext, 8),
                EditorGlHelper.createEffect(appContext, 10),
                EditorGlHelper.createEffect(appContext, 11),
                EditorGlHelper.createEffect(appContext, 6),
                EditorGlHelper.createEffect(appContext, 7),
                EditorGlHelper.createEffect(appContext, 9),
                EditorGlHelper.createEffect(appContext, 4)});
        frameCount = 0;
        VideoProvider.clearAVDecPktNum();
        VideoCreator.resetState();
        encoding = true;
        Texture.frameCounter = 0;
        if (FxConfig.hardwareEncode) {
            LogUtil.debug("MyView", "hw encode begin!!!");
            EncodeThread encodeThread = new EncodeThread(player);
            encodeThread.setFps(25.0F);
            encodeThread.setSize(encodeWidth, encodeHeight);
            encodeThread.setHandler(uiHandler);
            new Thread(encodeThread).start();
        }
    }

    /**
     * Leaves export by resetting the play state, then the renderer.
     */
    public void stopOutput() {
        resetPlayState();
        player.reset();
    }

    /**
     * Returns to preview: encoding and exportDone are cleared, video is stopped, playback is
     * paused and the time is set to 0.
     */
    public void resetPlayState() {
        LogUtil.debug("ClearVideoPath", "MyView.resetPlayState");
        encoding = false;
        exportDone = false;
        FxRenderer.setRenderMode(RenderMode.Preview);
        stopVideo();
        stopPlayback();
        seekTo(0.0F);
        MediaPin.resetVideoFilePath();
    }

    public void setLastRenderTime(float time) {
        lastRenderTime = time;
    }

    /**
     * Negative times and a missing renderer are ignored; otherwise a sync is requested for the
     * next frame, and a seek to 0 also resets lastRenderTime so the next report is not held back.
     */
    public void seekTo(float time) {
        if (time >= 0.0F && player != null) {
            player.setTime(time);
            needSeekSync = true;
            if (time == 0.0F) {
                setLastRenderTime(0.0F);
            }
        }
    }

    public float getRenderTime() {
        return player != null ? player.getTime() : 0.0F;
    }

    /**
     * While encoding, stop also leaves export mode; otherwise it only resets the renderer.
     */
    public void stop() {
        if (player != null) {
            if (encoding) {
                stopOutput();
            } else {
                player.reset();
            }
        }
    }

    public void startPlayback() {
        if (player != null) {
            player.play();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    /**
     * Uses the same test as isPlaying.
     */
    public boolean isTimeAdvancing() {
        return player != null ? player.isPlaying() : false;
    }

    /**
     * Compares by identity, not with equals.
     */
    boolean containsEffect(EffectBase[] effects, EffectBase effect) {
        boolean found = false;
        for (EffectBase item : effects) {
            if (item == effect) {
                found = true;
                break;
            }
        }
        return found;
    }

    // Marks for every output frame whether it has to be rendered or can repeat the previous one.
    void prepareFrameTable(EffectBase[] staticEffects) {
        EffectCompositor track = getVideoTrack();
        if (track != null) {
            float duration = track.getMaxEnd();
            // The table has ten spare slots past duration/0.04, so 12 s gives 310. With move
            // effects on, or when Tools.shouldShowAd returns true, every slot is rendered.
            frameRendered = new boolean[(int) (duration / 0.04F) + 10];
            boolean renderAll = Tools.shouldShowAd(appContext, (int) (1000.0F * duration));
            int index = 0;
            for (float time = 0.0F; time < duration; time += 0.04F) {
                // Otherwise a slot is rendered when an active clip has a video input, has an
                // effect outside the static list, or starts within 0.12 s of it; a start at 5.0
                // marks the slots from about 4.88 to 5.12.
                if (!FxConfig.moveEffectEnabled && !renderAll) {
                    frameRendered[index] = false;
                    Vector<VideoClip> items = new Vector<>();
                    Vector<VideoClip> pending = new Vector<>();
                    items.clear();
                    pending.clear();
                    track.splitEffects(time, items, pending);
                    track.splitTracks(time, items, pending);
                    track.splitLayers(time, items, pending);
                    for (int i = 0; i < items.size(); i++) {
                        VideoClip videoClip = items.get(i);
                        Texture input0 = videoClip.getInput(0);
                        Texture input1 = videoClip.getInput(1);
                        MediaPin pin1 = clipList.findByTexture(input0);
                        MediaPin pin2 = clipList.findByTexture(input1);
                        if (pin1 != null && pin1.getMediaType() == MediaType.Video) {
                            frameRendered[index] = true;
                            break;
                        }
                        if (pin2 != null && pin2.getMediaType() == MediaType.Video) {
                            frameRendered[index] = true;
                            break;
                        }
                        if (!containsEffect(staticEffects, videoClip.getEffect())) {
                            frameRendered[index] = true;
                            break;
                        }
                        if (Math.abs(videoClip.getStartTime() - time) < 0.08F + 0.04F) {
                            frameRendered[index] = true;
                            break;
                        }
                    }
                } else {
                    frameRendered[index] = true;
                }
                index++;
            }
        }
    }

    /**
     * These three delegate to MediaPin's static controls, not to a pin in clipList.
     */
    public void pauseVideo() {
        MediaPin.pauseVideoStatic();
    }

    public void playVideo() {
        MediaPin.playVideoStaticForce();
    }

    public void stopVideo() {
        MediaPin.stopVideoStatic();
    }

    /**
     * Time is in ms; negative values are ignored, the target is remembered without the offset and
     * the seek goes 10 ms later, so 5000 seeks to 5010.
     */
    public void seekVideo(int time) {
        LogUtil.debug("VIDEOCONTROL", "seek MyView.seekVideo time:" + time);
        if (time >= 0) {
            lastSeekTime = time;
            MediaPin.seekVideoStatic(time + 10);
        }
    }

    public void resetVideoFilePath() {
        if (!encoding) {
            LogUtil.debug("ClearVideoPath", "MyView.resetVideoFilePath");
            MediaPin.resetVideoFilePath();
        }
    }

    /**
     * Posts message 25 with the prepared state; it needs uiHandler, which a constructor sets.
     */
    public static void onVideoPrepared(boolean state) {
        LogUtil.debug("VIDEOCONTROL", "onVideoPrepared");
        Message message = new Message();
        message.what = 25;
        Bundle bundle = new Bundle();
        bundle.putBoolean("state", state);
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }

    /**
     * Posts message 26 with the position when it is 0 or differs from the last seekVideo target; a
     * failed position read leaves 0, so that case is posted too.
     */
    public static void onVideoSeekComplete(MediaPlayer player) {
        if (player != null) {
            int timeAfterSeek = 0;
            try {
                timeAfterSeek = player.getCurrentPosition();
            } catch (Exception e) {
            }
            LogUtil.debug("Seek", "onVideoSeekComplete lastSeekTime:" + lastSeekTime + ",timeAfterSeek:" + timeAfterSeek);
            if (timeAfterSeek == 0 || timeAfterSeek != lastSeekTime) {
                LogUtil.debug("Seek", "onVideoSeekComplete new time" + timeAfterSeek);
                Message message = new Message();
                Bundle bundle = new Bundle();
                message.what = 26;
                bundle.putInt("cur_time_seek_complete", timeAfterSeek);
                message.setData(bundle);
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * 2 loops the preview and 7 limits unmuting and custom volume; setLoop writes the same field.
     */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Loop mode is play mode 2; without it the preview plays once (mode 0).
     */
    public void setLoop(boolean loop) {
        this.playMode = loop ? 2 : 0;
    }

    public boolean isInitDataRunning() {
        return initDataRunning;
    }

    /**
     * Lets callers set or clear the guard that makes initData and resetMediaList return without
     * work.
     */
    public void setInitDataRunning(boolean initDataRunning) {
        this.initDataRunning = initDataRunning;
    }

    /**
     * Reads totalTime from mediaProvider on the first call and posts it as message 4;
     * mediaProvider must be set.
     */
    public float getTotalOutputTime() {
        if (totalTime == 0.0F) {
            totalTime = mediaProvider.getFxData().getTotalDuration();
            Message message = new Message();
            message.what = 4;
            message.obj = totalTime;
            uiHandler.sendMessage(message);
        }
        LogUtil.debug("MyView", "getTotalOutPutTime output_video_time:" + totalTime);
        return totalTime;
    }
}
