/*
 * Process-wide settings held in static fields, read and written by the rest of the editor with no
 * locking. A few accessors depend on whether the context is debuggable, via Tools.isDebuggable:
 * cache-picture and preview switches, and edit permission. getDefaultCacheMaxWH derives a cache
 * dimension from the device class and screen size in VideoEditorApplication.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.LogUtil;

/*********************************************************************
 * hold the configuration of all the effect options.
 *
 */
public class FxConfig {
    public static int qualityLevel = 2;

    public static int cacheWidthA = 2176;
    public static int cacheWidthB = 3840;
    public static int cacheHeightA = 1088;
    public static int previewHeight = 720;
    public static int previewWidth = 1280;
    public static int cacheHeightB = 1088;
    public static int maxWidth = 1920;
    public static int thumbWidth = 480;
    public static int thumbHeight = 480;
    public static int lowHeight = 360;
    public static boolean smoothEdges = true;
    public static boolean showDebugInfo = false;
    public static boolean useHardwareDecode = true;

    public static float brightnessOffset = 0.0F;
    public static float contrastOffset = 0.0F;
    public static float saturationOffset = 0.0F;
    public static boolean invertColors = false;
    private static int fxLevel = 1;

    public static boolean showWatermark = false;

    private static boolean cachePictures = true;

    public static boolean loopPreview = false;
    public static boolean muteAudio = true;
    public static boolean allowEdit = true;
    public static boolean hasCustomFont = false;
    public static boolean highFps = false;
    public static boolean enableAudio = true;
    public static int cacheFrames = 256;
    public static float playbackSpeed = 1.1F;
    public static boolean keepScreenOn = true;
    public static int exportMode = 0;
    public static int maxCacheWidth = 2176;
    public static int maxCacheHeight = 3840;
    public static int frameSkip = 0;
    public static int frameDrop = 0;
    /**
     * Read by EffectCompositor.render: when true, active effects of layer types 3, 4 and 5 are not
     * drawn.
     */
    public static boolean simpleMode = false;
    public static float textSizeSmall = 18.0F;
    public static float textSizeLarge = 23.0F;
    public static int bitrateIndex = 0;
    /** The GPU can render into the 3840-wide cache, which 1080p export needs. */
    public static boolean SUPPORT_QUADFBO = true;

    /**
     * In a non-debuggable context this sets allowEdit to false. The method never sets it back to
     * true, so a later debuggable call still returns false.
     */
    public static boolean isEditAllowed(Context context) {
        if (!Tools.isDebuggable(context)) {
            allowEdit = false;
        }
        return allowEdit;
    }

    /**
     * 是否显示图片缓存
     *
     * @param context
     * @param cachePicturesValue
     */
    public static void setCachePictures(Context context,
                                        boolean cachePicturesValue) {
        // Outside a debuggable context the new value is ignored.
        if (Tools.isDebuggable(context)) {
            cachePictures = cachePicturesValue;
        }
    }

    public static boolean getCachePictures(Context context) {
        // Returns false for any non-debuggable context, whatever cachePictures holds.
        if (Tools.isDebuggable(context)) {
            return cachePictures;
        }
        return false;
    }

    /**
     * 设置特效水平，只接受大于0的值
     *
     * @param fxLevelValue
     */
    public static void setFxLevel(int fxLevelValue) {
        // Zero and negative values are ignored. Since fxLevel starts at 1, it stays positive.
        if (fxLevelValue > 0)
            fxLevel = fxLevelValue;
    }

    /**
     * 获取特效级别
     *
     * @return
     */
    public static int getFxLevel() {
        return fxLevel;
    }

    /**
     * 调试模式下或应用允许时返回true
     *
     * @param context
     */
    public static boolean isPreviewAllowed(Context context) {
        // Debuggable contexts always get true; otherwise the answer comes from
        // VideoEditorApplication.isPreviewUnlocked.
        if (Tools.isDebuggable(context)) {
            return true;
        }
        return VideoEditorApplication.isPreviewUnlocked();
    }

    /**
     * 缓存图片的最大宽或高，不超过屏幕尺寸
     *
     * @return
     */
    public static int getDefaultCacheMaxWH(boolean isWidth) {
        int size;
        // Full-HD and unclassified devices both start at 1920 by 1080, and HD devices start at
        // 1280 by 720.
        if (VideoEditorApplication.isFullHdDevice()) {
            size = isWidth ? 1920 : 1080;
        } else if (VideoEditorApplication.isHdDevice()) {
            size = isWidth ? 1280 : 720;
        } else {
            size = isWidth ? 1920 : 1080;
        }

        // The width is capped by the longer screen side and the height by the shorter one, with
        // the cap skipped when that side is not positive. For example, a full-HD device whose
        // screen reports 720x1280 gets width min(1920, 1280) = 1280 and height min(1080, 720) =
        // 720.
        if (isWidth) {
            int screenMax = Math.max(VideoEditorApplication.screenWidth,
                    VideoEditorApplication.screenHeight);
            if (screenMax > 0)
                size = Math.min(size, screenMax);
        } else {
            int screenMin = Math.min(VideoEditorApplication.screenWidth,
                    VideoEditorApplication.screenHeight);
            if (screenMin > 0)
                size = Math.min(size, screenMin);
        }
        LogUtil.debug(null, "FxConfig.getDefaultCachePictrueMaxWH  isWidth:"
                + isWidth + " size:" + size);
        return size;
    }

    public static boolean autoExposure;
    public static int lastError = -1;

    public static boolean useGpuScale = false;

    public static boolean forceSoftware = false;
    public static boolean smoothPlayback = false;
    public static boolean exportHd = false;
    public static boolean trimMode = true;
    public static int selectedIndex = 0;
    public static int retryCount = 3;
    public static int volumeLevel = 50;
    public static int maxTracks = 9;
    public static boolean autoSave = true;
    public static boolean showTimeline = false;
    public static boolean lockRatio = false;
    public static boolean pauseOnFocusLoss = false;
    public static float fpsLimit = 30.0F;
    public static float maxMemoryMb = 40.0F;
    public static boolean useNativeCodec = true;
    public static boolean loopAnim = false;
    public static boolean showGrid = true;

    /** 0 until VideoEditorApplication.initFxConfig has set up this configuration. */
    public static int initState = 0;
    /** The longest short side (pixels) a free user may import; a 3840x2160 clip is tested on 2160. */
    public static int proShortSideLimit = 1088;
    public static boolean releaseSurface = false;
    public static boolean perVoiceVolume = false;
    public static boolean showProTipExtra = false;
    /** Whether FxVolumeManager's per-span music and voice volumes are applied. */
    public static boolean customVolumeEnabled = false;
    public static boolean skipRotate = false;
    /** Export through the platform's hardware encoder (EncodeThread) instead of VideoEncoder. */
    public static boolean hardwareEncode = false;
    /** On while a video pin is still catching up with the render time. */
    public static boolean videoSyncing = false;
    public static boolean moveEffectEnabled = false;
    public static boolean dumpFrames = false;
    public static boolean encodeOption = false;
    public static boolean keepViewSize = false;
    /** Crops the output to a square of the shorter side. */
    public static boolean squareOutput = false;
}
