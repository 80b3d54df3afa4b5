/*
 * Turns one clip (a still image, a video file or the live camera feed) into texture content for a
 * shared renderer Texture, both for on-screen preview and for frame-by-frame output.
 * prepareFromMode is the per-frame entry point. Images are decoded once at a reduced size and
 * uploaded, optionally cropped. Preview video comes from a static MediaPlayer writing into a
 * SurfaceTexture, and a frame is pulled once onFrameAvailable has raised frameUpdated under
 * frameLock. Output video pulls frames from a VideoProvider into the static frameBuffer until the
 * decoder's timestamp reaches the output time. The player, surface textures, current path,
 * provider and buffer are static and shared by all instances; the static wrappers act on the
 * getInstance singleton, and clear, which creates videoProvider and frameBuffer, has to run before
 * output rendering.
 */
package hl.productor.fxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.obsavel.videoeditor.VideoCreator;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.CameraActivity;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.BitmapUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;
import hl.productor.player.VideoPlayerView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * 媒体节点，负责图片、视频和相机画面的纹理准备
 */
@SuppressLint("NewApi")
public class MediaPin
        implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, GlResource {
    static String TAG = "MediaPin";

    /**
     * 上一次生成的mediaType 类型
     */
    public static MediaType lastMediaType = MediaType.Unknown;
    /**
     * 媒体类
     */
    static MediaPlayer player = null;
    /**
     * 相机纹理缓冲
     */
    static SurfaceTexture cameraSurfaceTexture = null;
    /**
     * The camera program, quad and texture are built by initCameraShader; initCameraTexture
     * replaces only the texture and its SurfaceTexture, which CameraActivity then writes into.
     */
    static Texture cameraTexture = null;
    static ShaderProgram cameraProgram = null;
    static Quad cameraQuad = null;

    /**
     * 视频纹理缓冲
     */
    static SurfaceTexture videoSurfaceTexture = null;
    /**
     * videoTexture is replaced on every loadForPreviewVideo call with a freshly generated external
     * texture id; initVideoShader creates one too, along with videoProgram and videoQuad.
     */
    static Texture videoTexture = null;
    static ShaderProgram videoProgram = null;
    static Quad videoQuad = null;
    /**
     * Decoder used only in output mode; clear creates it once and it is reused across clips, with
     * loadFromFile switching its source.
     */
    static VideoProvider videoProvider = null;

    /**
     * Direct, native-ordered buffer that videoProvider.nextFrame fills with one decoded frame.
     * clear allocates it only while it is null, sized for bufferWidth x bufferHeight pixels at 3
     * bytes (RGB24) or 2 bytes (RGB565) each, plus 128 spare bytes.
     */
    public static ByteBuffer frameBuffer = null;
    /**
     * 当前视频文件路径
     */
    private static String currentVideoFile = "";
    /**
     * 最后一次视频播放时间
     */
    private static float lastRenderTime = 0;
    /**
     * Together these bound the pixel area of frameBuffer; output mode halves a video whose width x
     * height exceeds bufferWidth x bufferHeight.
     */
    static int bufferWidth = FxConfig.cacheHeightB;
    static int bufferHeight = FxConfig.maxWidth;
    /**
     * Singleton behind the static wrappers; clear sets it to null, so the next getInstance builds
     * a new pin, which registers itself with GlResourceManager again.
     */
    public static MediaPin instance = null;
    /**
     * 视频是否准备好
     */
    public static boolean isVideoPrepared = false;
    /**
     * 有视频数据的次数
     */
    public static int hasVideoDataTimes = 0;
    /**
     * Counts setVideoMultiVolume calls that repeat the stored volume, so only every fifth repeat
     * re-applies it to the player.
     */
    private static int volumeCounter = 0;

    /**
     * 视频是否准备播放
     */
    private static boolean isPreparePlay = false;

    /**
     * Seconds per source frame, 1/FPS from the provider; at 25 fps this is 0.04.
     */
    double videoTimeStep;
    /**
     * 媒体类型
     */
    MediaType mediaType = MediaType.Unknown;
    /**
     * 媒体路径
     */
    String filePath = "";
    /**
     * 预览图位图
     */
    Bitmap previewBitmap = null;
    /**
     * 渲染纹理
     */
    Texture renderer = null;
    /**
     * Value reported by isLoaded; set after a shader setup, after an image load attempt, or by
     * load for a type other than Image, Video or Camera.
     */
    boolean isReady = false;
    /**
     * True once the image is in the renderer, which stops prepareFromMode from decoding and
     * uploading again on later frames; output at time 0 clears it.
     */
    public boolean bitmapUpdated = false;
    /**
     * Filled from the SurfaceTexture transform each time a video or camera frame is latched, and
     * passed to the renderer together with the texture.
     */
    float[] textureMatrix = new float[16];
    /**
     * Raised by onFrameAvailable on the callback thread and consumed by prepareFromMode; both
     * sides touch it only inside frameLock.
     */
    boolean frameUpdated = false;
    final int maxNoDataTimes = 50;
    boolean isInitialized = true;
    Bitmap bitmapCache = null;
    /**
     * Degrees handed to the renderer by applyRotation; loadForPreviewImage overwrites it from the
     * file's orientation unless rotationFixed is set.
     */
    int rotateDegree = 0;
    /**
     * 是否固定旋转degrees
     */
    boolean rotationFixed = false;
    /**
     * Output-mode frame size passed with frameBuffer to the renderer, after width alignment and
     * any halving.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * Volume in 0..1 stored by setVideoVolume; the mute helpers restore it when unmuting.
     */
    float videoVolume = 1;
    /**
     * Set when the provider reports no more frames; the output loop decodes nothing further for
     * the clip until a new source is loaded.
     */
    boolean outputEnd = false;
    /**
     * frameCounter counts output frames of the current clip and restarts at 1 on each new source;
     * frameIndex counts preview calls since the last reload.
     */
    public int frameCounter = 0;
    public int frameIndex = 0;

    /**
     * Trim bounds and duration are read from here; prepareFromMode dereferences it for video
     * clips, so it must be set before video rendering.
     */
    public ClipInfo mediaClip = null;

    /**
     * 视频图片纹理
     */
    Texture thumbnailTexture = new Texture();

    /**
     * Monitor guarding frameUpdated between onFrameAvailable and prepareFromMode.
     */
    Integer frameLock = 0;
    /**
     * 异步锁
     */
    Integer playerLock = 0;

    /**
     * Output decode timing in seconds: decodeTimeStamp is the latest frame time reported by the
     * provider, lastDecodeTimeStamp the one before it; resetDecodeState zeroes all four.
     */
    public float decodeTimeStamp = 0.0f;
    public float lastDecodeTimeStamp = 0.0f;
    public float decodeTimeOffset = 0.0f;
    public float decodeScale = 0.0f;
    /**
     * Crop rectangle in source pixels. All four at zero means no crop; a rectangle equal to
     * picWidth x picHeight (transposed at 90/270 for images) means the whole frame.
     */
    public int topLeftX = 0;
    public int topLeftY = 0;
    public int adjustWidth = 0;
    public int adjustHeight = 0;
    /**
     * Full source size the crop was chosen against; for images the crop is scaled by the bitmap's
     * shorter side over the shorter of these two.
     */
    public int picWidth = 0;
    public int picHeight = 0;
    /**
     * Rotation for cropped content; preview video applies rotation minus rotationOffset.
     */
    public int rotation = 0;
    public int rotationOffset = 0;
    /**
     * 无视频数据的次数
     */
    int noVideoDataTimes = 0;
    /**
     * 视频解码宽度
     */
    public int videoDecWidth = 0;
    /**
     * 视频解码高度
     */
    public int videoDecHeight = 0;
    boolean isVideoFirstPlay = false;//是否是视频首次播放
    long videoStartTime = 0;
    /**
     * 视频声音输出是否被外部接口锁住
     */
    boolean muteExt = false;
    /**
     * 视频是否静音
     */
    private boolean isVideoMute = false;

    /**
     * Zeroes output decode timing so the next source starts from timestamp 0; called when the
     * provider is switched to another file and when the clip's frames run out.
     */
    public void resetDecodeState() {
        decodeTimeStamp = 0.0f;
        lastDecodeTimeStamp = 0.0f;
        decodeTimeOffset = 0.0f;
        decodeScale = 0.0f;
    }

    /**
     * 构造方法
     */
    public MediaPin() {
        // Each new pin registers itself as a GlResource, the interface through which load and
        // isLoaded are exposed.
        LogUtil.debug(TAG, "MediaPin construct");
        LogUtil.debug("TimeTag", "GLObjectManager.AddObject MediaPin()");
        //加入gl资源
        GlResourceManager.register(this);
    }

    /**
     * 获取实例
     *
     * @return MediaPin
     */
    public static MediaPin getInstance() {
        // Creates the shared pin on first use, with no locking around the check.
        if (instance == null) {
            instance = new MediaPin();
        }
        return instance;
    }

    /**
     * 释放播放资源
     *
     * @function releaseMediaPlayer
     */
    public static void releaseMediaPlayer() {
        // Stops and releases the shared player. An exception from stop or release is printed and
        // swallowed; in that case player keeps its reference and isVideoPrepared is unchanged.
        try {
            if (player != null) {
                player.stop();
                player.release();
                isVideoPrepared = false;
                player = null;
                LogUtil.debug(TAG, "SET_PLAYER_NULL releaseMediaPlayer");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets shared state: forgets the current video path, releases the player, drops the
     * singleton, and makes sure the output decoder and frame buffer exist.
     */
    public static void clear() {
        resetVideoFilePath();
        LogUtil.debug("ClearVideoPath", "MediaPin.clear");
        releaseMediaPlayer();
        instance = null;
        if (videoProvider == null) {
            videoProvider = new VideoProvider();
        }
        if (null == frameBuffer) {
            // A saved format flag overrides DisplayInfo.videoDecFmtIsRGB24OrNot; -1 means nothing
            // saved, so the current value stays. The flag is read only when the buffer is first
            // allocated.
            int temp = VideoEditorPrefs.getVideoDecRgb24OrRgb565Flag(VideoEditorApplication.getInstance(), -1);
            if (temp != -1) {
                DisplayInfo.videoDecFmtIsRGB24OrNot = temp;
            }
            LogUtil.debug(TAG, "clear OpenGLEnvVariables.videoDecFmtIsRGB24OrNot =" + DisplayInfo.videoDecFmtIsRGB24OrNot);
            if (DisplayInfo.videoDecFmtIsRGB24OrNot == 1) {
                // If the buffer area were 1280 x 720, RGB24 would take 1280*720*3+128 = 2,764,928
                // bytes and RGB565 1280*720*2+128 = 1,843,328 bytes.
                frameBuffer = ByteBuffer.allocateDirect(bufferWidth * bufferHeight * 3 + 128).order(ByteOrder.nativeOrder());
            } else {
                frameBuffer = ByteBuffer.allocateDirect(bufferWidth * bufferHeight * 2 + 128).order(ByteOrder.nativeOrder());
            }
        }
    }

    /**
     * 设置媒体剪辑
     *
     * @param clip
     */
    public void setMediaClip(ClipInfo clip) {
        mediaClip = clip;
    }

    /**
     * 设置媒体路径
     *
     * @param path
     */
    public void setFilePath(String path) {
        filePath = path;
    }

    /**
     * 设置媒体类型
     *
     * @param type
     */
    public void setMediaType(MediaType type) {
        mediaType = type;
    }

    /**
     * 获取媒体类型
     *
     * @return
     */
    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * 设置渲染器
     *
     * @function setRenderer
     */
    public void setRenderer(Texture renderer) {
        // prepareFromMode and applyRotation both dereference the renderer, so this has to be
        // called before either.
        this.renderer = renderer;
    }

    public Texture getRenderer() {
        return this.renderer;
    }

    /**
     * 设置固定旋转degrees
     *
     * @param rfixed              是否固定旋转degrees
     * @param mediaClipRotateType
     */
    public void setRotation(boolean rfixed, int mediaClipRotateType) {
        // The flag is stored before applying, and with rotationFixed true loadForPreviewImage
        // keeps this degree instead of the file's orientation.
        rotationFixed = rfixed;
        rotateDegree = mediaClipRotateType;
        applyRotation();
    }

    /**
     * @function applyRotation
     */
    public void applyRotation() {
        // Pushes rotateDegree to the renderer; setRenderer must already have been called.
        this.getRenderer().setRotation(rotateDegree);
    }

    /**
     * 重置视频的文件路径和视频解码准备状态
     *
     * @function resetVideoFilePath
     */
    public static void resetVideoFilePath() {
        LogUtil.debug("ClearVideoPath", "MediaPin.resetVideoFilePath");
        // With the path emptied, the next preview frame sees a different file and reloads the
        // player; isVideoPrepared is cleared along with it.
        currentVideoFile = "";
        isVideoPrepared = false;
    }

    /**
     * 根据fxgl渲染模式，准备fx渲染
     *
     * @param mode      fxgl渲染模式
     * @param time      fx渲染时间
     * @param nextMedia 下一个剪辑的描述
     * @function prepareFromMode
     */
    public boolean prepareFromMode(RenderMode mode, float time, MediaPin nextMedia) {
        // The screen is cleared first, so even an early false return leaves a cleared frame.
        clearScreen();
        // Both textures must hold valid GL objects; otherwise nothing is prepared and the caller
        // gets false.
        if (!thumbnailTexture.isValid()) {
            return false;
        }
        if (!renderer.isValid()) {
            return false;
        }
        //save last MediaPin's type
        lastMediaType = mediaType;
        // Image path: decode once, upload to the renderer, then drop the bitmap; while
        // bitmapUpdated stays true later frames reuse what was uploaded.
        if (mediaType == MediaType.Image) {
            String msg = null;
            TimeUtil.markStartTime();
            // At the start of output rendering the upload flag is cleared, so the image is decoded
            // and uploaded again for the output pass.
            if (FxRenderer.isOutputRendering() && time == 0) {
                msg = "the PrepareFromMode output state need to be synced";
                LogUtil.debug(TAG, msg);
                bitmapUpdated = false;
            }
            // Images render at fx level 1, while preview video uses FxConfig.qualityLevel.
            FxConfig.setFxLevel(1);
            // Decode only when nothing has been uploaded and no bitmap is pending; in output mode
            // the export preferences are first set to this image path, with the video path
            // removed.
            if (!bitmapUpdated && previewBitmap == null) {
                LogUtil.debug(TAG, "PrepareFromMode bitmap_updated:" + bitmapUpdated + " previewBitmap:" + previewBitmap);
                if (mode == RenderMode.Output) {
                    saveExportPaths(filePath, null);
                }
                loadForPreviewImage();
                msg = "PrepareFromMode rotation:" + rotateDegree;
                LogUtil.debug(TAG, msg);
                msg = "PrepareFromMode timeGap:" + TimeUtil.getElapsedSinceStart();
                LogUtil.debug(TAG, msg);
            }
            Bitmap b = null;
            if (!bitmapUpdated && previewBitmap != null) {
                // With forced software rendering and smooth playback, a blurred background is
                // built from a 30 x 30 thumbnail and set behind the image. If that upload fails
                // the background bitmap is freed and false is returned; previewBitmap is kept, so
                // the next call tries again.
                if (FxConfig.forceSoftware && FxConfig.smoothPlayback) {
                    Bitmap tmpBitmap = ThumbnailUtils.extractThumbnail(previewBitmap, 30, 30);
                    // With the 30 px thumbnail, getWidth() / 20 is 1 in integer division.
                    b = ImageSizeUtil.scaleBitmap(tmpBitmap, tmpBitmap.getWidth() / 20, true);
                    b = ImageSizeUtil.adjust(b, 0.8f, 1f, 0.5f, 0, true);
                    b = FileUtil.blurBitmap(b, EditorActivity.getBlurRadius(), true);
                    bitmapUpdated = thumbnailTexture.updateFromBitmap(b, false);
                    if (bitmapUpdated) {
                        renderer.setBackground(thumbnailTexture);
                    } else {
                        if (!b.isRecycled()) {
                            b.recycle();
                            LogUtil.debug(TAG, "PrepareFromMode bkBitmap.isRecycled()~");
                        }
                        System.gc();
                        return false;
                    }
                }
                // A bitmap with a known config is uploaded directly; getConfig returns null for
                // configs outside the public set, and such a bitmap is first copied to ARGB_8888
                // further down.
                if (previewBitmap.getConfig() != null) {
                    if (useFullFrame()) {
                        if (mode == RenderMode.Output) {
                            LogUtil.debug(TAG, "updateFromBitmap renderTime =" + time);
                        }
                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                    } else {
                        // Ratio of decoded bitmap to original picture, taken from their shorter
                        // sides, because the crop is in original pixels. E.g. a 1000 x 750 preview
                        // of a 4000 x 3000 picture gives 750/3000 = 0.25, so a crop starting at x
                        // = 400 becomes 100.
                        float bitmapPreview = (float) ((0.0 + Math.min(previewBitmap.getHeight(), previewBitmap.getWidth())) / (0.0 + Math.min(picHeight, picWidth)));
                        LogUtil.debug(TAG, "Bitmap scaleFactor = " + bitmapPreview);

                        LogUtil.debug(TAG, "bitmap size:" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight());
                        msg = "topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight;
                        LogUtil.debug(TAG, msg);
                        msg = "picWidth=" + picWidth + "picHeight=" + picHeight + "previewBmp width = " + previewBitmap.getWidth() + "previewBmp width = " + previewBitmap.getHeight();
                        LogUtil.debug(TAG, msg);
                        msg = "Rotate pic " + rotation;
                        LogUtil.debug("MediaPin:", msg);
                        // Rotation is set before the upload. The branches below split on 0/180
                        // versus 90/270 and on landscape versus portrait bitmap, then on no crop,
                        // full-picture crop or partial crop.
                        renderer.setRotation(rotation);
                        LogUtil.debug("MediaPin:", "set pic rotation " + rotation);
                        if (rotation % 180 == 0) {
                            if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
                                // No crop: the whole bitmap is uploaded, or with smoothEdges a
                                // centered square. E.g. 1200 x 800 gives x offset (1200-800)/2 =
                                // 200 and an 800 x 800 region.
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {

                                    if (!FxConfig.smoothEdges) {
                                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, 0, previewBitmap.getHeight(), previewBitmap.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {

                                    // A crop that spans the whole picture is treated like no crop,
                                    // and the whole bitmap is uploaded.
                                    bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    // Any other crop is scaled from picture to bitmap pixels, and
                                    // the int casts truncate each value.
                                    bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftX + 0.0f) * bitmapPreview), (int) ((topLeftY + 0.0f) * bitmapPreview), (int) ((adjustWidth + 0.0f) * bitmapPreview), (int) ((adjustHeight + 0.0f) * bitmapPreview));

                                }
                            } else {
                                // Portrait bitmap at 0/180: the smoothEdges square is taken from
                                // the vertical middle, e.g. 800 x 1200 gives y offset 200 and 800
                                // x 800.
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {

                                    if (!FxConfig.smoothEdges) {
                                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, 0, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, previewBitmap.getWidth(), previewBitmap.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {

                                    bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftX + 0.0f) * bitmapPreview), (int) ((topLeftY + 0.0f) * bitmapPreview), (int) ((adjustWidth + 0.0f) * bitmapPreview), (int) ((adjustHeight + 0.0f) * bitmapPreview));

                                }
                            }
                        } else {
                            // At 90/270 the full-picture test compares the crop transposed,
                            // adjustHeight against picWidth and adjustWidth against picHeight.
                            if (previewBitmap.getWidth() > previewBitmap.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {

                                    if (!FxConfig.smoothEdges) {
                                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, 0, (previewBitmap.getWidth() - previewBitmap.getHeight()) / 2, previewBitmap.getHeight(), previewBitmap.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {

                                    bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftX + 0.0f) * bitmapPreview), (int) ((topLeftY + 0.0f) * bitmapPreview), (int) ((adjustWidth + 0.0f) * bitmapPreview), (int) ((adjustHeight + 0.0f) * bitmapPreview));

                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {

                                    if (!FxConfig.smoothEdges) {
                                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (previewBitmap.getHeight() - previewBitmap.getWidth()) / 2, 0, previewBitmap.getWidth(), previewBitmap.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {

                                    bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(previewBitmap, (int) ((topLeftX + 0.0f) * bitmapPreview), (int) ((topLeftY + 0.0f) * bitmapPreview), (int) ((adjustWidth + 0.0f) * bitmapPreview), (int) ((adjustHeight + 0.0f) * bitmapPreview));

                                }
                            }
                        }
                    }
                } else {
                    // Mutable ARGB_8888 copy that goes through the same crop decisions and is
                    // recycled right after its upload.
                    Bitmap tmpBitmap2 = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (useFullFrame()) {
                        bitmapUpdated = renderer.updateFromBitmap(previewBitmap, true);
                    } else {
                        // Same scale factor as for the original, taken from the copy, which has
                        // the original's dimensions.
                        float scalePreview = (float) ((0.0 + Math.min(tmpBitmap2.getHeight(), tmpBitmap2.getWidth())) / (0.0 + Math.min(picHeight, picWidth)));
                        LogUtil.debug(TAG, "Bitmap scaleFactor = " + scalePreview);
                        renderer.setRotation(rotation);
                        LogUtil.debug("MediaPin:", "set pic rotation " + rotation);
                        if (rotation % 180 == 0) {
                            if (tmpBitmap2.getWidth() > tmpBitmap2.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {

                                    if (!FxConfig.smoothEdges) {
                                        bitmapUpdated = renderer.updateFromBitmap(tmpBitmap2, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(tmpBitmap2, (tmpBitmap2.getWidth() - tmpBitmap2.getHeight()) / 2, 0, tmpBitmap2.getHeight(), tmpBitmap2.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {

                                    bitmapUpdated = renderer.updateFromBitmap(tmpBitmap2, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(tmpBitmap2, (int) ((topLeftX + 0.0f) * scalePreview), (int) ((topLeftY + 0.0f) * scalePreview), (int) ((adjustWidth + 0.0f) * scalePreview), (int) ((adjustHeight + 0.0f) * scalePreview));

                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {

                                    if (!FxConfig.smoothEdges) {
                                        bitmapUpdated = renderer.updateFromBitmap(tmpBitmap2, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(tmpBitmap2, (tmpBitmap2.getHeight() - tmpBitmap2.getWidth()) / 2, 0, tmpBitmap2.getWidth(), tmpBitmap2.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustWidth == picWidth && adjustHeight == picHeight) {

                                    bitmapUpdated = renderer.updateFromBitmap(tmpBitmap2, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(tmpBitmap2, (int) ((topLeftX + 0.0f) * scalePreview), (int) ((topLeftY + 0.0f) * scalePreview), (int) ((adjustWidth + 0.0f) * scalePreview), (int) ((adjustHeight + 0.0f) * scalePreview));

                                }
                            }
                        } else {
                            if (tmpBitmap2.getWidth() > tmpBitmap2.getHeight()) {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {

                                    if (!FxConfig.smoothEdges) {
                                        bitmapUpdated = renderer.updateFromBitmap(tmpBitmap2, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(tmpBitmap2, 0, (tmpBitmap2.getWidth() - tmpBitmap2.getHeight()) / 2, tmpBitmap2.getHeight(), tmpBitmap2.getHeight());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {

                                    bitmapUpdated = renderer.updateFromBitmap(tmpBitmap2, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(tmpBitmap2, (int) ((topLeftX + 0.0f) * scalePreview), (int) ((topLeftY + 0.0f) * scalePreview), (int) ((adjustWidth + 0.0f) * scalePreview), (int) ((adjustHeight + 0.0f) * scalePreview));
                                }
                            } else {
                                if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {

                                    if (!FxConfig.smoothEdges) {
                                        bitmapUpdated = renderer.updateFromBitmap(tmpBitmap2, true);
                                    } else {
                                        bitmapUpdated = renderer.updateFromSubBitmap(tmpBitmap2, 0, (tmpBitmap2.getHeight() - tmpBitmap2.getWidth()) / 2, tmpBitmap2.getWidth(), tmpBitmap2.getWidth());
                                    }
                                } else if (topLeftX == 0 && topLeftY == 0 && adjustHeight == picWidth && adjustWidth == picHeight) {

                                    bitmapUpdated = renderer.updateFromBitmap(tmpBitmap2, true);
                                } else {
                                    bitmapUpdated = renderer.updateFromSubBitmap(tmpBitmap2, (int) ((topLeftX + 0.0f) * scalePreview), (int) ((topLeftY + 0.0f) * scalePreview), (int) ((adjustWidth + 0.0f) * scalePreview), (int) ((adjustHeight + 0.0f) * scalePreview));
                                }
                            }
                        }
                    }
                    // Only the temporary copy is freed here; previewBitmap is handled after both
                    // branches.
                    if (!tmpBitmap2.isRecycled()) {
                        tmpBitmap2.recycle();
                    }
                }
                LogUtil.debug(TAG, "PrepareFromMode path:" + filePath);
                LogUtil.debug(TAG, "PrepareFromMode updateFromBitmap~");
                // Frees the blurred background bitmap built for software smooth playback, now that
                // it lives in thumbnailTexture.
                if (FxConfig.forceSoftware && FxConfig.smoothPlayback) {
                    if (!b.isRecycled()) {
                        b.recycle();
                        LogUtil.debug(TAG, "PrepareFromMode bkBitmap.isRecycled()~");
                    }
                }
                // After a successful upload the source bitmap is recycled and cleared, so later
                // frames skip decoding. A failed upload keeps previewBitmap for another attempt on
                // the next call.
                if (bitmapUpdated) {
                    if (!previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                        LogUtil.debug(TAG, "PrepareFromMode previewBitmap.isRecycled()~");
                    }
                    previewBitmap = null;
                }

                // Hint to reclaim the large bitmaps just recycled; Android does not guarantee a
                // collection.
                System.gc();
            }
            // At output time 0 the upload is treated as not done and the bitmap is dropped, so the
            // next call decodes and uploads the image again.
            if (mode == RenderMode.Output && time == 0) {
                bitmapUpdated = false;
                if (previewBitmap != null) {
                    if (!previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                        LogUtil.debug(TAG, "PrepareFromMode previewBitmap.isRecycled()~");
                    }
                }
                previewBitmap = null;
            }
        } else if (mediaType == MediaType.Video) {
            // Preview video plays through MediaPlayer into videoSurfaceTexture; frames reach the
            // renderer only after onFrameAvailable has fired.
            if (mode == RenderMode.Preview) {
                FxConfig.setFxLevel(FxConfig.qualityLevel);
                float duration = 0;
                // Length of the clip: the full duration when untrimmed (trimEndTime 0), otherwise
                // the trimmed span. E.g. a trim from 2 to 7 gives 5.
                if (mediaClip.trimEndTime == 0) {
                    duration = mediaClip.duration;
                } else {
                    duration = mediaClip.trimEndTime - mediaClip.trimStartTime;
                }
                String msg = "test===duration:" + duration + " renderTime:(" + time + "-" + lastRenderTime + ")=" + (time - lastRenderTime);
                LogUtil.debug(null, msg);
                // A jump in render time larger than the clip length counts as a new playback and
                // forces a reload even for the same file. E.g. duration 5, last time 10, now 16
                // gives 6 > 5.
                boolean isPlayOtherVideo = (time - lastRenderTime > duration);
                boolean isVideo = true;
                // When the next clip is an image, the reload and the wait for first frames are
                // skipped.
                if (nextMedia != null && nextMedia.mediaType == MediaType.Image) {
                    isVideo = false;
                }
                if (isVideo) {
                    // New file or restart: counters are reset, currentVideoFile is recorded so the
                    // reload is not repeated on the next frame, the player is rebuilt and the
                    // renderer reset.
                    if (filePath != currentVideoFile || isPlayOtherVideo) {
                        lastRenderTime = time;
                        //准备播放
                        isVideoFirstPlay = true;
                        hasVideoDataTimes = 0;
                        noVideoDataTimes = 0;
                        frameIndex = 0;
                        videoStartTime = TimeUtil.currentTimeMillis();
                        msg = "test===duration2 video source2:" + filePath + " currentVideoFile2:" + currentVideoFile;
                        LogUtil.debug(TAG, msg);
                        currentVideoFile = filePath;
                        loadForPreviewVideo();
                        renderer.reset();
                        // Blurred background from a video thumbnail, built the same way as for
                        // images; when no thumbnail can be made, the previous background stays.
                        if (FxConfig.forceSoftware && FxConfig.smoothPlayback) {
                            Bitmap videoThumbBitmap;
                            Bitmap bkBitmap = null;
                            if (0 == 0) {
                                videoThumbBitmap = ThumbnailUtils.createVideoThumbnail(currentVideoFile, 3);
                            } else {
                                videoThumbBitmap = null;
                            }
                            if (videoThumbBitmap != null) {
                                Bitmap tmpb = ImageSizeUtil.scaleBitmap(videoThumbBitmap, videoThumbBitmap.getWidth() / 20, true);
                                tmpb = ImageSizeUtil.adjust(tmpb, 0.8f, 1f, 0.5f, 0, true);
                                bkBitmap = FileUtil.blurBitmap(tmpb, EditorActivity.getBlurRadius(), true);
                                bitmapUpdated = thumbnailTexture.updateFromBitmap(bkBitmap, false);
                                renderer.setBackground(thumbnailTexture);
                                if (!bkBitmap.isRecycled()) {
                                    bkBitmap.recycle();
                                    LogUtil.debug(TAG, "PrepareFromMode bkBitmap.isRecycled()~");
                                }

                                if (!videoThumbBitmap.isRecycled()) {
                                    videoThumbBitmap.recycle();
                                    LogUtil.debug(TAG, "PrepareFromMode videoThumbBitmap.isRecycled()~");
                                }
                            }
                            System.gc();
                        }

                    }
                }

                frameIndex++;
                synchronized (frameLock) {
                    msg = "BlackScreen-MediaPin.PrepareFromMode isUpdated:" + frameUpdated + " isVideoFirstPlay:" + isVideoFirstPlay + " noVideoDataTimes:" + noVideoDataTimes + " hasVideoDataTimes:" + hasVideoDataTimes;
                    LogUtil.debug(TAG, msg);
                    // With no new frame, the method waits unless highFps is on and no seek is
                    // running. While first frames are awaited it returns false up to 100 times
                    // (counter 0 to 99), and on the 101st call resets, reloads the player and
                    // returns false once more. After frames have arrived, a missing frame falls
                    // through and returns true with the last image kept.
                    if (!frameUpdated && (!FxConfig.highFps || VideoPlayerView.isSeeking)) {
                        if (isVideo && (isVideoFirstPlay || hasVideoDataTimes == 0)) {
                            if (noVideoDataTimes++ < 100) {
                                return false;
                            }
                            noVideoDataTimes = 0;
                            hasVideoDataTimes = 0;
                            isVideoFirstPlay = false;
                            loadForPreviewVideo();
                            frameIndex = 0;
                            return false;
                        }
                    } else {
                        // A player dropped by an error or completion path is rebuilt before
                        // latching.
                        if (isVideo && null == player) {
                            noVideoDataTimes = 0;
                            hasVideoDataTimes = 0;
                            isVideoFirstPlay = false;
                            loadForPreviewVideo();
                            frameIndex = 0;
                        }

                        // updateTexImage latches the newest frame into videoTexture and has to run
                        // on the thread owning the GL context; the transform matrix belongs to
                        // that frame.
                        videoSurfaceTexture.updateTexImage();
                        videoSurfaceTexture.getTransformMatrix(textureMatrix);
                        // Decoded size is read once per load, because loadForPreviewVideo zeroes
                        // both fields.
                        if (null != player && (videoDecHeight == 0 || videoDecWidth == 0)) {
                            videoDecWidth = player.getVideoWidth();
                            videoDecHeight = player.getVideoHeight();
                        }

                        int showWidth = videoDecWidth;
                        int showHeight = videoDecHeight;

                        renderer.setAngle(0.0f);

                        if (useFullFrame()) {
                            renderer.captureFromVideo(videoTexture, textureMatrix, showWidth, showHeight);
                        } else {
                            // The effective rotation subtracts rotationOffset; at 90 or 270 width
                            // and height are swapped. E.g. a 1920 x 1080 video at 90 is handled as
                            // 1080 x 1920.
                            int tempRotation = rotation - rotationOffset;
                            renderer.setRotation(tempRotation);
                            LogUtil.debug(TAG, "rotation = " + rotation + " tmpRotation = " + tempRotation);
                            if (tempRotation % 180 == 0) {
                                showWidth = videoDecWidth;
                                showHeight = videoDecHeight;
                            } else {
                                int tmpWidth = showWidth;
                                showWidth = showHeight;
                                showHeight = tmpWidth;
                            }

                            LogUtil.debug(TAG, "video size:  " + showWidth + "x" + showHeight);
                            LogUtil.debug(TAG, "topleftXloc =" + topLeftX + "topleftYloc =" + topLeftY);
                            LogUtil.debug(TAG, "adjustWidth =" + adjustWidth + "adjustHeight =" + adjustHeight);
                            LogUtil.debug(TAG, "picWidth =" + picWidth + "picHeight =" + picHeight);
                            LogUtil.debug(TAG, "rotation =" + rotation);
                            if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                if (!FxConfig.smoothEdges) {
                                    renderer.captureFromVideo(videoTexture, textureMatrix, showWidth, showHeight);
                                } else {
                                    // smoothEdges takes a centered square: a 1080 x 1920 frame
                                    // gives y offset (1920-1080)/2 = 420 and a 1080 x 1080 region.
                                    if (showHeight >= showWidth) {
                                        renderer.captureFromSubVideo(videoTexture, textureMatrix, showWidth, showHeight, 0, (showHeight - showWidth) / 2, showWidth, showWidth);
                                    } else {
                                        renderer.captureFromSubVideo(videoTexture, textureMatrix, showWidth, showHeight, (showWidth - showHeight) / 2, 0, showHeight, showHeight);
                                    }
                                }
                            } else {
                                LogUtil.debug(TAG, "CaptureFromSubVideo begin");
                                // Unlike images, the crop is passed in video pixels without
                                // scaling.
                                renderer.captureFromSubVideo(videoTexture, textureMatrix, showWidth, showHeight, topLeftX, topLeftY, adjustWidth, adjustHeight);

                            }
                        }
                        // Consumed; the next latch waits for another onFrameAvailable.
                        frameUpdated = false;

                        //是否是视频的第一帧
                        hasVideoDataTimes++;
                        // Two delivered frames end the first-play phase and clear the wait
                        // counter.
                        if (hasVideoDataTimes > 1) {
                            isVideoFirstPlay = false;
                            noVideoDataTimes = 0;
                        }
                    }
                }
            } else if (mode == RenderMode.Output) {
                // Output mode decodes frames on demand through videoProvider into frameBuffer,
                // stepping at 25 output frames per second.
                frameCounter++;
                LogUtil.debug("JNIMsg", "frame_counter = " + frameCounter + " source:" + filePath + " currentVideoFile:" + currentVideoFile + " outputend:" + outputEnd);
                LogUtil.debug(TAG, "OutPut Mode, topleftXLoc=" + topLeftX + "topleftYLoc=" + topLeftY + "adjustWidth=" + adjustWidth + "adjustHeight=" + adjustHeight + "picWidth=" + picWidth + "picHeight=" + picHeight);

                // VideoCreator.frameCounter runs across all clips, unlike frameCounter which
                // restarts per clip; its value decides between recording only a start frame and
                // recording an end then a start.
                VideoCreator.frameCounter++;
                float duration = 0;
                if (mediaClip.trimEndTime == 0) {
                    duration = mediaClip.duration;
                } else {
                    duration = mediaClip.trimEndTime - mediaClip.trimStartTime;
                }
                boolean isPlayOtherVideo = (time - lastRenderTime > duration);
                // A new source is loaded when the path changed, when time jumped past the clip
                // length with no next clip, or when rendering was paused.
                if (filePath != currentVideoFile || ((isPlayOtherVideo && nextMedia == null)) ||
                        VideoPlayerView.renderPaused) {
                    // With muteAudio, the frame at time 0 is saved as a JPEG at quality 80, named
                    // after the video, in the video directory.
                    if (FxConfig.muteAudio) {
                        Bitmap b6 = BitmapUtil.getVideoFrame(filePath, 0L);
                        if (b6 != null) {
                            LogUtil.debug(null, "VideoTimeTest 0000 tmp != null");
                            FileUtil.saveBitmap(b6, FileManager.getVideoshowDir()
                                    + FileUtil.getFileNameNoExt(filePath) + "-thumbnail.jpg", 80);
                        } else {
                            LogUtil.debug(null, "VideoTimeTest 0000 tmp == null");
                        }
                    }
                    // A paused render of the same file means output was reset: the path is
                    // forgotten and rendering resumes.
                    if (VideoPlayerView.renderPaused && filePath == currentVideoFile) {
                        LogUtil.debug(TAG, "OutputIsReset, need clear currentVideoFile");
                        currentVideoFile = "";
                        VideoPlayerView.resumeRender();
                    }
                    lastRenderTime = time;
                    frameCounter = 1;
                    if (outputEnd)
                        outputEnd = false;
                    // A previous source is aborted and its decode timing zeroed before the new
                    // file loads.
                    if (currentVideoFile != "") {
                        videoProvider.AbortEncoding();
                        resetDecodeState();
                    }
                    // Both export path keys are removed while a video is being output.
                    saveExportPaths(null, null);
                    LogUtil.debug("JNIMsg", "ggg loadFromFile begin");
                    videoProvider.loadFromFile(filePath);
                    currentVideoFile = filePath;
                    LogUtil.debug("JNIMsg", "trimStartTime = " + mediaClip.trimStartTime + " second");
                    if (VideoCreator.frameCounter <= 1)
                        VideoCreator.recordStartFrame();
                    else {
                        VideoCreator.recordEndFrame();
                        VideoCreator.recordStartFrame();
                    }
                    if (FxConfig.forceSoftware && FxConfig.smoothPlayback) {
                        Bitmap videoThumbBitmap;
                        Bitmap bkBitmap = null;
                        if (0 == 0) {
                            videoThumbBitmap = ThumbnailUtils.createVideoThumbnail(currentVideoFile, 3);
                        } else {
                            videoThumbBitmap = null;
                        }
                        if (videoThumbBitmap != null) {
                            Bitmap tmpb = ImageSizeUtil.scaleBitmap(videoThumbBitmap, videoThumbBitmap.getWidth() / 20, true);
                            tmpb = ImageSizeUtil.adjust(tmpb, 0.8f, 1f, 0.5f, 0, true);
                            bkBitmap = FileUtil.blurBitmap(tmpb, EditorActivity.getBlurRadius(), true);
                            thumbnailTexture.updateFromBitmap(bkBitmap, false);
                            renderer.setBackground(thumbnailTexture);
                            if (!bkBitmap.isRecycled()) {
                                bkBitmap.recycle();
                                LogUtil.debug(TAG, "PrepareFromMode bkBitmap.isRecycled()~");
                            }

                            if (!videoThumbBitmap.isRecycled()) {
                                videoThumbBitmap.recycle();
                                LogUtil.debug(TAG, "PrepareFromMode videoThumbBitmap.isRecycled()~");
                            }
                        }
                    }
                    // Trim points are forwarded only when positive; 0 means untrimmed at that end.
                    if (mediaClip.trimStartTime > 0) {
                        LogUtil.debug("JNIMsg", "SetStartTime to " + mediaClip.trimStartTime + " second");
                        videoProvider.SetStartTime(mediaClip.trimStartTime);
                    }
                    if (mediaClip.trimEndTime > 0) {
                        videoProvider.SetEndTime(mediaClip.trimEndTime);
                    }

                    //更新视频的参数信息
                    videoWidth = videoProvider.getWidth();
                    // E.g. a width of 1366 becomes 1360 for RGB24 (multiple of 8) and 1364
                    // otherwise (multiple of 4).
                    if (DisplayInfo.videoDecFmtIsRGB24OrNot == 1) {
                        //RGB,宽度对齐到8的倍数
                        videoWidth = videoWidth / 8 * 8;
                    } else {
                        //半字对齐(可以被4整除)
                        videoWidth = videoWidth / 4 * 4;
                    }

                    videoHeight = videoProvider.getHeight();
                    // Frames larger than the buffer area are halved, and the crop rectangle with
                    // them so both stay in the same pixel space. E.g. 3840 x 2160 against a 1920 x
                    // 1080 area becomes 1920 x 1080.
                    if (videoWidth * videoHeight > bufferWidth * bufferHeight) {
                        videoWidth = videoWidth / 2;
                        videoHeight = videoHeight / 2;
                        adjustWidth = adjustWidth / 2;
                        adjustHeight = adjustHeight / 2;
                        topLeftX = topLeftX / 2;
                        topLeftY = topLeftY / 2;
                    }
                    // E.g. 30 fps gives about 0.0333 s per frame.
                    videoTimeStep = 1.0 / videoProvider.getFPS();
                    LogUtil.debug("JNIMsg", "videoTimeStep = " + videoTimeStep);
                    int videoRotation = videoProvider.getVideoRotation();

                    LogUtil.debug("JNIMsg", "outputend = " + outputEnd);

                    // Rotation from the file itself; the cropped path replaces it with rotation at
                    // upload time.
                    this.renderer.setRotation(videoRotation);

                    System.gc();
                }
                // Nothing is decoded once the clip has ended; a paused render is resumed first.
                if (!outputEnd) {
                    if (VideoPlayerView.renderPaused) {
                        VideoPlayerView.resumeRender();
                    }
                    // Output time is frameCounter * 0.04 s. E.g. frame 3 needs a source frame at
                    // or after 0.12 s; if decodeTimeStamp is already 0.16, nothing is decoded and
                    // the previous upload stays.
                    float outputTimeStamp = frameCounter * 0.04f;
                    //视频帧率设置为25fps,每帧的时间间隔为40ms.
                    float videoFrameInterval = 0.04f;
                    float nextVideoDecTimeStamp = (frameCounter + 1) * videoFrameInterval;
                    LogUtil.debug("JNIMsg", "OutputTimeStamp = " + outputTimeStamp + " second");
                    boolean isFrameReaded = false;
                    if (decodeTimeStamp < outputTimeStamp) {
                        do {
                            LogUtil.debug(null, "VideoTimeTest 1111 videoDecTimeStamp:" + decodeTimeStamp + " OutputTimeStamp:" + outputTimeStamp);
                            int[] frameData;
                            // nextFrame returns a pair: status, then timestamp in ms. A timestamp
                            // of 0 repeats the call; status 1 means frameBuffer holds a frame, any
                            // other status ends the clip.
                            do {
                                frameData = videoProvider.nextFrame(frameBuffer, DisplayInfo.videoDecFmtIsRGB24OrNot);
                                LogUtil.debug(null, "VideoTimeTest 2222");
                            } while (frameData[1] == 0);

                            if (frameData[1] == -1) {
                                LogUtil.error(TAG, "decode video file error, just skip !");
                            }
                            lastDecodeTimeStamp = decodeTimeStamp;
                            if (frameData[0] == 1) {
                                // Milliseconds to seconds, e.g. 1240 becomes 1.24.
                                decodeTimeStamp = (float) ((frameData[1] + 0.0f) / 1000.0);
                                LogUtil.debug("JNIMsg", "videoDecTimeStamp = " + decodeTimeStamp + "second");
                                // Frames before the output time are decoded and dropped; only the
                                // first at or past it is uploaded, which ends the loop.
                                if (!isFrameReaded && decodeTimeStamp >= outputTimeStamp) {
                                    if (useFullFrame()) {
                                        renderer.updateFromBuffer(videoWidth, videoHeight, frameBuffer);
                                    } else {
                                        renderer.setRotation(rotation);
                                        LogUtil.debug(TAG, "video size:" + videoWidth + "x" + videoHeight);
                                        if (rotation % 180 == 0) {
                                            if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                                if (!FxConfig.smoothEdges) {
                                                    renderer.updateFromBuffer(videoWidth, videoHeight, frameBuffer);
                                                } else {
                                                    // smoothEdges centered square from the buffer: 720 x
                                                    // 1280 gives y offset (1280-720)/2 = 280 and a 720 x
                                                    // 720 region.
                                                    if (videoHeight >= videoWidth) {
                                                        renderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, 0, (videoHeight - videoWidth) / 2, videoWidth, videoWidth);
                                                    } else {
                                                        renderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, (videoWidth - videoHeight) / 2, 0, videoHeight, videoHeight);
                                                    }
                                                }
                                            } else {
                                                LogUtil.debug(TAG, "updateFromSubBuffer 0 or 180 degree");
                                                renderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, topLeftX, topLeftY, adjustWidth, adjustHeight);
                                            }
                                        } else {
                                            if (topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0) {
                                                if (!FxConfig.smoothEdges) {
                                                    renderer.updateFromBuffer(videoWidth, videoHeight, frameBuffer);
                                                } else {
                                                    if (videoHeight >= videoWidth) {
                                                        renderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, 0, (videoHeight - videoWidth) / 2, videoWidth, videoWidth);
                                                    } else {
                                                        renderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, 0, (videoWidth - videoHeight) / 2, videoHeight, videoHeight);
                                                    }
                                                }
                                            } else {
                                                LogUtil.debug(TAG, "updateFromSubBuffer 90 or 270 degree ");
                                                renderer.updateFromSubBuffer(frameBuffer, videoWidth, videoHeight, topLeftX, topLeftY, adjustWidth, adjustHeight);
                                            }
                                        }
                                    }
                                    isFrameReaded = true;
                                }
                            } else {
                                // End of stream: decoding stops for this clip and the timestamps
                                // are zeroed.
                                outputEnd = true;
                                resetDecodeState();
                                LogUtil.debug("JNIMsg", "outputend is set to be true!");
                                LogUtil.debug("JNIMsg", "meet output end videoDecTimeStamp = " + decodeTimeStamp);
                            }
                        } while (!isFrameReaded && !outputEnd);
                    }
                }
            }
        } else if (mediaType == MediaType.Camera && mode == RenderMode.Preview) {
            // Until CameraActivity reports its surface ready, every call recreates the camera
            // texture and SurfaceTexture; the fx level depends on the device model.
            if (!CameraActivity.surfaceReady) {
                String deviceModel = DeviceUtil.getModel();
                if (deviceModel.equalsIgnoreCase("GT-N7100")) {
                    FxConfig.setFxLevel(FxConfig.qualityLevel);
                } else {
                    FxConfig.setFxLevel(1);
                }
                this.initCameraTexture();
            }
            synchronized (frameLock) {
                // Latch and draw only when the camera delivered a new frame; the flag is cleared
                // either way.
                if (frameUpdated) {
                    this.cameraSurfaceTexture.updateTexImage();
                    this.cameraSurfaceTexture.getTransformMatrix(textureMatrix);
                    int width = CameraActivity.previewSize.getWidth();
                    int height = CameraActivity.previewSize.getHeight();
                    this.renderer.captureFromVideo(this.cameraTexture, textureMatrix, width, height);
                }
                frameUpdated = false;
            }
        }
        // Every path that did not return early ends here with true, including image uploads that
        // did not succeed.
        return true;
    }

    /**
     * 调试模式下且未裁剪时，直接使用整帧
     */
    private boolean useFullFrame() {
        // Full frame is used only with debug info on and no crop set.
        return (FxConfig.showDebugInfo && topLeftX == 0 && topLeftY == 0 && adjustWidth == 0 && adjustHeight == 0);
    }

    /**
     * Builds the program that samples an external OES texture onto a 2 x 2 quad, plus a
     * linear-filtered external texture; it calls GLES20, so it must run with a current GL context.
     */
    void initVideoShader() {
        String vs = "";
        vs += "uniform mat4 video_matrix; void main(){\n";
        vs += "vec4 pos=vec4(hlv_position.xyz,1);\n";                //since we use 3D Quad for video rendering , we must disable z axis for position
        vs += "pos.z*=0.001;\n";
        vs += "float uvx=hlv_texcoord.x;\n";
        vs += "float uvy=hlv_texcoord.y;\n";
        vs += "gl_Position=pos;\n";
        vs += "vec4 uv=vec4(uvx,uvy,0,1);\n";
        vs += "uv.y=1.0-uv.y;\n"; // swap the y
        // Texture coordinates go through video_matrix after the flip.
        vs += "uv=video_matrix*uv;";
        vs += "hlf_texcoord=uv.xy;\n";
        vs += "}\n";

        videoProgram = new ShaderProgram(vs, "");

        String fs = "";
        fs += "#version 100\n";
        // SurfaceTexture output can only be sampled through this extension and samplerExternalOES,
        // not through sampler2D.
        fs += "#extension GL_OES_EGL_image_external : require\n";
        fs += "precision mediump float;\n";
        fs += "varying vec2 hlf_texcoord;\n";
        fs += "uniform samplerExternalOES sTexture1;\n";
        fs += "uniform mat4 texture_matrix;\n";
        fs += "void main() {\n";
        fs += "\tvec4 uv=vec4(hlf_texcoord.xy,0,0);\n";
        fs += "  gl_FragColor = texture2D(sTexture1, uv.xy);\n";
        fs += "}\n";
        videoProgram.setFragmentShader(fs);
        videoQuad = new Quad(2.0f, 2.0f);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int id = textures[0];
        videoTexture = new Texture(id);
        // External textures bind to GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D and support
        // only linear or nearest filtering, without mipmaps.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        isReady = true;
        isInitialized = true;
    }

    /**
     * 加载视频预览
     *
     * @function LoadForPreviewVideo
     */
    public void loadForPreviewVideo() {
        // Rebuilds the preview player for filePath under playerLock: releases the old one, makes a
        // new external texture and SurfaceTexture, wires them to the player and prepares
        // synchronously.
        synchronized (playerLock) {
            try {
                LogUtil.debug(TAG, "BlackScreen-MediaPin.LoadForPreviewVideo entry player1:" + player);
                // Zeroed so the preview path reads the new size from the player.
                videoDecWidth = videoDecHeight = 0;
                if (player != null) {
                    try {
                        player.stop();
                        player.release();
                        isVideoPrepared = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    player = null;
                    LogUtil.debug(TAG, "SET_PLAYER_NULL LoadForPreviewVideo---1");
                }
                player = new MediaPlayer();
                hasVideoDataTimes = 0;
                LogUtil.debug(TAG, "BlackScreen-MediaPin.LoadForPreviewVideo entry player2:" + player);
                // Each load generates its own texture id and SurfaceTexture, replacing the static
                // ones; the old SurfaceTexture is released.
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                int id = textures[0];
                videoTexture = new Texture(id);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                if (videoSurfaceTexture != null) {
                    videoSurfaceTexture.release();
                }
                videoSurfaceTexture = new SurfaceTexture(id);
                Surface surface = new Surface(videoSurfaceTexture);
                player.setSurface(surface);
                surface.release();
                player.setDataSource(filePath);
                player.setOnPreparedListener(this);

                player.setOnCompletionListener(this);
                player.setOnSeekCompleteListener(this);
                player.setOnInfoListener(this);
                player.setOnErrorListener(this);


                // Frame notifications go to onFrameAvailable, which raises frameUpdated.
                videoSurfaceTexture.setOnFrameAvailableListener(this);
                isVideoPrepared = false;
                // Blocks until the player is prepared or throws.
                player.prepare();
                LogUtil.debug(TAG, "MediaPin.LoadForPreviewVideo onVideoPrepared");
            } catch (Exception e) {
                // Any failure tears the player down and leaves it null; the preview path reloads
                // it when it next latches.
                LogUtil.error(TAG, "MediaPin.LoadForPreviewVideo player start failed.");
                e.printStackTrace();
                if (player != null) {
                    try {
                        player.stop();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    player.release();
                    isVideoPrepared = false;
                    player = null;
                    LogUtil.debug(TAG, "SET_PLAYER_NULL LoadForPreviewVideo---2");
                }
            }
        }
    }

    /**
     * Same program, quad and texture setup as initVideoShader, stored in the camera statics.
     */
    void initCameraShader() {
        String vs = "";
        vs += "uniform mat4 video_matrix; void main(){\n";
        vs += "vec4 pos=vec4(hlv_position.xyz,1);\n";                //since we use 3D Quad for video rendering , we must disable z axis for position
        vs += "pos.z*=0.001;\n";
        vs += "float uvx=hlv_texcoord.x;\n";
        vs += "float uvy=hlv_texcoord.y;\n";
        vs += "gl_Position=pos;\n";
        vs += "vec4 uv=vec4(uvx,uvy,0,1);\n";
        vs += "uv.y=1.0-uv.y;\n"; // swap the y
        vs += "uv=video_matrix*uv;";
        vs += "hlf_texcoord=uv.xy;\n";
        vs += "}\n";

        cameraProgram = new ShaderProgram(vs, "");

        String fs = "";
        fs += "#version 100\n";
        fs += "#extension GL_OES_EGL_image_external : require\n";
        fs += "precision mediump float;\n";
        fs += "varying vec2 hlf_texcoord;\n";
        fs += "uniform samplerExternalOES sTexture1;\n";
        fs += "uniform mat4 texture_matrix;\n";
        fs += "void main() {\n";
        fs += " vec4 uv=vec4(hlf_texcoord.xy,0,0);\n";
        fs += "  gl_FragColor = texture2D(sTexture1, uv.xy);\n";
        fs += "}\n";
        cameraProgram.setFragmentShader(fs);
        cameraQuad = new Quad(2.0f, 2.0f);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int id = textures[0];
        cameraTexture = new Texture(id);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        isReady = true;
        isInitialized = true;
    }

    /**
     * Creates a fresh external texture and SurfaceTexture, releasing the old SurfaceTexture, and
     * hands the new one to CameraActivity; exceptions are printed and ignored.
     */
    public void initCameraTexture() {
        try {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            int id = textures[0];
            cameraTexture = new Texture(id);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            if (cameraSurfaceTexture != null) {
                cameraSurfaceTexture.release();
            }
            cameraSurfaceTexture = new SurfaceTexture(id);
            cameraSurfaceTexture.setOnFrameAvailableListener(this);
            CameraActivity.setSharedTexture(cameraSurfaceTexture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {inSampleSize, target width, target height} for decoding an image. The bounding box
     * is the smaller of the screen and the preview size (1920 x 1080 on full-HD devices), in
     * landscape order, and the result is swapped back for portrait sources.
     */
    public static int[] computeScaledSize(int srcWidth, int srcHeight) {
        int width;
        int height;
        // Work in landscape: width holds the longer side.
        if (srcWidth > srcHeight) {
            width = srcWidth;
            height = srcHeight;
        } else {
            width = srcHeight;
            height = srcWidth;
        }
        int maxWidth = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
        int maxHeight = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
        int scale[] = {1, 1, 1};

        int bWidth = Math.max(FxConfig.previewHeight, FxConfig.previewWidth);
        int bHeight = Math.min(FxConfig.previewHeight, FxConfig.previewWidth);

        if (VideoEditorApplication.isFullHdDevice()) {
            bWidth = 1920;
            bHeight = 1080;
        }
        maxWidth = Math.min(bWidth, maxWidth);
        maxHeight = Math.min(bHeight, maxHeight);

        int scaleWidth = 1;
        int scaleHeight = 1;
        // A zero box side leaves that factor at 1.
        if (maxWidth > 0) {
            // Ratio rounded to nearest, at least 1: with a 1920 x 1080 box, 4000/1920 = 2.08 gives
            // 2.
            scaleWidth = (int) (width * 1.0f / maxWidth + 0.5f);
            scaleWidth = (scaleWidth == 0 ? 1 : scaleWidth);
        }
        if (maxHeight > 0) {
            // 3000/1080 = 2.78 rounds to 3.
            scaleHeight = (int) (height * 1.0f / maxHeight + 0.5f);
            scaleHeight = (scaleHeight == 0 ? 1 : scaleHeight);
        }
        // The larger factor wins, then the target is fitted. For 4000 x 3000 in 1920 x 1080: scale
        // 3, 4000/3 = 1333 is under 1920 and 3000/3 = 1000 under 1080, so the third branch gives
        // 1333 x 999 (1333*3000/4000 = 999.75 truncated).
        scale[0] = Math.max(scaleHeight, scaleWidth);
        if (maxWidth <= (width / scale[0])) {
            scale[1] = maxWidth;
            scale[2] = (scale[1] * height / width);
        } else if (maxHeight <= (height / scale[0])) {
            scale[2] = maxHeight;
            scale[1] = (scale[2] * width / height);
        } else if (maxWidth > (width / scale[0])) {
            scale[1] = width / scale[0];
            scale[2] = (scale[1] * height / width);
        }
        // Portrait sources get width and height swapped back; e.g. 3000 x 4000 returns {3, 999,
        // 1333}.
        if (srcWidth < srcHeight) {
            int tempe = scale[1];
            scale[1] = scale[2];
            scale[2] = tempe;
        }
        return scale;
    }

    /**
     * Writes both keys to the app-private "export" preferences file; commit writes synchronously.
     */
    void saveExportPaths(String imagePath, String videoPath) {
        // The preferences are private to the app. Passing
        // null values removes the keys.
        SharedPreferences settings = VideoEditorApplication.getInstance().getSharedPreferences("export", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("export_pre_image_path", imagePath);
        editor.putString("export_jni_image_path", videoPath);
        editor.commit();
    }

    /**
     * 加载图片预览
     *
     * @function LoadForPreviewImage
     */
    public void loadForPreviewImage() {
        // Decodes filePath into previewBitmap at most once: reads size and orientation, picks
        // sample size and target size from computeScaledSize, decodes, and rescales when the width
        // differs.
        LogUtil.debug(TAG, "LoadForPreviewImage entry");
        LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage begin");
        if (previewBitmap == null) {

            TimeUtil.markStartTime();
            int w1 = 0;
            int h1 = 0;
            try {
                int[] whAndOR = ImageSizeUtil.getSizeAndOrientation(filePath);
                int orientation = whAndOR[2];
                LogUtil.debug(TAG, "rotation:" + orientation + " * " + filePath);
                w1 = whAndOR[0];
                h1 = whAndOR[1];

                // The file's orientation is used unless the rotation was fixed through
                // setRotation; a read failure falls back to 0.
                if (!rotationFixed) {
                    rotateDegree = orientation;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!rotationFixed) {
                    rotateDegree = 0;
                }

            }
            LogUtil.debug(TAG, "mRotateDegree=" + rotateDegree);
            LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage begin-decode bitmap");
            if (previewBitmap == null) {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = false;
                    int scale[] = computeScaledSize(w1, h1);
                    // inSampleSize downsamples while decoding, and BitmapFactory may round it down
                    // to a power of two. E.g. 3 can decode 4000 x 3000 at 2000 x 1500, which the
                    // resize below brings to 1333 x 999.
                    opt.inSampleSize = scale[0];
                    LogUtil.debug(TAG, "opt.inSampleSize=" + opt.inSampleSize);
                    LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage w1:" + w1 + " h1:" + h1 + " rot:" + rotateDegree + " inSampleSize:" + opt.inSampleSize);
                    previewBitmap = BitmapFactory.decodeFile(filePath, opt);
                    LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage w2:" + previewBitmap.getWidth() + " h2:" + previewBitmap.getHeight());
                    LogUtil.debug(TAG, "decode time=" + TimeUtil.getElapsedSinceStart());
                    if (previewBitmap != null) {
                        // Only the width is compared; a match keeps the decoded bitmap unchanged.
                        if (previewBitmap.getWidth() != scale[1]) {
                            Bitmap temp = Bitmap.createScaledBitmap(previewBitmap, scale[1], scale[2], true);
                            if (!previewBitmap.isRecycled()) {
                                previewBitmap.recycle();
                            }
                            previewBitmap = temp;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Set even when decoding fails; prepareFromMode retries on its next call because
            // previewBitmap is still null.
            isReady = true;
            if (!rotationFixed) applyRotation();
        }
        LogUtil.debug("TimeTag", "MediaPin.LoadForPreviewImage end");
    }

    @Override
    public void load() {
        // GL setup by media type: video and camera build their programs here, images decode later
        // in prepareFromMode, other types are only marked ready.
        if (mediaType != MediaType.Image) {
            if (mediaType == MediaType.Video) {
                this.initVideoShader();
            } else if (mediaType == MediaType.Camera) this.initCameraShader();
            else isReady = true;
        }
    }

    @Override
    public boolean isLoaded() {
        return isReady;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Shared by the video and camera SurfaceTextures; the flag is set under frameLock because
        // the callback can arrive on another thread.
        synchronized (frameLock) {
            frameUpdated = true;
        }
    }

    /**
     * 是否正在播放视频
     */
    public boolean isVideoPlaying() {
        // An IllegalStateException drops the player and reloads the current filePath, and false is
        // returned.
        boolean result = false;
        if (player != null) {
            try {
                result = player.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                player = null;
                LogUtil.debug(TAG, "SET_PLAYER_NULL isVideoPlaying");
                LogUtil.debug(TAG, "BlackScreen-MediaPin.isVideoPlaying entry player3:" + player);
                //重新加载当前视频
                this.loadForPreviewVideo();

            }
        }
        return result;
    }

    public void setVideoVolume(float videoVolume, boolean isNeedResetVideoVolume) {
        LogUtil.debug(TAG, "setVideoVolume videoVolume:" + videoVolume + " refresh:" + isNeedResetVideoVolume);
        // Values outside 0..1 are ignored; with the refresh flag false only the stored value
        // changes.
        if (videoVolume >= 0.0f && videoVolume <= 1.0f) {
            this.videoVolume = videoVolume;
            if (isNeedResetVideoVolume) {
                if (player != null) {
                    try {
                        LogUtil.debug(TAG, "player.setVolume-111 videoVolume:" + videoVolume);
                        player.setVolume(videoVolume, videoVolume);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    public void setVideoMultiVolume(int videoVolume, boolean isNeedResetVideoVolume) {
        // Percent to fraction: 50 becomes 0.5. Repeating the stored volume re-applies it only on
        // the 1st, 6th, 11th... repeat (counter % 5 == 1); a new volume always applies and resets
        // the counter.
        float volume = videoVolume * 1.0f / 100.0f;
        LogUtil.debug(TAG, "muteErrDebug videoVolume:" + videoVolume + " isNeedResetVideoVolume:" + isNeedResetVideoVolume);
        boolean needRefresh = false;
        if (this.videoVolume == volume) {
            volumeCounter++;
            if (volumeCounter % 5 == 1) {
                needRefresh = true;
            }
        } else {
            needRefresh = true;
        }
        LogUtil.debug(TAG, "muteErrDebug setVideoMultiVolume voluem:" + volume + " this.videoVolume:" + this.videoVolume + " needRefresh:" + needRefresh + " isVideoMute:" + isVideoMute + " muteExt:" + muteExt);
        // While muted, nothing is applied and the stored volume stays as it was.
        if (!isVideoMute && !muteExt) {
            if (isNeedResetVideoVolume || needRefresh) {
                if (this.videoVolume != volume) {
                    volumeCounter = 0;
                }
                setVideoVolume(volume, true);
            }
        }
    }

    /**
     * The external mute is recorded only when a player exists; while muteExt is true, setVideoMute
     * always mutes.
     */
    public void setVideoMuteExt(boolean flag, boolean refresh) {
        LogUtil.debug("setVideoVol", "MediaPin.setVideoMuteExt entry player:" + player + " mute:" + flag + " force:" + refresh);
        if (player != null) {
            muteExt = flag;
            setVideoMute(flag, refresh);
        }
    }

    public boolean isVideoMute() {
        return isVideoMute;
    }

    public void setVideoMute(boolean flag, boolean refresh) {
        LogUtil.debug("setVideoVol", "MediaPin.setVideoMute entry player:" + player);
        if (player != null) {
            LogUtil.debug("setVideoVol", "MediaPin.setVideoMute force:" + refresh + " muteExt:" + muteExt + " mute:" + flag + " isVideoMute:" + isVideoMute);
            if (muteExt) {
                flag = muteExt;
            }
            // Applies when forced, or when currently unmuted and the request is to mute; an
            // unforced unmute while muted changes nothing. E.g. isVideoMute true, flag false,
            // refresh false: no change.
            if (refresh || (!isVideoMute && isVideoMute != flag)) {
                isVideoMute = flag;
                try {
                    if (flag) {
                        LogUtil.debug(TAG, "player.setVolume-333-1 videoVolume:0");
                        player.setVolume(0.0f, 0.0f);
                    } else {
                        LogUtil.debug(TAG, "player.setVolume-333-2 videoVolume:" + videoVolume);
                        player.setVolume(videoVolume, videoVolume);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @function isVideoMuteStatic
     */
    public static boolean isVideoMuteStatic() {
        // Both static wrappers act on the singleton, creating it when needed.
        return MediaPin.getInstance().isVideoMute();
    }

    public static void setVideoMuteStatic(boolean value) {
        MediaPin.getInstance().muteVideo(value);
    }

    /**
     * 静音视频
     *
     * @param flag true为启用静音，false为停用静音
     * @function muteVideo
     */
    public void muteVideo(boolean flag) {
        // Changes only the player volume; isVideoMute and muteExt are untouched, so a later
        // setVideoMute can override it.
        if (player != null) {
            try {
                if (flag) {
                    LogUtil.debug(TAG, "player.setVolume-222-1 videoVolume:0");
                    player.setVolume(0.0f, 0.0f);
                } else {
                    LogUtil.debug(TAG, "player.setVolume-222-2 videoVolume:" + videoVolume);
                    player.setVolume(videoVolume, videoVolume);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static void pauseVideoStatic() {
        LogUtil.debug(TAG, "BlackScreen-MediaPin.pauseVideoStatic entry ");
        MediaPin.getInstance().pauseVideo();
    }

    public void pauseVideo() {
        LogUtil.debug(TAG, "BlackScreen-MediaPin.pauseVideo entry player:" + player);
        if (player != null) {
            try {

                // When pause throws, the reference is cleared, so later calls see no player.
                player.pause();

            } catch (Exception e) {
                LogUtil.debug(TAG, "BlackScreen-MediaPin.pauseVideo entry player2:" + player);
                player = null;
                LogUtil.debug(TAG, "SET_PLAYER_NULL pauseVideo");
                e.printStackTrace();
            }
        }
    }

    public static int getVideoPosition() {
        int pos = 0;
        if (player != null) {
            try {
                // Milliseconds; 0 when there is no player or the query fails.
                pos = player.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pos;
    }

    public static void playVideoStaticForce() {
        LogUtil.debug(TAG, "BlackScreen-MediaPin.playVideoStaticForce entry ");
        MediaPin.getInstance().playVideoForce();
    }

    /**
     * Starts playback when not already playing and clears the prepare-to-play flag; with no player
     * only the flag is cleared.
     */
    public void playVideoForce() {

        LogUtil.debug(null, "TEST_DEBUG playVideoForce entry~ ");
        synchronized (playerLock) {
            LogUtil.debug(null, "TEST_DEBUG playVideoForce player:" + player);
            if (player == null) {
                setPreparePlay(false);
            } else {
                try {
                    if (!player.isPlaying()) {
                        LogUtil.debug(null, "TEST_DEBUG playVideoForce player.start()");
                        player.start();
                    }
                    setPreparePlay(false);
                    isVideoPrepared = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置视频是否准备播放
     *
     * @param isPreparePlay2
     */
    public static void setPreparePlay(boolean isPreparePlay2) {
        isPreparePlay = isPreparePlay2;
    }

    /**
     * Does not start the player: it raises isPreparePlay and calls
     * VideoPlayerView.onVideoPrepared(true); the flag blocks repeat requests until playVideoForce
     * clears it.
     */
    public void playVideo() {
        synchronized (playerLock) {
            LogUtil.debug(TAG, "BlackScreen-MediaPin.playVideo entry player1:" + player);
            if (player != null) {
                try {
                    boolean isPlaying = player.isPlaying();
                    LogUtil.debug(TAG, "BlackScreen-MediaPin.playVideo entry player2:" + player + " isPreparePlay:" + isPreparePlay + " isPlaying:" + isPlaying);
                    if (!isPreparePlay && !isPlaying) {
                        setPreparePlay(true);
                        isVideoPrepared = true;
                        VideoPlayerView.onVideoPrepared(true);
                    }

                } catch (Exception e) {
                    LogUtil.debug(TAG, "BlackScreen-MediaPin.playVideo entry player3:" + player);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 视频调到指定帧位置
     *
     * @param msec 毫秒
     * @function seekVideo
     */
    private void seekVideoInternal(int msec) {
        if (player != null) {
            // Seeks only after preparation and for positions above 0, so a seek to 0 is ignored;
            // moves within 50 ms are skipped. E.g. at 1000 ms a request for 1040 is ignored, 1060
            // seeks.
            if (isVideoPrepared && msec > 0) {
                try {

                    LogUtil.debug(TAG, "prepared: MediaPin.seekVideo2 player2:" + player + " seekTime:" + msec);
                    //与当前播放位置相差超过50ms时才调用seekTo
                    int playerTime = player.getCurrentPosition();
                    if (Math.abs(msec - playerTime) > 50) {
                        player.seekTo(msec);
                    }
                } catch (Exception e) {
                    LogUtil.debug(TAG, "MediaPin.seekVideo2 player3:" + player);
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * @param msec 毫秒
     * @function seekVideoStatic
     */
    public static void seekVideoStatic(int msec) {
        LogUtil.debug(TAG, "seekVideo MediaPin.seekVideoStatic(int) entry player:" + player);
        MediaPin.getInstance().seekVideoInternal(msec);
    }

    /**
     * 停止视频播放
     *
     * @function stopVideo
     */
    private void stopVideo() {
        // Stops and releases under playerLock; on failure the reference is still cleared.
        synchronized (playerLock) {
            LogUtil.debug(TAG, "BlackScreen-MediaPin.stopVideo entry player1:" + player);
            if (player != null) {
                LogUtil.debug(TAG, "BlackScreen-MediaPin.stopVideo entry player2:" + player);
                try {
                    player.stop();
                    player.release();
                    isVideoPrepared = false;
                    player = null;
                    LogUtil.debug(TAG, "SET_PLAYER_NULL stopVideo---1");
                } catch (Exception e) {
                    LogUtil.debug(TAG, "BlackScreen-MediaPin.stopVideo entry player2:" + player);
                    e.printStackTrace();
                    player = null;
                    LogUtil.debug(TAG, "SET_PLAYER_NULL stopVideo---2");
                }
            }
        }
    }

    /**
     * @function stopVideoStatic
     */
    public static void stopVideoStatic() {
        LogUtil.debug(TAG, "BlackScreen-MediaPin.stopVideoStatic entry player1:" + player);
        MediaPin.getInstance().stopVideo();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.debug(TAG, "seekVideo BlackScreen-MediaPin.onPrepared isVideoOnPrepared:" + isVideoPrepared + " entry player1:" + player);
        LogUtil.debug(null, "TEST_DEBUG onPrepared isVideoOnPrepared:" + isVideoPrepared);
        try {
            // Only the first prepare per load is handled: the player is forced to mute and
            // VideoPlayerView is notified with false, where playVideo passes true.
            if (!isVideoPrepared) {
                isVideoPrepared = true;
                LogUtil.debug(null, "TEST_DEBUG onPrepared player:" + player);
                if (null != player && !player.isPlaying()) {
                    LogUtil.debug(null, "TEST_DEBUG onPrepared 111");
                    LogUtil.debug(TAG, "seekVideo BlackScreen-MediaPin.onPrepared entry player2:" + player);
                    setVideoMute(true, true);
                    VideoPlayerView.onVideoPrepared(false);
                } else {
                    LogUtil.debug(null, "TEST_DEBUG onPrepared 222");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        String info = null;
        // Names the info code for the log only; returning false reports it as not handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                info = "MEDIA_INFO_BAD_INTERLEAVING";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                info = "MEDIA_INFO_BUFFERING_END";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                info = "MEDIA_INFO_BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                info = "MEDIA_INFO_METADATA_UPDATE";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                info = "MEDIA_INFO_NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                info = "MEDIA_INFO_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                info = "MEDIA_INFO_VIDEO_RENDERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                info = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                info = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                info = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
                break;
        }
        LogUtil.debug(TAG, "MediaPin.onInfo entry player:" + player + " mp:" + mp + " info:" + info);

        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String error = null;
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                error = "MEDIA_ERROR_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                error = "MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                error = "MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error = "MEDIA_ERROR_SERVER_DIED";
                // After the server-died error the player is reset, returning it to the idle state.
                mp.reset();
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                error = "MEDIA_ERROR_TIMED_OUT";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                error = "MEDIA_ERROR_UNSUPPORTED";
                break;
        }
        LogUtil.debug(TAG, "MediaPin.onError entry player:" + player + " mp:" + mp + " err:" + error);
        isVideoPrepared = false;
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.debug(TAG, "BlackScreen-MediaPin.onCompletion entry player:" + player + " mp:" + mp);
        // End of playback releases the player and leaves it null, which the preview path checks
        // for and reloads.
        isVideoPrepared = false;
        stopVideo();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Seek completion is passed on to VideoPlayerView.
        VideoPlayerView.onVideoSeekComplete(mp);
    }

    public void clearScreen() {
        // Clear color depends on retryCount: white for 1, black for 2 or 3; any other value keeps
        // the current GL clear color.
        if (FxConfig.retryCount == 1) {
            GLES20.glClearColor(1f, 1f, 1f, 1f);
        } else if (FxConfig.retryCount == 2) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        } else if (FxConfig.retryCount == 3) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
