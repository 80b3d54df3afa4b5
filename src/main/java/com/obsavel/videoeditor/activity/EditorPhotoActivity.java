/*
 * Lets the user frame one clip of a MediaDatabase in a square preview and returns the database to
 * EditorMomentsActivity with result code 1115. onCreate reads the serialized database and clip
 * position from the intent. initViews builds the ZoomImageView and grid overlay, plus a GL player
 * when the clip is a video, and the first window focus change loads the preview bitmap. For video
 * clips, play pushes the zoom state into a deep copy, builds a one-clip square database and drives
 * a VideoPlayerView through MessageHandler, which ignores messages until both the player and the
 * MediaDataController exist. Next writes the zoom state into the original clip before returning;
 * back, the name label and the back key return without doing so.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.ClipListCopier;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.view.GridOverlayView;
import com.obsavel.videoeditor.view.ZoomImageView;
import hl.productor.player.VideoPlayerView;

import hl.productor.fxlib.MediaType;

import java.util.ArrayList;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

public class EditorPhotoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = EditorPhotoActivity.class.getSimpleName().toString();
    private GridOverlayView overlayView;
    private ZoomImageView zoomView;
    private Bitmap previewBitmap;
    private String mediaPath;
    private int clipPosition;
    private Context context;
    private MediaDatabase mediaDatabase = null;
    private Button backButton;
    private Button nextButton;
    private Button deleteButton;
    private Button rotateButton;
    private MediaClip currentClip;
    /**
     * Side of the square preview in pixels, set to screenWidth in initViews; it bounds bitmap
     * loading and sizes the GL views.
     */
    private int momentWidth;
    private int momentHeight;
    private FrameLayout momentContainer;
    //forGL
    private FrameLayout previewContainer;
    private RelativeLayout glViewContainer;
    private FrameLayout editorContainer;
    /**
     * Replaced by a fresh player on the first play in changeGlViewSizeDynamic, and set to null in
     * onDestroy.
     */
    private VideoPlayerView glPlayer;
    private Handler playHandler;
    /**
     * Deep copy of currentClip made on a background thread in initViews, so play can edit and
     * preview it without touching the clip that Next writes back; it stays null until that thread
     * finishes, and play does nothing until then.
     */
    private MediaClip clipCopy;
    private MediaDataController fxEngine;
    /**
     * Set after the first player rebuild; while true, message 8 loads editDatabase into fxEngine.
     * Nothing resets it, so every later message 8 loads the data again.
     */
    private boolean pendingSeek = false;
    /**
     * Single-clip, square-mode database built from clipCopy on the first play and reused by later
     * plays.
     */
    MediaDatabase editDatabase;
    /**
     * Guards onWindowFocusChanged so the preview bitmap is decoded only on the first focus change,
     * not each time the window regains focus.
     */
    boolean bitmapDrawn = false;
    boolean pendingFlag = false;
    /**
     * Separates the first play, which rebuilds the player, from later plays, which only send
     * message 8.
     */
    boolean glInitialized = false;
    /**
     * Clip index of the last time update; -1 means none yet, so the first update only records an
     * index and handles no clip transition.
     */
    int lastClipIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editorphoto);
        context = this;
        // Must run before initViews, which reads currentClip to build the zoom view and to decide
        // whether to add a player.
        getIntentData();
        LogUtil.info(TAG, "onCreate....mMediaDB:" + mediaDatabase);
        initViews();
    }

    private void initViews() {
        // 获取布局空间
        backButton = (Button) findViewById(R.id.btn_photoback);
        nextButton = (Button) findViewById(R.id.btn_photonext);
        rotateButton = (Button) findViewById(R.id.btnRotate);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        TextView textName = (TextView) findViewById(R.id.tv_photoname);

        // 初始化预览布局

        momentContainer = (FrameLayout) findViewById(R.id.llmoment);
        overlayView = new GridOverlayView(context, null);
        zoomView = new ZoomImageView(context, currentClip, null);

        // 动态获取预览区大小
        ViewGroup.LayoutParams params = momentContainer.getLayoutParams();
        // 设置预览区的宽和高
        params.width = VideoEditorApplication.screenWidth;
        params.height = VideoEditorApplication.screenWidth;
        // The preview is square with screenWidth on each side, and this size is kept for
        // loadBitmap and the GL views.
        momentWidth = VideoEditorApplication.screenWidth;
        momentHeight = VideoEditorApplication.screenWidth;
        // 设置预览区的内边距
        zoomView.setPadding(10, 10, 10, 10);
        // 添加预览视图和覆盖层
        momentContainer.addView(zoomView, params);
        // Added after the zoom view, so the grid draws on top of the image.
        momentContainer.addView(overlayView, params);

        backButton.setOnClickListener(this);
        textName.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The listeners for the play button and the GL view are set only here, so the onClick
        // cases that use previewContainer, editorContainer, playHandler and glPlayer are reached
        // only for video clips.
        if (currentClip.mediaType == VideoEditData.VIDEO_TYPE) {
            Button btnPlay = (Button) findViewById(R.id.btn_video_play);
            btnPlay.setVisibility(View.VISIBLE);
            btnPlay.setOnClickListener(this);

            previewContainer = (FrameLayout) findViewById(R.id.conf_preview_container);
            glViewContainer = (RelativeLayout) findViewById(R.id.conf_rl_fx_openglview);
            FrameLayout.LayoutParams surfaceViewRllp = new FrameLayout.LayoutParams(momentWidth,
                    momentHeight);
            glViewContainer.setLayoutParams(surfaceViewRllp);
            glViewContainer.setOnClickListener(this);

            editorContainer = (FrameLayout) findViewById(R.id.fl_editor_photo);

            playHandler = new MessageHandler();
            // 播放器
            glPlayer = new VideoPlayerView(context, playHandler);
            glPlayer.getView().setLayoutParams(surfaceViewRllp);
            glViewContainer.addView(glPlayer.getView());
            new Thread() {
                @Override
                public void run() {
                    if (currentClip != null) {
                        clipCopy = (MediaClip) ClipListCopier.deepCopy(currentClip);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!bitmapDrawn) {
            bitmapDrawn = true;
            overlayView.postInvalidate();
            // createMomentBitmap can return null after a decode failure or an out-of-memory error,
            // and that result is passed to the zoom view as it is.
            previewBitmap = createMomentBitmap();
            // 设置图片
            zoomView.setImageBitmap(previewBitmap);
        }
    }

    /**
     * 获取Bundle数据
     */
    private void getIntentData() {
        Bundle b = getIntent().getExtras();
        LogUtil.info(TAG, "getIntentData....bundle:" + b);
        if (b != null) {
            mediaDatabase = (MediaDatabase) b
                    .getSerializable("serializableImgData");
            clipPosition = b.getInt("itemPosition");
            LogUtil.info(TAG, "getIntentData....clipPosition:" + clipPosition);
            currentClip = mediaDatabase.getClip(clipPosition);
            if (currentClip != null) {
                mediaPath = currentClip.path;
            }
        }
    }

    public static boolean firstLaunch = true;
    /**
     * Static, so the GL size recorded by the latest play is shared by every instance of this
     * activity.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    public static float zoomScaleX = 0.0f;
    public static float zoomScaleY = 0.0f;
    public static float zoomOffsetX = 0.0f;
    public static float zoomOffsetY = 0.0f;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conf_rl_fx_openglview:
                // Tapping the playing video stops it and switches back to the editor layout; a tap
                // while nothing is playing does nothing.
                if (glPlayer.isTimeAdvancing()) {
                    glPlayer.stopPlayback();
                    previewContainer.setVisibility(View.GONE);
                    editorContainer.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_video_play:
                if (clipCopy != null) {
                    // Applies the zoom view's current state to the copy rather than to
                    // currentClip, so previewing leaves the clip that Next returns unchanged.
                    clipCopy = zoomView.applyToClip(clipCopy, true);

                    editorContainer.setVisibility(View.GONE);
                    previewContainer.setVisibility(View.VISIBLE);
                    prepareVideoPlayback();
                    // Posted to the same queue as the message 8 and the seek that
                    // prepareVideoPlayback queued, so playback starts after them; the rotation is
                    // then reset to -1 after message 8 may have set it to 1.
                    playHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            glPlayer.startPlayback();
                            if (glPlayer.getRotation() != -1) {
                                glPlayer.setRotation(-1);
                            }
                        }
                    });
                }
                break;

            case R.id.btn_photoback:
            case R.id.tv_photoname:
                // Returns the database as it came in, so zoom and rotation changes made here are
                // dropped.
                finishWithResult(false);
                break;
            case R.id.btn_photonext:
                // Writes the zoom state into currentClip and stores the returned clip at
                // clipPosition, so the caller gets the edit in the returned database.
                currentClip = zoomView.applyToClip(currentClip, false);
                mediaDatabase.getClipArray().set(clipPosition, currentClip);

                finishWithResult(false);
                break;
            case R.id.btnRotate:
                // Rotate and delete are refused with a toast while a video preview is playing.
                if (currentClip.mediaType == VideoEditData.VIDEO_TYPE && glPlayer != null && glPlayer.isTimeAdvancing()) {
                    ToastUtil.show(R.string.voice_info1, 0);
                } else {
                    zoomView.rotate();
                }
                break;
            case R.id.btnDelete:
                if (currentClip.mediaType == VideoEditData.VIDEO_TYPE && glPlayer != null && glPlayer.isTimeAdvancing()) {
                    ToastUtil.show(R.string.voice_info1, 0);
                } else {
                    showDeleteDialog(context);
                }
                break;

            default:

                break;
        }
    }

    /**
     * Sends back the whole database, the clip position, isinput as true and the isDelete flag with
     * result code 1115; mediaDatabase itself is not changed here, so any deletion happens in the
     * receiver.
     */
    private void finishWithResult(boolean isDelete) {
        Intent intent = new Intent(context,
                EditorMomentsActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("serializableImgData", mediaDatabase);
        b.putInt("itemPosition", clipPosition);
        b.putBoolean("isinput", true);
        b.putBoolean("isDelete", isDelete);
        LogUtil.info(TAG, "gobackMoment...mediaClip:" + currentClip + "clipPosition...:" + clipPosition + " mMediaDB:" + mediaDatabase);
        intent.putExtras(b);
        setResult(1115, intent);
        finish();
    }

    /**
     * 创建预览区的Bitmap
     */
    private Bitmap createMomentBitmap() {
        // Rotation is applied only to images. Exceptions and OutOfMemoryError are caught, and the
        // method returns the bitmap made so far: null if loading failed, or the unrotated bitmap
        // if rotation failed.
        Bitmap previewBitmap = null;
        try {
            LogUtil.info(TAG, "momentWidth...:" + momentWidth
                    + " momentHeight" + momentHeight);
            previewBitmap = loadBitmap(mediaPath, momentWidth,
                    momentHeight);

            LogUtil.info(TAG, "checkBitmapRotation。mediaClip.rotate_changed : " + currentClip.rotate_changed);

            if (currentClip.mediaType == VideoEditData.IMAGE_TYPE && currentClip.video_rotate != 0) {
                LogUtil.info(TAG, "drawMomentBitmap mediaClip.video_rotate : " + currentClip.video_rotate);
                previewBitmap = ImageSizeUtil.rotateBitmap(currentClip.video_rotate, previewBitmap, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return previewBitmap;
    }

    public Bitmap loadBitmap(String path, int screen_w, int screen_h) {
        Bitmap bitmap = null;
        int w = 0;
        int h = 0;
        // Images are subsampled from their bounds so both decoded sides stay at least the larger
        // screen side, and the scale below works on the decoded bitmap. A file that fails to
        // decode gives w = h = 0 and a null bitmap.
        if (currentClip.mediaType == VideoEditData.IMAGE_TYPE) {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, op);
            w = op.outWidth;
            h = op.outHeight;
            LogUtil.info(TAG, "图片原始宽:" + w + " 图片原始高:" + h
                    + "屏幕宽：" + screen_w + "屏幕高：" + screen_h);
            op.inJustDecodeBounds = false;
            int sample = 1;
            int target = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
            // Example: an 8000x6000 image on a 1080x1920 screen gives target 1920; halving gives
            // 4000x3000, both at least 1920, so sample becomes 2; halving again gives 2000x1500,
            // below 1920, so the loop stops and the decode is 4000x3000. A target of zero skips
            // subsampling.
            while (target > 0 && w / (sample * 2) >= target && h / (sample * 2) >= target) {
                sample *= 2;
            }
            op.inSampleSize = sample;
            op.inDither = false;
            // A null config lets the decoder choose the pixel format.
            op.inPreferredConfig = null;
            LogUtil.info(TAG, "op.outWidth:" + op.outWidth + " op.outHeight:"
                    + op.outHeight);
            bitmap = BitmapFactory.decodeFile(path, op);
            if (bitmap != null) {
                w = bitmap.getWidth();
                h = bitmap.getHeight();
            }
        } else {
            // Video clips are previewed by a thumbnail from ThumbnailUtils; if it returns null,
            // getWidth throws and the catch in createMomentBitmap makes the result null.
            bitmap = ThumbnailUtils.createVideoThumbnail(
                    mediaPath, 2);

            w = bitmap.getWidth();
            h = bitmap.getHeight();
        }

        float wRatio = 1.0f;
        // Landscape or square bitmaps that do not fit within screenHeight by screenWidth are
        // scaled so their width becomes screenHeight; portrait ones that do not fit are scaled so
        // their width becomes screen_w. Continuing the example, 4000x3000 gives 1920/4000 = 0.48,
        // so the result is 1920x1440.
        if (w >= h) {
            if (VideoEditorApplication.screenWidth >= h && VideoEditorApplication.screenHeight >= w) {
                wRatio = 1.0f;
            } else {
                wRatio = VideoEditorApplication.screenHeight / (float) w;
                LogUtil.info(TAG, "比例大小 wRatio w > h:" + wRatio);
            }
        } else {
            if (VideoEditorApplication.screenWidth >= w && VideoEditorApplication.screenHeight >= h) {
                wRatio = 1.0f;
            } else {
                wRatio = screen_w / (float) w;
                LogUtil.info(TAG, "比例大小 wRatio w < h:" + wRatio);
            }
        }

        if (wRatio != 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(wRatio, wRatio);
            // 产生缩放后的Bitmap对象
            Bitmap mTargetBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The scaled copy replaces the original, whose memory is freed at once.
            if (bitmap != null && !bitmap.isRecycled()) {
                // 回收原图
                bitmap.recycle();
            }
            bitmap = mTargetBitmap;
        }
        return bitmap;
    }

    public void showDeleteDialog(Context context) {
        DialogUtils.showTipDialog(
                context,
                getString(R.string.editor_text_dialog_title),
                getString(R.string.sure_delete_file), true,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming returns with isDelete true; the clip is still in the returned
                        // database.
                        finishWithResult(true);
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending handler work is dropped first, so queued starts, seeks and messages do not run
        // after the player is released.
        if (playHandler != null) {
            playHandler.removeCallbacksAndMessages(null);
        }
        if (glPlayer != null) {
            pauseGlView();
            glPlayer.releaseBackgroundView();
            glPlayer = null;
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        editDatabase = null;
        clipCopy = null;
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the unchanged result before super handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    float glViewY;

    /**
     * Replaces the player with a fresh one in a square whose side is momentWidth rounded down to a
     * multiple of 8 (1078 gives 1072, 1080 stays 1080). It resets EditorGlHelper to that size,
     * creates a new MediaDataController and sends message 8 to load the data.
     */
    private void changeGlViewSizeDynamic() {
        if (glPlayer != null) {
            pauseGlView();

            // 释放播放器资源
            glViewContainer.removeView(glPlayer.getView());
            glPlayer.releaseBackgroundView();
            glPlayer = null;
        }
        EditorGlHelper.reset();
        fxEngine = null;

        glPlayer = new VideoPlayerView(context, playHandler);

        // 使长宽成为8的倍数
        glViewWidth = momentWidth - momentWidth % 8;
        glViewHeight = glViewWidth;
        RelativeLayout.LayoutParams glViewRllp = new RelativeLayout.LayoutParams(
                glViewWidth, glViewHeight);

        glPlayer.getView().setLayoutParams(glViewRllp);

        EditorGlHelper.setGlSize(glViewWidth, glViewHeight);
        glPlayer.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        // 动态添加播放器
        glViewContainer.addView(glPlayer.getView());
        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + glViewWidth
                + " height:" + glViewHeight);
        // fxEngine was cleared above, so this branch runs on every call.
        if (fxEngine == null) {
            glPlayer.seekTo(0.0f);
            glPlayer.setClipRange(0, 1);

            fxEngine = new MediaDataController(this, glPlayer, playHandler);
            Message msg = new Message();
            // 开始播放
            msg.what = 8;
            playHandler.sendMessage(msg);
        }
    }

    boolean firstRun = true;
    /**
     * Size of the player view as laid out before the first rebuild.
     */
    int savedGlHeight = 0;
    int savedGlWidth = 0;
    int tmpWidth = 0;
    int tmpHeight = 0;
    private int tmpOffsetX = 0;
    private int tmpOffsetY = 0;

    /**
     * On the first call it builds editDatabase, records the current player view size and position,
     * rebuilds the player and sets pendingSeek; later calls only send message 8. Each call then
     * posts a seek to the start and to the copy's trim start, which is queued after that message
     * 8.
     */
    private void prepareVideoPlayback() {
        if (editDatabase == null) {
            // Uses the caller's output path and temp dir, holds only clipCopy and is built only on
            // the first play.
            editDatabase = new MediaDatabase(mediaDatabase.outputFilePath, mediaDatabase.tempDir);
            editDatabase.addClip(clipCopy);
            editDatabase.squareModeEnabled = true;
        }
        if (!glInitialized) {
            glInitialized = true;
            if (firstRun) {
                firstRun = false;

                glViewWidth = glPlayer.getView().getWidth();
                glViewHeight = glPlayer.getView().getHeight();
                savedGlHeight = glViewHeight;
                savedGlWidth = glViewWidth;
                glViewY = glPlayer.getView().getY();

                changeGlViewSizeDynamic();

                pendingSeek = true;
            }
        } else {
            Message msg = new Message();
            // 开始播放
            msg.what = 8;
            playHandler.sendMessage(msg);
        }
        playHandler.post(new Runnable() {
            @Override
            public void run() {
                if (glPlayer != null) {
                    glPlayer.seekTo(0.0f);
                    glPlayer.seekVideo(clipCopy.getTrimStartTime());
                }
            }
        });
    }

    private void pauseGlView() {
        // Stops both the playback clock and the video; called before a player is released.
        if (glPlayer != null) {
            glPlayer.stopPlayback();
            glPlayer.stopVideo();
        }
    }

    /**
     * Created on the UI thread in initViews, so it runs there. Messages are dropped until both
     * glPlayer and fxEngine exist, which happens only after the first play has rebuilt the player.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (glPlayer == null || fxEngine == null) {
                return;
            }
            switch (msg.what) {
                case 3: // FX_STATE_PLAY_UPDATE_CURRENT_TIME
                    float currentTime = msg.getData().getFloat("cur_time");
                    float totalDuration = msg.getData().getFloat("total_time");

                    // Progress in milliseconds; a value one short of the end is snapped to the end
                    // (total 5.0 s and current 4.999 s give 4999, which becomes 5000). It is only
                    // logged.
                    int progress = (int) (currentTime * 1000);
                    // 判断是否到头
                    if (progress == (int) (totalDuration * 1000) - 1) {
                        progress = (int) (totalDuration * 1000);
                    }

                    LogUtil.debug(TAG, "FX_STATE_PLAY_UPDATE_CURRENT_TIME=======>" + currentTime + "--->" + progress);

                    // 判断当前片段是否切换
                    int currentClipIndex = Integer.valueOf(fxEngine.getClipIndexByTime(currentTime));
                    // When the index changes and both indices are in range, moving from a video to
                    // an image stops the video and clears its path, moving between images only
                    // clears the path, and other transitions need nothing.
                    if (lastClipIndex != currentClipIndex) {

                        final ArrayList<ClipInfo> clipInfoList = fxEngine.getFxData().getClipList();
                        if (lastClipIndex >= 0
                                && clipInfoList.size() - 1 >= lastClipIndex
                                && currentClipIndex >= 0
                                && clipInfoList.size() - 1 >= currentClipIndex) {
                            ClipInfo lastCLip = clipInfoList.get(lastClipIndex);
                            ClipInfo currentClip = clipInfoList.get(currentClipIndex);
                            // 前一个视频片段，后一个图片片段
                            if (lastCLip.type == MediaType.Video && currentClip.type == MediaType.Image) {
                                glPlayer.stopVideo();
                                glPlayer.resetVideoFilePath();
                            } else if (lastCLip.type == MediaType.Image && currentClip.type == MediaType.Image) {
                                glPlayer.resetVideoFilePath();
                            }
                        }
                        lastClipIndex = currentClipIndex;
                    }

                    break;
                case 0: // 播放结束
                    // Playback ended, so the layout switches back to the editor.
                    glPlayer.resetPlayState();
                    previewContainer.setVisibility(View.GONE);
                    editorContainer.setVisibility(View.VISIBLE);
                    break;
                case 25: // FX_STATE_PLAY_VIDEO_PREPARED
                    msg.getData().getBoolean("state");
                    float currentClipTime = glPlayer.getRenderTime();
                    onClipPrepared(currentClipTime);
                    break;
                case 8: // 开始播放
                    // Loads editDatabase into fxEngine only once the first-play setup has set
                    // pendingSeek, then sets the rotation to 1, which the start runnable in
                    // onClick resets to -1.
                    if (pendingSeek) {
                        fxEngine.initData(editDatabase);
                        fxEngine.resetData(true, 0);

                        glPlayer.setRotation(1);
                    }
                    break;
            }
        }
    }

    /**
     * For a prepared video clip, seeks the video to the render time mapped into the clip's source
     * time and then starts it; image clips get nothing. Example: render time 3.0 s, clip starting
     * at 2.0 s on the timeline and trim start 1.5 s give 2.5 s, so seekVideo(2510). Positions of
     * 0.1 s or less skip the seek and only play.
     */
    private void onClipPrepared(float currentMediaTime) {
        if (glPlayer == null || fxEngine == null) {
            return;
        }

        int tmp_cur_clip_index = fxEngine.getClipIndexByTime(currentMediaTime);
        ArrayList<ClipInfo> clipInfoList = fxEngine.getFxData().getClipList();
        if (clipInfoList != null) {
            LogUtil.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
            ClipInfo tmpCurrentClip = clipInfoList
                    .get(tmp_cur_clip_index);
            if (tmpCurrentClip.type != MediaType.Image) {
                final float seekVideoPts = glPlayer.getRenderTime() - tmpCurrentClip.gVideoClipStartTime
                        + tmpCurrentClip.trimStartTime;
                LogUtil.debug(TAG, "prepared===" + glPlayer.getRenderTime() + "===" + tmpCurrentClip.gVideoClipStartTime + "===" + tmpCurrentClip.trimStartTime);
                if (seekVideoPts > 0.1) {
                    // Both steps are queued on the handler with no delay, so the seek runs before
                    // playVideo.
                    playHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LogUtil.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            glPlayer.seekVideo((int) (seekVideoPts * 1000) + 10);
                        }
                    }, 0);
                }
                playHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (glPlayer != null) {
                            glPlayer.playVideo();
                        }
                    }
                }, 0);

            }
        }

    }

}
