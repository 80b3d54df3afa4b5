/*
 * Edits the draw stickers of a video project: the project arrives as a serialized MediaDatabase,
 * and the user places, moves, scales, rotates and times stickers over a live preview. A
 * VideoPlayerView with a MediaDataController renders the preview, a FreePuzzleView overlay holds
 * one cell per sticker, and a DrawStickerTimelineView shows and adjusts each sticker's time range.
 * Touch callbacks from the overlay and the timeline change the current FxStickerEntity and then
 * post MSG_UPDATE_MEDIA, and DrawHandler answers by pushing the database back into the controller.
 * Audio and voice services are bound so that sound plays alongside the preview. finishWithResult
 * puts back the clips that were held out, restores the saved sticker list on cancel, and returns
 * the project to EditorActivity.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.DrawStickerTimelineView;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.PuzzleCell;
import com.obsavel.videoeditor.tool.PopupWindowHelper;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.ClipListCopier;

import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.FxConfig;
import hl.productor.player.VideoPlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 涂鸦界面
 *
 */

public class ConfigDrawActivity extends BaseActivity implements
        DrawStickerTimelineView.OnTimelineListener {

    /**
     * DrawHandler acts on this message only when needsInitialPlay is already true. initGlView
     * sends it once, right after it creates the controller.
     */
    private static final int MSG_PREPARE = 8;
    /**
     * Every edit to position, size, rotation, time range or path posts this message, and
     * DrawHandler answers it with editorController.updateOverlayData.
     */
    private static final int MSG_UPDATE_MEDIA = 33;

    private final String TAG = "ConfigDrawActivity";
    private ConfigDrawActivity self; //上下文对象

    /**
     * The screen size comes from the display metrics in onCreate. It is the fallback preview size
     * when the intent carries none, and it sets the height of the preview container.
     */
    private static int screenWidth; //手机分辨率的宽度
    private static int screenHeight; //手机分辨率的高度

    /**
     * The preview surface size comes from the intent. All sticker coordinates are scaled against
     * it, and it is sent back in the result. Because these fields are static, every instance of
     * the activity shares them.
     */
    private static int glWidth = 0;
    private static int glHeight = 0;

    public static boolean drawFeatureEnabled = true;

    private MediaDatabase mediaDatabase; //工程对象
    private FrameLayout previewContainer, commonPreviewContainer;//预览画面容器
    private RelativeLayout glViewContainer;
    private Button previewButton;
    private TextView lengthText; //总时长
    private DrawStickerTimelineView timelineView; //时间轴
    private TextView seekText; //播放时间
    private FxStickerEntity currentSticker;
    /**
     * onPause sets this flag when it stops a running preview, and onResume clears it and restarts
     * playback after a delay.
     */
    boolean resumeAfterPause; //暂停前是否正在播放
    private ImageButton addStickerButton, deleteStickerButton; //添加和删除涂鸦
    private Button durationButton; //涂鸦的持续时间选择
    private FreePuzzleView puzzleView;
    /**
     * This is the path segment most recently built during a drag recording. It is null outside a
     * recording session.
     */
    private FxMoveDragEntity currentMoveDrag = null;
    /**
     * The recording starts at this time in seconds. onSelectModeChange sets it to the render time,
     * or to the end of the last path segment kept from the existing path.
     */
    private float dragStartTime; //拖动轨迹的开始时间
    /**
     * The sticker's end time as it was when the recording started. When the drag ends, the sticker
     * never finishes earlier than this.
     */
    private float dragStickerEnd; //拖动的当前涂鸦终点时间
    /**
     * Holds the segments recorded in the current drag session. It is created in onSelectModeChange
     * and set back to null when the session ends.
     */
    private List<FxMoveDragEntity> moveDragList = null;
    private PuzzleCell currentCell;
    /**
     * True while a drag path is being recorded. onSelectModeChange sets it, and it is cleared
     * either when the cell is released in onCellChanged or by the handler's message 0.
     */
    private boolean dragging;
    /**
     * Set once a tap on the overlay has switched the selection to another sticker. Until then,
     * onTouchPoint runs an extra refresh for stickers last edited at another preview size.
     */
    private boolean stickerSelected;
    /**
     * Clips flagged isAppendClip are taken out of the clip list while editing, so the timeline
     * covers only the user's clips. finishWithResult puts them back at the same ends of the list.
     */
    private MediaClip headClip;
    private MediaClip tailClip;

    //====================预览相关参数定义====================//
    private VideoPlayerView player;
    /**
     * Created in initGlView on the first window focus. Most handlers check it for null, because
     * timeline and touch callbacks can arrive before it exists.
     */
    private MediaDataController editorController;
    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;
    /**
     * The clip index seen at the previous progress message. When it changes, DrawHandler decides
     * whether the video layer must be stopped or cleared at the clip boundary.
     */
    int lastClipIndex = -1;
    /**
     * Keeps MSG_UPDATE_MEDIA from starting a second overlay update while one is still running.
     */
    private boolean handlingUpdate = false;
    private DrawEventListener drawListener = new DrawEventListener();
    /**
     * When binding completes, the service gets the project's sound list, seeks to the player's
     * render time converted to milliseconds (3.25 s becomes 3250), and starts playing. The
     * player's playing state is passed along with the seek.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName paramComponentName) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
            audioService = ((AudioClipService.AudioBinder) paramIBinder).getService();
            if (audioService != null) {
                audioService.setSoundList(mediaDatabase.getSoundList());
                audioService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                audioService.play();
            }
        }
    };
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName paramComponentName) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
            voiceService = ((VoiceClipService.VoiceBinder) paramIBinder).getService();
            if (voiceService != null) {
                // The project's music volume is used for both the left and right channels of the
                // voice playback.
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (player.getRenderTime() * 1000),
                        player.isPlaying());
                voiceService.play();
            }
        }
    };

    //====================时间轴相关参数定义====================//
    private int totalDurationMs;
    float tmpTime = 0.0F;
    private float tmpEndTime = 0.0F;

    //播放库render_time相关变量
    float maxDuration = 0.0F;
    /**
     * The starting position handed in by the caller. onCreate resets it to 0 when a head append
     * clip is removed, and clamps it when clipIndex is out of range.
     */
    private float renderTime = 0;
    private int clipIndex = 0;

    private RelativeLayout backLayout, nextLayout; //取消、完成
    private TextView titleView = null;
    /**
     * A copy of the project's sticker list, made in a background thread in onCreate. Cancelling
     * writes it back, so edits made here are discarded.
     */
    private ArrayList<FxStickerEntity> drawStickerList;
    private boolean needsInitialPlay = false;

    private Handler handler;
    /**
     * Delay before the drag-axis tip popup appears. It is read from an integer resource.
     */
    private int popupDelayMs = 0;//弹出窗口的延迟时间

    private boolean restarted;

    int lastSelectedIndex = -1;

    /**
     * The clip list is trimmed before the views are built, because the timeline and the clip
     * indexes used later refer to the trimmed list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_conf_draw);
        Intent intent = getIntent();
        // The code that follows reads the clip array straight away, so the intent must carry the
        // project and its clip list must not be empty.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        renderTime = intent.getFloatExtra("editorRenderTime", 0);
        clipIndex = intent.getIntExtra("editorClipIndex", 0);

        // The tail is checked before the head, so that index 0 still points at the first clip when
        // the head is checked.
        ArrayList<MediaClip> listCut = mediaDatabase.getClipArray();
        tailClip = listCut.get(listCut.size() - 1);
        if (tailClip.isAppendClip) {
            listCut.remove(listCut.size() - 1);
        } else {
            tailClip = null;
        }
        // Removing a head append clip shifts every clip's start time, so the saved render time is
        // dropped and the preview starts at 0.
        headClip = listCut.get(0);
        if (headClip.isAppendClip) {
            listCut.remove(0);
            renderTime = 0;
        } else {
            headClip = null;
        }
        // Clamps an index that points past the trimmed list. For example, with 3 clips and an
        // index of 5, the index becomes 2, and a project total of 12000 gives a render time of
        // (12000 - 100) / 1000 = 11.9 s.
        if (clipIndex >= listCut.size()) {
            clipIndex = (listCut.size() - 1);
            renderTime = (mediaDatabase.getTotalDuration() - 100) / 1000.0F;
        }
        // The sticker list is copied off the UI thread. drawStickerList is assigned inside that
        // thread, and finishWithResult reads it later on cancel.
        Thread cThread = new Thread() {
            public void run() {
                drawStickerList = new ArrayList<>();
                if (mediaDatabase != null && mediaDatabase.getDrawStickerList() != null) {
                    drawStickerList.addAll(ClipListCopier.copy(mediaDatabase.getDrawStickerList()));
                }
            }
        };
        cThread.start();
        initViews();
        // Listens for material event 5, which opens DrawStickerActivity. onDestroy removes the
        // listener.
        registerEventListener();
        // 初始化弹出窗口的延迟时间
        popupDelayMs = getResources().getInteger(
                R.integer.popup_delay_time);
    }

    /**
     * 初始化界面组件
     */
    private void initViews() {
        // Builds the views and wires the toolbar, the timeline callbacks and the overlay touch
        // callbacks, all of which drive currentSticker.
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_draw);
        // The preview container gets the screen width as its height, which makes the preview area
        // square.
        LinearLayout.LayoutParams previewContainerParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(previewContainerParam);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_draw);
        lengthText = (TextView) findViewById(R.id.tv_length_conf_draw);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_draw);
        timelineView = (DrawStickerTimelineView) findViewById(R.id.timeline_view_conf_draw);
        addStickerButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_draw);
        deleteStickerButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_draw);
        glViewContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_draw);
        commonPreviewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        ToolbarClickListener clickListener = new ToolbarClickListener();
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(clickListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);

        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        nextLayout.setOnClickListener(clickListener);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_title);// 标题
        titleView.setText(getResources().getText(R.string.editor_draw));
        previewContainer.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        deleteStickerButton.setOnClickListener(clickListener);
        addStickerButton.setOnClickListener(clickListener);

        // Both sticker buttons start disabled. The delete button is enabled once the controller
        // data is ready in initGlView, and the add button in updateStickerButtons.
        addStickerButton.setEnabled(false);
        deleteStickerButton.setEnabled(false);
        // Messages sent through this handler run on the UI thread, in the order they were sent.
        // That ordering is what lets code post MSG_PREPARE and then a follow-up runnable.
        handler = new DrawHandler();
        timelineView.setOnTimelineListener(this);//监听时间轴
        seekText.setText(SystemUtility
                .getTimeMinSecFormt(0) + "");
        puzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_draw);
        // These overlay callbacks write every gesture into currentSticker and the database, so the
        // rendered preview follows the cell.
        puzzleView
                .setTouchListener(new FreePuzzleView.TouchListener() {

                    // Handles a live gesture. Mode 1 moves the sticker, either recording a path or
                    // editing the path segment at the current time, and mode 3 scales and rotates
                    // it.
                    @Override
                    public void onCellTransform(int mode, Matrix matrix,
                                                  float translate_dx, float translate_dy,
                                                  float scale_sx, float scale_sy, float rotate_degrees,
                                                  float[] matrixValues, float centerX, float centerY,
                                                  float rotationChange, double cosDegree,
                                                  float extraValue, boolean extraFlag) {
                        LogUtil.debug("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:"
                                + mode + " translate_dx:" + translate_dx
                                + " translate_dy:" + translate_dy + " scale_sx:"
                                + scale_sx + " scale_sy:" + scale_sy
                                + " rotate_degrees:" + rotate_degrees
                                + " centerX:" + centerX + " centerY:" + centerY
                                + " rotationChange:" + rotationChange + " cosDegree:"
                                + cosDegree);
                        // With no sticker selected, it looks one up 10 ms past the render time. If
                        // none is found, the gesture is ignored.
                        if (currentSticker == null) {
                            currentSticker = findStickerAtTime(player.getRenderTime() + 0.01f);
                            if (currentSticker == null) {
                                return;
                            }
                        }
                        if (player != null) {

                            // Only modes 1 and 3 change the sticker. Any other mode falls through
                            // and nothing happens.
                            switch (mode) {
                                case 1: {
                                    if (dragging) {
                                        int dragListCount = moveDragList
                                                .size();
                                        // The first segment of a recording runs from dragStartTime
                                        // to the current render time and sits at the new center.
                                        if (dragListCount == 0) {
                                            currentMoveDrag = new FxMoveDragEntity(
                                                    dragStartTime,
                                                    player.getRenderTime(), centerX,
                                                    centerY);
                                            moveDragList
                                                    .add(currentMoveDrag);
                                        } else {
                                            //获取播放进度
                                            float curTime = player.getRenderTime();
                                            // Each later segment starts where the previous one
                                            // ended, so the segments stay contiguous. For example,
                                            // a previous end of 2.4 and a render time of 2.6 give
                                            // the segment 2.4 to 2.6. Nothing is recorded while
                                            // the render time is 0.
                                            if (curTime > 0) {
                                                currentMoveDrag = new FxMoveDragEntity(
                                                        moveDragList
                                                                .get(dragListCount - 1).endTime,
                                                        curTime, centerX, centerY);
                                                moveDragList
                                                        .add(currentMoveDrag);
                                                // A segment is copied into the sticker only when the
                                                // sticker already has a path. A sticker with no path
                                                // gets the whole recorded list when the drag ends.
                                                if (currentSticker.moveDragList
                                                        .size() > 0) {
                                                    currentSticker.moveDragList
                                                            .add(currentMoveDrag);
                                                }
                                            }
                                        }
                                    } else {
                                        //更新涂鸦拖动轨迹
                                        int moveDragSize = currentSticker.moveDragList
                                                .size();
                                        // Outside a recording, the position changes only the
                                        // segment at the current time. Before the first segment,
                                        // the first one is changed; at or after the end of the
                                        // last one, the last is changed. Otherwise the segment
                                        // whose start-to-end window contains the time is changed,
                                        // and the scan stops at the first segment that starts
                                        // later.
                                        if (moveDragSize > 0) {
                                            //获取播放进度
                                            float curTime = player.getRenderTime();
                                            FxMoveDragEntity curMoveDragEntityObj = currentSticker.moveDragList
                                                    .get(0);
                                            if (curTime <= curMoveDragEntityObj.startTime) {
                                                curMoveDragEntityObj.posX = centerX;
                                                curMoveDragEntityObj.posY = centerY;
                                            } else if (curTime >= currentSticker.moveDragList
                                                    .get(moveDragSize - 1).endTime) {
                                                FxMoveDragEntity moveDragEntity = currentSticker.moveDragList
                                                        .get(moveDragSize - 1);
                                                moveDragEntity.posX = centerX;
                                                moveDragEntity.posY = centerY;
                                            } else {
                                                for (FxMoveDragEntity moveDragEntity : currentSticker.moveDragList) {
                                                    if (curTime >= moveDragEntity.startTime
                                                            && curTime < moveDragEntity.endTime) {
                                                        moveDragEntity.posX = centerX;
                                                        moveDragEntity.posY = centerY;
                                                    } else if (moveDragEntity.startTime > curTime) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The sticker's base position and matrix are updated too, so a
                                    // sticker without a path follows the cell as well.
                                    currentSticker.stickerPosX = centerX;
                                    currentSticker.stickerPosY = centerY;
                                    matrix.getValues(currentSticker.matrix_value);
                                    Message msg = new Message();
                                    msg.what = MSG_UPDATE_MEDIA;
                                    handler.sendMessage(msg);
                                    break;
                                }
                                // The new size is the initial size times the gesture scale; for
                                // example, an initial width of 200 with scale 1.5 gives 300.
                                // onCellChanged then resets the initial size, so the next gesture
                                // scales from this result.
                                case 3: {
                                    // The cell's own rotation, if the overlay reports a selected
                                    // cell, is stored as rotate_init. initDrawStickers uses it to
                                    // restore the cell's rotation.
                                    currentSticker.stickerWidth = currentSticker.stickerInitWidth * scale_sx;
                                    currentSticker.stickerHeight = currentSticker.stickerInitHeight * scale_sy;
                                    if (puzzleView.getTokenList() != null) {
                                        PuzzleCell puzzleCell = puzzleView
                                                .getTokenList().getSelectedCell();
                                        if (puzzleCell != null) {
                                            currentSticker.rotate_init = puzzleCell.rotation;
                                        }
                                    }
                                    //如果是旋转，则用RotationChange；如果是缩放;则用rotate_degrees
                                    if (mode == 3) {
                                        LogUtil.debug("Sticker", "rotationChange-1:" + rotationChange);
                                        float rotationDegrees = 0.0f;
                                        // Maps the rotation change into a positive angle. A change
                                        // of -30 is stored as 30, and a change of 30 is stored as
                                        // 330.
                                        if (rotationChange < 0) {
                                            rotationDegrees = -rotationChange;
                                        } else {
                                            rotationDegrees = 360 - rotationChange;
                                        }
                                        LogUtil.debug("Sticker", "rotationChange-2:" + rotationDegrees);

                                        currentSticker.stickerRotation = rotationDegrees;
                                    }
                                    LogUtil.debug("Sticker", "freePuzzleView_sticker.OnCellDateListener oldRotation:" + currentSticker.stickerInitRotation + " curRot:" + currentSticker.stickerRotation + " changeRot:" + rotate_degrees);
                                    matrix.getValues(currentSticker.matrix_value);
                                    // Unlike mode 1, this branch also writes the entity to the
                                    // database before asking for an overlay update.
                                    mediaDatabase
                                            .updateDrawStickerEntity(currentSticker);
                                    // 重新构造MvDB
                                    Message msg = new Message();
                                    msg.what = MSG_UPDATE_MEDIA;
                                    handler.sendMessage(msg);
                                    break;
                                }
                                default:
                                    break;
                            }

                        }
                    }

                    // Called when a gesture step is committed. Any mode other than 3 ends a drag
                    // recording or applies the move to the current path segment, and every call
                    // resets the initial size and rotation.
                    @Override
                    public void onCellChanged(int mode, Matrix matrix,
                                               float translate_dx, float translate_dy, float scale,
                                               float centerX, float centerY,
                                               boolean skipUpdate, boolean touchUp) {
                        // Uses the same fallback lookup as onCellTransform: without a sticker near
                        // the render time, nothing changes.
                        if (currentSticker == null) {
                            currentSticker = findStickerAtTime(player.getRenderTime() + 0.01f);
                            if (currentSticker == null) {
                                return;
                            }
                        }
                        // A mode 3 gesture has already been applied in onCellTransform, so here it
                        // only resets the initial size and rotation below.
                        if (mode != 3) {
                            if (dragging) {
                                dragging = false;
                                timelineView.setIsDragSelect(false);
                                // Ends the recording: playback stops, so the render time used for
                                // the closing segment stays fixed.
                                if (player.isPlaying()) {
                                    player.stopPlayback();
                                }
                                // The closing segment runs from the end of the last recorded
                                // segment to the current time. Its end is kept at least 0.5 s
                                // after the sticker's start; for example, with a start of 1.0 and
                                // a render time of 1.2, the end becomes 1.5.
                                if (moveDragList != null && moveDragList.size() > 0) {
                                    //获取播放进度
                                    float curTime = player.getRenderTime();
                                    if (curTime > 0) {
                                        currentMoveDrag = new FxMoveDragEntity(
                                                0, curTime, centerX, centerY);
                                        currentMoveDrag.startTime = moveDragList
                                                .get(moveDragList.size() - 1).endTime;
                                        // This minimum is measured from the sticker's start, not
                                        // from the segment's start.
                                        if (currentMoveDrag.endTime
                                                - currentSticker.startTime < 0.5F) {
                                            currentMoveDrag.endTime = (currentSticker.startTime + 0.5F);
                                        }
                                        moveDragList.add(currentMoveDrag);
                                    } else {
                                        currentMoveDrag = moveDragList
                                                .get(moveDragList.size() - 1);
                                    }
                                    // The sticker ends at the later of two times: the end of the
                                    // closing segment, or the end it had before the recording. The
                                    // recording therefore never shortens it.
                                    if (currentMoveDrag.endTime >= dragStickerEnd) {
                                        currentSticker.endTime = currentMoveDrag.endTime;
                                    } else {
                                        currentSticker.endTime = dragStickerEnd;
                                    }
                                    currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

                                    // As in onCellTransform, a sticker that already has a path
                                    // gets only the closing segment. One without a path receives
                                    // the whole recorded list at once.
                                    if (currentSticker.moveDragList.size() > 0) {
                                        currentSticker.moveDragList
                                                .add(currentMoveDrag);
                                    } else {
                                        currentSticker.moveDragList
                                                .addAll(moveDragList);
                                    }
                                } else {
                                    currentSticker.endTime = dragStickerEnd;
                                    currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                                }
                                puzzleView.invalidate();
                                // Clearing the session state makes the next mode 1 gesture edit
                                // segments instead of recording new ones.
                                moveDragList = null;
                                currentMoveDrag = null;

                                //移动涂鸦结束以后，直接滚动时间轴再seek下，让手抬起以后当前位置的内容不用滚动时间轴也能显示出来
                                handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The delayed step seeks, scrolls and shows the time
                                                // just inside the sticker's end, so the sticker
                                                // stays visible. An end of 4.0 gives 3.999. It also
                                                // copies the new millisecond range onto the selected
                                                // cell, and the 100 ms delay lets the release finish
                                                // first.
                                                float mDragEndTime = currentSticker.endTime - 0.001F;
                                                //滚动预览画面
                                                seekToTime(mDragEndTime);
                                                //滚动时间轴
                                                timelineView.scrollToTime((int) (mDragEndTime * 1000), false);
                                                //更新显示的时间
                                                seekText.setText(SystemUtility
                                                        .getTimeMinSecFormt((int) (mDragEndTime * 1000)));
                                                PuzzleCell cell = puzzleView.getTokenList().getSelectedCell();
                                                if (cell != null) {
                                                    cell.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                                                }
                                                refreshStickerView(false);
                                            }
                                        }, 100);
                            } else {
                                //更新涂鸦拖动轨迹
                                int moveDragSize = currentSticker.moveDragList
                                        .size();
                                // Applies the release position to the path segment at the current
                                // time, using the same rules as onCellTransform.
                                if (moveDragSize > 0) {
                                    float curTime = player.getRenderTime();
                                    FxMoveDragEntity curMoveDragEntityObj = currentSticker.moveDragList
                                            .get(0);
                                    if (curTime <= curMoveDragEntityObj.startTime) {
                                        curMoveDragEntityObj.posX = centerX;
                                        curMoveDragEntityObj.posY = centerY;
                                    } else if (curTime >= currentSticker.moveDragList
                                            .get(moveDragSize - 1).endTime) {
                                        FxMoveDragEntity moveDragEntity = currentSticker.moveDragList
                                                .get(moveDragSize - 1);
                                        moveDragEntity.posX = centerX;
                                        moveDragEntity.posY = centerY;
                                    } else {
                                        for (FxMoveDragEntity moveDragEntity : currentSticker.moveDragList) {
                                            if (curTime >= moveDragEntity.startTime
                                                    && curTime < moveDragEntity.endTime) {
                                                moveDragEntity.posX = centerX;
                                                moveDragEntity.posY = centerY;
                                            } else if (moveDragEntity.startTime > curTime) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // The base position, the matrix and the database entity are written on
                            // every release that is not mode 3.
                            currentSticker.stickerPosX = centerX;
                            currentSticker.stickerPosY = centerY;
                            matrix.getValues(currentSticker.matrix_value);
                            // 更新DB中的EffectDrawStickerEntity
                            mediaDatabase
                                    .updateDrawStickerEntity(currentSticker);
                            // With skipUpdate, the database is still updated but the preview is
                            // not rebuilt.
                            if (!skipUpdate) {
                                // 重新构造MvDB
                                Message msg = new Message();
                                msg.what = MSG_UPDATE_MEDIA;
                                handler.sendMessage(msg);
                            }
                        }
                        // Resetting the initial size and rotation to the current values makes the
                        // next scale gesture multiply from the current size.
                        currentSticker.stickerInitWidth = currentSticker.stickerWidth;
                        currentSticker.stickerInitHeight = currentSticker.stickerHeight;
                        currentSticker.stickerInitRotation = currentSticker.stickerRotation;
                    }

                    // Entering drag mode starts a path recording. It needs a sticker, a player and
                    // a controller, and it starts playback so that the render time moves while the
                    // finger moves.
                    @Override
                    public void onSelectModeChange(boolean isDragMode) {
                        if (isDragMode == true) {
                            if (currentSticker != null && player != null && editorController != null) {
                                moveDragList = new ArrayList<FxMoveDragEntity>();
                                dragStartTime = player.getRenderTime();
                                dragStickerEnd = currentSticker.endTime;
                                // Keeps the segments that start at or before the current time and
                                // stops at the first later one, which drops the rest of the path.
                                // For example, kept segments 0 to 1 and 1 to 2.5 move the
                                // recording start to 2.5.
                                if (currentSticker.moveDragList.size() > 0) {
                                    List<FxMoveDragEntity> mCurList = new ArrayList<FxMoveDragEntity>();
                                    for (FxMoveDragEntity tmpEntity : currentSticker.moveDragList) {
                                        if (tmpEntity.startTime <= dragStartTime) {
                                            mCurList.add(tmpEntity);
                                        } else if (tmpEntity.endTime > dragStartTime) {
                                            break;
                                        }
                                    }
                                    if (mCurList.size() > 0) {
                                        dragStartTime = mCurList.get(mCurList
                                                .size() - 1).endTime;
                                    } else {
                                        // With no segment kept, the path is emptied and the
                                        // sticker's base position is taken from the selected
                                        // cell's center.
                                        if (puzzleView.getTokenList() != null
                                                && puzzleView.getTokenList()
                                                .getSelectedCell() != null) {
                                            PointF center = puzzleView
                                                    .getTokenList()
                                                    .getSelectedCell()
                                                    .getCenter();
                                            currentSticker.stickerPosX = center.x;
                                            currentSticker.stickerPosY = center.y;
                                        }
                                    }
                                    currentSticker.moveDragList = mCurList;
                                }
                                // While recording, the sticker is stretched to 0.01 s before the
                                // end of the preview, so it stays on screen whatever the finger
                                // does.
                                currentSticker.endTime = editorController.getFxData()
                                        .getTotalDuration() - 0.01F;
                                Message msg = new Message();
                                msg.what = MSG_UPDATE_MEDIA;
                                handler.sendMessage(msg);
                                if (!player.isPlaying()) {
                                    player.startPlayback();
                                }
                                dragging = true;
                            }
                        }
                    }

                    @Override
                    public void onCellTapped() {
                    }

                    @Override
                    public void onActionEnd() {
                    }

                    // On a touch, it asks the overlay which cell is hit at the current
                    // millisecond. If a different sticker's cell is hit, the selection moves to
                    // that sticker.
                    @Override
                    public void onTouchPoint(float posX, float posY) {
                        // 当FreePuzzleView触摸时，判断是否选中DrawStickerEntity
                        if (currentSticker != null && player != null && puzzleView.getTokenList() != null) {
                            float curTime = player.getRenderTime();
                            // The hit test is given the current sticker's id along with the time
                            // and the point.
                            PuzzleCell cell = puzzleView.getTokenList()
                                    .findTouchedCell(
                                            2,
                                            currentSticker.id,
                                            (int) (curTime * 1000), posX, posY);
                            if (cell != null) {
                                if (currentSticker.id != cell.id) {
                                    currentSticker = timelineView
                                            .findStickerById(cell.id);
                                    if (currentSticker != null) {
                                        timelineView
                                                .setCurStickerEntity(currentSticker);
                                        puzzleView
                                                .getTokenList()
                                                .removeCellAt(
                                                        2,
                                                        currentSticker.id);
                                        // A sticker last edited at another preview size gets an
                                        // extra refresh. The first refresh rescales it and records
                                        // the current preview size, and the second then positions
                                        // it at scale 1.
                                        if (!stickerSelected
                                                && (currentSticker.stickerModifyViewWidth != glWidth || currentSticker.stickerModifyViewHeight != glHeight)) {
                                            refreshStickerView(false);
                                        }
                                        refreshStickerView(false);
                                        stickerSelected = true;
                                        puzzleView.setIsDrawShow(true);//显示拖动区域

                                        mediaDatabase
                                                .updateDrawStickerSort(currentSticker);
                                    }
                                }
                            }
                        }
                    }

                    // Mirrors the overlay's drag mode onto the timeline and reports an analytics
                    // event when drag mode is turned on.
                    @Override
                    public void onEditModeChange(boolean mIsDragMode) {
                        timelineView.setIsDragSelect(mIsDragMode);
                        if (mIsDragMode == true) {
                            MobclickAgent.onEvent(
                                    self,
                                    "CLICK_TOUCH_EVENT_DRAW_DRAG_POINT");
                        }
                    }

                });

        // The duration dialog lets the user type exact start and end times for the selected
        // sticker.
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        durationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDurationDialog();
            }
        });
    }

    /**
     * Stopping playback, pausing the render and pausing the sound services together keeps sound
     * and picture paused at the same point.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // With the window marked unfocused, a delayed tip popup will not show while the activity
        // is in the background.
        windowFocused = false;
        MobclickAgent.onPause(this);
        if (player != null && player.isPlaying()) {
            resumeAfterPause = true;
            player.stopPlayback();
            player.pauseRender();
            pauseServices();
        } else {
            resumeAfterPause = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    /**
     * Restarts playback 800 ms after resuming, but only if onPause stopped a running preview. The
     * services resume with it, and the play button is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (player != null) {
            player.setBackgroundPaused(false);
        }
        if (resumeAfterPause) {
            resumeAfterPause = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.startPlayback();
                    resumeServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
    }

    /**
     * description:恢复音轨服务并开始播放
     *
     */
    private synchronized void resumeServices() {
        // Each service already bound resumes playing. A missing one is bound instead, and the
        // connection callback then starts it at the player's time.
        if (audioService != null) {
            audioService.play();
        } else {
            bindAudioService();
        }
        if (voiceService != null) {
            voiceService.play();
        } else {
            bindVoiceService();
        }
    }

    /**
     * Used after the preview jumps back to the start. For a clip that is not an image, it seeks
     * the decoder to the render time's offset inside the source file and then resumes video
     * playback.
     */
    private void seekToClipTime(float time_sec) {
        if (player != null && editorController != null) {
            int tmp_cur_clip_index = editorController.getClipIndexByTime(time_sec);
            ArrayList<ClipInfo> tmpList = editorController.getFxData().getClipList();
            if (tmpList != null) {
                LogUtil.debug("ClearVideoPath",
                        "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + tmp_cur_clip_index);
                final ClipInfo tmpInfo = tmpList.get(tmp_cur_clip_index);
                if (tmpInfo.type != MediaType.Image) {
                    // The offset into the source is render time minus the clip's start plus the
                    // clip's trim start. For example, 5.0 - 3.0 + 1.5 = 3.5 s, which is sought as
                    // 3510 ms.
                    final float offset_time_sec = player.getRenderTime()
                            - tmpInfo.gVideoClipStartTime + tmpInfo.trimStartTime;
                    LogUtil.debug(TAG, "prepared===" + player.getRenderTime() + "===" + tmpInfo.gVideoClipStartTime + "===" + tmpInfo.trimStartTime);
                    // Offsets of 0.1 s or less do not seek, but playVideo is still posted for any
                    // clip that is not an image.
                    if (offset_time_sec > 0.1) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity."
                                        + "FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                                player.seekVideo((int) (offset_time_sec * 1000) + 10);
                            }
                        }, 0);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != null) {
                                player.playVideo();
                            }
                        }
                    }, 0);
                }
            }
        }
    }

    /**
     * A timeline scroll moves the preview: it shows the time, marks the player as seeking and
     * forces play mode -1.
     */
    @Override
    public void onTimeChanged(int msec) {
        // The timeline's value is converted to milliseconds through the view's own mapping before
        // it is used.
        msec = timelineView.timelineToMsec((float) msec);
        LogUtil.debug(TAG, "================>" + msec);
        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));
        player.setSeekMoving(true);
        seekPlayerToTime(msec);
        if (player.getPlayMode() != -1) {
            player.setPlayMode(-1);
        }
    }

    @Override
    public void onStickerSelected(FxStickerEntity sticker) {
    }

    /**
     * Touching the timeline pauses a running preview and its sound, shows the play button and the
     * overlay, and hides the sticker handles and the duration button.
     */
    @Override
    public void onTouchStarted(DrawStickerTimelineView timeline) {
        if (player != null) {
            if (player.isPlaying()) {
                player.stopPlayback();
                if (voiceService != null) {
                    voiceService.pause();
                }
                if (audioService != null) {
                    audioService.pause();
                }
                previewButton.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.VISIBLE);
            }
        }
        if (puzzleView != null) {
            puzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(View.GONE);
    }

    /**
     * Runs when the finger leaves the timeline. When active, it jumps to the sticker under the
     * tapped time; otherwise it selects whichever sticker covers the current render time.
     */
    @Override
    public void onTimeClicked(boolean active, float time) {
        LogUtil.debug("xxw2", "onTouchTimelineUp:" + active);
        if (player != null) {
            // The sticker's second-based times are rebuilt from its millisecond times before they
            // are used.
            if (active) {
                currentSticker = findStickerAtTime(time);

                if (currentSticker != null) {
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0f;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0f;
                    float seekTime = 0.0F;
                    // The seek lands just inside whichever end of the sticker is nearer. For
                    // example, with a start of 2, an end of 6 and a tap at 4.5, the midpoint is 4,
                    // so the seek goes to 5.999.
                    if (time >= (currentSticker.startTime + currentSticker.endTime) / 2.0F) {
                        seekTime = currentSticker.endTime - 0.001F;
                    } else {
                        seekTime = currentSticker.startTime + 0.001F;
                    }
                    seekToTime(seekTime);
                    // 滚动到特效开始时间
                    timelineView.scrollToTime((int) (seekTime * 1000), false);
                    seekText.setText(SystemUtility
                            .getTimeMinSecFormt((int) (seekTime * 1000)));
                    // currentCell is the overlay cell at the tapped millisecond. The handle-drag
                    // callbacks keep its time range up to date.
                    currentCell = puzzleView.getTokenList()
                            .findCellAt(
                                    2,
                                    (int) (time * 1000));
                }
            } else {
                // Without an active tap, currentCell is cleared, so handle drags do not change any
                // cell until the next active tap.
                currentCell = null;
                float curTime2 = player.getRenderTime();
                currentSticker = timelineView.getStickerAtSeconds(curTime2);
            }
            // The selected sticker's cell is refreshed at the new time, the handles are shown, the
            // preview is updated and the database is told the sticker is selected.
            if (currentSticker != null) {
                puzzleView
                        .getTokenList()
                        .removeCellAt(
                                2,
                                currentSticker.id);

                refreshStickerView(false);
                puzzleView.setIsDrawShow(true);
                Message msg = new Message();
                msg.what = MSG_UPDATE_MEDIA;
                handler.sendMessage(msg);
                mediaDatabase
                        .updateDrawStickerSort(currentSticker);
            }

            //如果当前效果不是默认效果，说明有贴纸，否则没有贴纸
            updateStickerButtons(currentSticker);
            // The seek flag set in onTimeChanged is cleared 200 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.setSeekMoving(false);
                }
            }, 200);
        }
    }

    /**
     * The first lookup goes through the timeline cursor and may nudge the render time. Later
     * lookups search by the given time.
     */
    private boolean firstLookup = true;
    private boolean windowFocused = false;

    // 根据当前渲染时刻的值，查找对应的特效
    private FxStickerEntity findStickerAtTime(final float time) {
        Log.i(TAG, "====>findStickerEntityForRenderTime");
        FxStickerEntity entity;
        // On the first call, the time argument is ignored and the sticker under the timeline
        // cursor is used.
        if (firstLookup) {
            firstLookup = false;
            entity = timelineView.selectStickerAtCursor(true);
            // When the render time sits exactly on that sticker's end, it is moved 0.001 s forward
            // and the sticker is looked up again. At or past the maximum length it moves 0.001 s
            // back instead, and the sticker is kept.
            if (entity != null && renderTime == entity.endTime) {
                if (renderTime < maxDuration) {
                    renderTime += 0.001F;
                    player.seekTo(renderTime);
                    Log.i(TAG, "editorRenderTime=" + renderTime);
                    entity = timelineView.getStickerAtTime((int) (renderTime * 1000));
                } else {
                    renderTime -= 0.001F;
                    Log.i(TAG, "editorRenderTime=" + renderTime);
                    player.seekTo(renderTime);
                }
            }
        } else {
            // Later calls look up the sticker whose range covers the given time, in milliseconds.
            entity = timelineView.getStickerInRange((int) (time * 1000));
        }
        return entity;
    }

    /**
     * While a handle is dragged, it shows the handle's time, copies the range onto currentCell,
     * refreshes the preview and seeks there. which 0 is the left handle.
     */
    @Override
    public void onStickerHandleDragged(final int which,
                                       final FxStickerEntity sticker) {
        final float seekTime;
        if (which == 0) { //左侧滑块
            if (currentCell != null) {
                currentCell.setTimeRange(sticker.gVideoStartTime,
                        sticker.gVideoEndTime);
            }
            //更新时间轴刻度时间值
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoStartTime));
            seekTime = sticker.gVideoStartTime / 1000.0F;
            // The second-based start is set one second before the handle, and the end one second
            // after it for the right handle. onStickerHandleReleased recomputes both from the
            // millisecond values.
            sticker.startTime = seekTime - 1.0F;
        } else { //右侧滑块
            if (currentCell != null) {
                currentCell.setTimeRange(sticker.gVideoStartTime,
                        sticker.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(sticker.gVideoEndTime));
            seekTime = sticker.gVideoEndTime / 1000.0F;
            sticker.endTime = seekTime + 1.0F;
        }
        handler.sendEmptyMessage(MSG_UPDATE_MEDIA);
        seekToTime(seekTime);
    }

    /**
     * On release, it settles the handle's final time, seeks there and scrolls there. It then
     * copies the range onto the selected cell and shows the handles only if the render time falls
     * inside that range.
     */
    @Override
    public void onStickerHandleReleased(final int which,
                                        final FxStickerEntity sticker) {
        final float finalSeekTime;
        if (which == 0) { //左侧滑块
            // For a video clip, the left handle is snapped to the frame the decoder actually
            // reached, not to the requested time.
            final int tmp_cur_clip_index = seekToTime(sticker.gVideoStartTime / 1000.0F);
            ClipInfo info = editorController.getMediaClip(tmp_cur_clip_index);
            if (info != null && info.type == MediaType.Video) {
                int curPlayingTime = MediaPin.getVideoPosition();
                LogUtil.debug("DrawSticker", "ConfigDrawActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.getRenderTime() * 1000);
                // The clip offset is converted to milliseconds before the cast, e.g. 2.7 s becomes
                // 2700 ms.
                int gVideoClipStartTime = (int) ((info.gVideoClipStartTime - info.trimStartTime) * 1000);
                // The decoder position is moved onto the timeline. For example, a clip start of
                // 3.0 s and a trim of 1.0 s give 2000 ms, and a decoder position of 2500 ms makes
                // the new start 4500 ms.
                int render_time = gVideoClipStartTime + curPlayingTime;
                LogUtil.debug("DrawSticker", "ConfigDrawActivity onTouchThumbUp render_time:" + render_time);
                // A start at or past the end is pulled back to 500 ms before the end, and any
                // start of 20 ms or less becomes 0.
                if (render_time >= sticker.gVideoEndTime) {
                    render_time = sticker.gVideoEndTime - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }
                seekToTime(render_time / 1000.0F);
                sticker.gVideoStartTime = render_time;
            }
            if (currentCell != null) {
                currentCell.setTimeRange(sticker.gVideoStartTime,
                        sticker.gVideoEndTime);
            }
            //更新时间轴刻度时间值
            sticker.startTime = sticker.gVideoStartTime / 1000.0F;
            puzzleView
                    .getTokenList()
                    .removeCellAt(
                            2,
                            sticker.id);
            finalSeekTime = sticker.startTime;
        } else { //右侧滑块
            // A sticker with a path whose end reaches the last 100 ms of the preview is capped at
            // total minus 100 ms; for a 10 s preview, that is 9900.
            if (sticker.moveDragList.size() > 0 && editorController != null
                    && sticker.gVideoEndTime >= (editorController.getFxData().getTotalDuration() * 1000 - 100)) {
                sticker.gVideoEndTime = (int) (editorController.getFxData().getTotalDuration() * 1000 - 100);
            }

            if (currentCell != null) {
                currentCell.setTimeRange(sticker.gVideoStartTime,
                        sticker.gVideoEndTime);
            }
            //更新时间轴刻度时间值
            sticker.endTime = sticker.gVideoEndTime / 1000.0F;
            puzzleView
                    .getTokenList()
                    .removeCellAt(
                            2,
                            sticker.id);
            // The right handle seeks 1 ms inside the new end, so the sticker is still drawn at the
            // seek position.
            finalSeekTime = sticker.endTime - 0.001F;
            seekToTime(finalSeekTime);
        }
        // 滚动到特效开始时间
        timelineView.scrollToTime((int) (finalSeekTime * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (finalSeekTime * 1000)));
        updateStickerButtons(sticker);
        final PuzzleCell cell = puzzleView.getTokenList().getSelectedCell();
        if (cell != null) {
            cell.setTimeRange(sticker.gVideoStartTime,
                    sticker.gVideoEndTime);
        }
        if (sticker.moveDragList.size() > 0) {
            refreshStickerView(false);
        }
        // After 50 ms, the handles are shown only when the render time, in milliseconds, falls
        // inside the cell's range from rangeStart up to but not including rangeEnd.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (player != null && cell != null) {
                    int curRendererTime = (int) (player.getRenderTime() * 1000);
                    if (curRendererTime >= cell.rangeStart && curRendererTime < cell.rangeEnd) {
                        puzzleView.setIsDrawShow(true);
                    } else {
                        puzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50);

        Message msg = new Message();
        msg.what = MSG_UPDATE_MEDIA;
        handler.sendMessage(msg);
    }

    /**
     * Back works like the cancel button: the sticker list is restored and the activity finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by cancel and done. It restores the project's shape, releases the player and
     * services, and returns the project to EditorActivity with result code 9.
     */
    private void finishWithResult(boolean drawConfigured) {
        // On cancel, the copy made in onCreate replaces the edited sticker list.
        if (!drawConfigured) {
            mediaDatabase.setDrawStickerList(drawStickerList);
        }

        // The head clip goes back to index 0 and the tail clip to the end, which rebuilds the list
        // the caller sent.
        if (headClip != null) mediaDatabase.getClipArray().add(0, headClip);
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(
                    mediaDatabase.getClipArray().size(), tailClip);
        }
        // The player and the sound services are released before the result is built, so nothing
        // keeps playing after finish.
        if (player != null) {
            player.stopVideo();
            player.stop();
        }
        glViewContainer.removeAllViews();
        unbindServices();
        Intent returnIntent = new Intent(ConfigDrawActivity.this,
                EditorActivity.class);
        returnIntent.putExtra("serializableImgData", mediaDatabase);
        returnIntent.putExtra("isConfigTextEditor", true);
        returnIntent.putExtra("isConfigStickerEditor", true);
        returnIntent.putExtra("isConfigDrawEditor", drawConfigured);
        returnIntent.putExtra("glWidthConfig", glWidth);
        returnIntent.putExtra("glHeightConfig", glHeight);
        // Both text and sticker flags are always set to true; only the draw flag depends on
        // whether the user confirmed.
        setResult(9, returnIntent);
        finish();
    }

    /**
     * Bitmaps are recycled before the activity is torn down, and the event listener is removed
     * afterwards.
     */
    @Override
    public void onDestroy() {

        if (puzzleView != null) {
            puzzleView.recycleBitmaps();
        }
        super.onDestroy();
        unregisterEventListener();
    }

    /**
     * Binding is asynchronous. When a service is already bound it just plays; otherwise playback
     * starts later in the connection callback.
     */
    private synchronized void bindAudioService() {
        if (audioService != null) {
            audioService.play();
        } else {
            Intent audioIntent = new Intent(self, AudioClipService.class);
            bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
        } else {
            Intent voiceIntent = new Intent(self, VoiceClipService.class);
            bindService(voiceIntent, voiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * The service is stopped before unbinding. A failure is logged and swallowed, so
     * unbindServices still goes on to the voice service.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioService != null) {
                audioService.stop();
                unbindService(audioConnection);
                audioService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindVoiceService() {
        try {
            if (voiceService != null) {
                voiceService.stop();
                unbindService(voiceConnection);
                voiceService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds both services. The audio service is always handled first.
     */
    private synchronized void bindServices() {
        bindAudioService();
        bindVoiceService();
    }

    private synchronized void unbindServices() {
        unbindAudioService();
        unbindVoiceService();
    }

    /**
     * Pauses only the services that are currently bound.
     */
    private synchronized void pauseServices() {
        if (audioService != null) {
            audioService.pause();
        }
        if (voiceService != null) {
            voiceService.pause();
        }
    }

    /**
     * description:预览画面定位到指定时间（毫秒）
     */
    private void seekPlayerToTime(int time) {
        // Seeks only while paused and after the length is known. A target equal to the total is
        // pulled back 1 ms, so 10000 of 10000 becomes 9999, which is 9.999 s.
        if (!player.isPlaying() && totalDurationMs != 0) {
            time = time == totalDurationMs ? time - 1 : time;
            float progress = time / 1000f;
            player.seekTo(progress);
            ArrayList<ClipInfo> clipArray = editorController.getFxData().getClipList();
            if (clipArray != null) {
                int clipIndex = editorController.getClipIndexByTime(progress);
                ClipInfo clip = clipArray.get(clipIndex);
                if (clip.type == MediaType.Video) {
                    // For a video clip, the decoder seeks to the offset inside the source. For
                    // example, 6.0 - 4.0 + 0.5 = 2.5 s, which is 2500 ms. A negative offset is
                    // skipped.
                    float s1 = (progress - clip.gVideoClipStartTime) + clip.trimStartTime;
                    if (s1 >= 0) {
                        player.seekVideo((int) (s1 * 1000));
                    }
                }
            }
        }
    }

    /**
     * The duration button is visible only while a sticker is given. The add button is enabled by
     * the first call and never disabled again here.
     */
    private void updateStickerButtons(FxStickerEntity fxEntity) {
        if (fxEntity != null) {
            durationButton.setVisibility(View.VISIBLE);
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addStickerButton.isEnabled()) {
            addStickerButton.setEnabled(true);
        }
    }

    /**
     * description:改变预览播放控制窗口的大小
     */
    private void initGlView() {
        // Any previous player is torn down first, so repeated calls do not stack surfaces in the
        // container.
        if (player != null) {
            glViewContainer.removeView(player.getView());
            player.stop();
            player = null;
        }
        // The GL helper is reset and its size set to the preview size before the controller is
        // created.
        EditorGlHelper.reset();
        editorController = null;
        player = new VideoPlayerView(this, handler);
        //读取配置文件中预览宽高
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(glWidth,
                glHeight);
        player.getView().setLayoutParams(lp);
        EditorGlHelper.setGlSize(glWidth, glHeight);
        player.getView().setVisibility(View.VISIBLE);
        glViewContainer.removeAllViews();
        glViewContainer.addView(player.getView());
        glViewContainer.setVisibility(View.VISIBLE);
        puzzleView.setVisibility(View.VISIBLE);
        commonPreviewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                glWidth, glHeight, Gravity.CENTER));
        if (editorController == null) {
            player.seekTo(renderTime);
            player.setClipRange(clipIndex, clipIndex + 1);
            // The controller is created after the player has been seeked and given its clip range,
            // so it starts at the caller's position.
            editorController = new MediaDataController(this, player, handler);
            Message msg = new Message();
            msg.what = MSG_PREPARE;
            handler.sendMessage(msg);
            // This runnable runs after MSG_PREPARE, because both go through the same handler in
            // order. By then the controller's data can supply the total length.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (editorController.getFxData() != null) {
                        maxDuration = editorController.getFxData().getTotalDuration();
                        // Converts the length to milliseconds for the timeline; for example,
                        // 12.345 s becomes 12345.
                        totalDurationMs = (int) (maxDuration * 1000);
                        timelineView.setMediaDatabaseWithDuration(mediaDatabase, totalDurationMs);
                        lengthText.setText(SystemUtility.getTimeMinSecFormt((int) (maxDuration * 1000)) + "");
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + maxDuration);
                    }
                    deleteStickerButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Makes sure the player is built only on the first window focus.
     */
    boolean firstFocus = true;

    /**
     * description:控制lenthText长度显示和GlView重新创建
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Set on every call, even when focus is lost, so that delayed popups are allowed to show.
        windowFocused = true;
        // The first focus is when the view sizes are known, so the player is built then. It seeks
        // to the saved position and then places the saved stickers.
        if (hasFocus && firstFocus) {
            //恢复播放记录的进度
            firstFocus = false;

            initGlView();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // For a video clip, the decoder seeks to the clip's trim start plus the offset
                    // into the clip. For example, a render time of 7.5 with a clip start of 5.0
                    // gives the trim start plus 2500 ms.
                    MediaClip clip = mediaDatabase.getClip(clipIndex);
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float tmpRenderTime = editorController
                                .getClipStartTime(clipIndex);
                        int seekTime = (int) ((renderTime - tmpRenderTime) * 1000);
                        player.seekVideo(clip.getTrimStartTime()
                                + seekTime);
                    }
                    timelineView.scrollToTime((int) (renderTime * 1000), false);
                    seekText.setText(SystemUtility
                            .getTimeMinSecFormt((int) (renderTime * 1000)));

                    // Stickers are placed after the seek, so the selection lookup uses the
                    // restored render time.
                    initDrawStickers();
                }
            });

            // Set here, after initGlView has already sent MSG_PREPARE. The message is handled
            // later on this thread, so it still finds the flag true.
            needsInitialPlay = true;
        }


    }

    /**
     * Seeks the preview and, for a video clip, the decoder, then returns the clip index at that
     * time. It returns 0 when there is no player.
     */
    private int seekToTime(float time) {
        int clipIndex = 0;
        if (player == null) {
            return clipIndex;
        }

        player.seekTo(time);
        clipIndex = editorController.getClipIndexByTime(time);
        final MediaClip clip = mediaDatabase.getClip(clipIndex);
        if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
            // seek到相应位置
            float tmpRenderTime = editorController.getClipStartTime(clipIndex);
            // The offset into the clip is added to the clip's trim start in milliseconds. For
            // example, (8.2 - 6.0) * 1000 = 2200.
            int seekTime = (int) ((time - tmpRenderTime) * 1000);
            player.seekVideo(clip.getTrimStartTime() + seekTime);
        }
        return clipIndex;
    }

    /**
     * A new sticker starts at the render time and lasts 2 s, clipped to the preview's end. If the
     * whole preview is 2 s or shorter, the sticker ends at the preview's end.
     */
    private void addSticker(int stickerType, String stickerId,
                            String stickerPath, int stickerWidth, int stickerHeight) {
        if (player == null || mediaDatabase == null) {
            return;
        }
        stickerStartTime = player.getRenderTime();
        // Falls back to the database total when the controller has not yet reported a length.
        if (maxDuration == 0) {
            maxDuration = mediaDatabase.getTotalDuration();
        }
        // For example, with a 10.0 s preview, a start of 9.0 ends at 10.0 and leaves 1.0 s, while
        // a start of 9.7 leaves 0.3 s and is rejected below.
        if (maxDuration <= 2) {
            newStickerEnd = maxDuration;
        } else {
            newStickerEnd = stickerStartTime + 2F;
            if (newStickerEnd > maxDuration) {
                newStickerEnd = maxDuration;
            }
        }
        //判断是否有足够Space可以新建涂鸦
        LogUtil.debug("FreeCell", " stickerStartTime=" + stickerStartTime
                + " | stickerEndTime=" + newStickerEnd);
        boolean hasSpace = true;
        // A sticker shorter than 0.5 s is refused, with a toast and an analytics event.
        if ((newStickerEnd - stickerStartTime) < 0.5F) {
            hasSpace = false;
        }
        if (!hasSpace) {
            ToastUtil.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(self, "CONFIG_DRAW_NO_SPACE_NEW_1",
                    "stickerStartTime:" + stickerStartTime + " stickerEndTime:"
                            + newStickerEnd + " totalDuration:" + maxDuration + " listSize:"
                            + mediaDatabase.getDrawStickerList().size()
                            + " editorRenderTime:" + renderTime);
            return;
        }
        // When the project has no stickers yet, the overlay is set up with the draw sticker token
        // list before the first cell is added.
        if (mediaDatabase.getDrawStickerList().size() == 0) {
            puzzleView
                    .setTokenList("FreePuzzleViewFxDrawStickerEntity");
        }
        // If the overlay has no center yet, the cell is placed at the temporary center.
        // centerPending then lets the matrix listener move it to the sticker's stored position
        // once.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            LogUtil.info("xxw2", "addStickerMethod centerX:"
                    + puzzleView.centerX + "  | centerY:"
                    + puzzleView.centerY);
            LogUtil.info("xxw2", "addStickerMethod centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                    + FreePuzzleView.centerTmpY);
            //没有中心点时，先移动到临时中心点
            puzzleView.moveCellTo(
                    FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            centerPending = true;
        }
        boolean initSuccess = insertSticker(stickerType, stickerId,
                stickerPath, stickerWidth, stickerHeight);
        // The drag-axis tip is shown after popupDelayMs, and only if the preference allows it, the
        // insert worked, and the activity is still focused and not finishing.
        if (VideoEditorPrefs.shouldShowDrawDragAxisTip(this) && initSuccess) {
            timelineView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing() && windowFocused) {
                        PopupWindowHelper.showCenterTips(self,
                                timelineView,
                                R.string.popup_tap_clip_tips,
                                0, 0, 0);
                    }
                }
            }, popupDelayMs);
        }
    }

    /**
     * Builds the overlay cell and the database entity for a new sticker, links them by id and
     * syncs the time range with the timeline. It returns false only when there is nothing to add
     * or the database gives back no entity.
     */
    private boolean insertSticker(int stickerType, String stickerId,
                                  String stickerPath, int stickerWidth, int stickerHeight) {
        // A sticker needs a positive type or a path. onActivityResult passes type 0, so there the
        // path decides.
        if (stickerType > 0 || stickerPath != null) {
            currentSticker = null;
            puzzleView.setVisibility(View.VISIBLE);
            puzzleView.setIsDrawShow(true);//显示拖动区域
            // The border array holds the cell's size in its third and fourth entries.
            int[] border = {0, 0, 128, 128};
            if (stickerWidth > 0) {
                border[2] = stickerWidth;
            } else {
                // With no width given, the default 128 is scaled by the preview width over 720. A
                // 1080 preview gives 192. A missing height copies the width.
                border[2] = (int) (128 * ((float) glWidth / 720f));
            }
            if (stickerHeight > 0) {
                border[3] = stickerHeight;
            } else {
                border[3] = border[2];
            }
            PuzzleCell cell = puzzleView.addText(
                    "d",
                    border,
                    2);
            RectF rectf = cell.getBoundRect();
            // The entity is created centered in the preview, with the cell's measured bounds as
            // its size and the current preview size as its edit size.
            currentSticker = mediaDatabase.addDrawSticker(stickerPath, stickerType, stickerId, stickerStartTime,
                    newStickerEnd, glWidth / 2,
                    glHeight / 2,
                    rectf.right - rectf.left, rectf.bottom - rectf.top, 0, border, player.getView().getX(), player.getView().getY(), glWidth,
                    glHeight);
            if (currentSticker == null) {
                return false;
            }
            puzzleView.setStickerCellListener(new FreePuzzleView.StickerCellListener() {

                @Override
                public void onCellEvent(PuzzleCell cell) {
                    onStickerCellStateChanged(cell);
                }
            });

            puzzleView.invalidate();
            timelineView.isDragSelect = false;
            // The sticker and the cell get the same millisecond range, and the cell takes the
            // entity's id, which is how the other callbacks match cells to stickers.
            currentSticker.gVideoStartTime = (int) (stickerStartTime * 1000);
            currentSticker.gVideoEndTime = (int) (newStickerEnd * 1000);
            cell.setTimeRange(currentSticker.gVideoStartTime,
                    currentSticker.gVideoEndTime);
            cell.setId(currentSticker.id);
            // 保存放大缩小旋转的参数到涂鸦实体
            cell.setMatrixChangeListener(new PuzzleCell.MatrixChangeListener() {

                @Override
                public void onMatrixChanged(float[] matrixValues,
                                            Matrix matrix) {
                    if (currentSticker != null) {
                        // While centerPending is set, the first matrix change with a center Y
                        // different from the stored Y moves the cell to the stored position once
                        // and clears the flag.
                        if (centerPending
                                && (int) (cell.getCenter().y) != currentSticker.stickerPosY) {
                            centerPending = false;
                            LogUtil.info("xxw2", "OnInitCell centerY:"
                                    + cell.getCenter().y
                                    + "  | stickerPosY:"
                                    + currentSticker.stickerPosY);
                            puzzleView.moveCellTo(
                                    (int) currentSticker.stickerPosX,
                                    (int) currentSticker.stickerPosY);
                        }
                        // Every matrix change copies the cell's matrix and center into the sticker
                        // and asks for a preview update.
                        cell.getMatrix()
                                .getValues(currentSticker.matrix_value);
                        PointF pf = cell.getCenter();
                        currentSticker.stickerPosX = pf.x;
                        currentSticker.stickerPosY = pf.y;
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_MEDIA;
                        handler.sendMessage(msg);
                    }
                }
            });
            // If the timeline cannot fit the sticker's range, a toast and an analytics event
            // report it. The method still returns true, so the tip popup can follow.
            boolean success = timelineView.syncStickerTime(currentSticker);
            if (success) {
                updateStickerButtons(currentSticker);
            } else {
                ToastUtil.show(R.string.timeline_not_space);
                MobclickAgent.onEvent(self, "CONFIG_DRAW_NO_SPACE_NEW_2",
                        "stickerStartTime" + stickerStartTime + "stickerEndTime"
                                + newStickerEnd);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Set when a cell was parked at the overlay's temporary center. It is cleared by the first
     * matrix change that reports a new center Y.
     */
    boolean centerPending = false;

    /**
     * 初始化涂鸦
     */
    private void initDrawStickers() {
        // Rebuilds one non-editable overlay cell per saved sticker, then selects the sticker at
        // the render time and shows its handles.
        if (puzzleView.centerX == 0 && puzzleView.centerY == 0) {
            LogUtil.info("xxw2", "initStickerFreePuzzleView centerX:"
                    + puzzleView.centerX + "  | centerY:"
                    + puzzleView.centerY);
            LogUtil.info("xxw2", "initStickerFreePuzzleView centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                    + FreePuzzleView.centerTmpY);
            //没有中心点时，先移动到临时中心点
            puzzleView.moveCellTo(
                    FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            centerPending = true;
        }
        // Cells are created only when the project already has stickers. In every case the buttons
        // are updated at the end.
        if (mediaDatabase.getDrawStickerList().size() > 0) {
            puzzleView
                    .setTokenList("FreePuzzleViewFxDrawStickerEntity");
            for (FxStickerEntity stickerEntity : mediaDatabase.getDrawStickerList()) {
                PuzzleCell cell = puzzleView.addText(
                        "d",
                        stickerEntity.border,
                        2);
                puzzleView.setStickerCellListener(new FreePuzzleView.StickerCellListener() {

                    @Override
                    public void onCellEvent(PuzzleCell cell) {
                        onStickerCellStateChanged(cell);
                    }
                });

                // Cell ranges are converted from the sticker's seconds to milliseconds; for
                // example, 1.25 s to 3.5 s becomes 1250 to 3500.
                cell.setTimeRange((int) (stickerEntity.startTime * 1000),
                        (int) (stickerEntity.endTime * 1000));
                cell.setMatrixChangeListener(new PuzzleCell.MatrixChangeListener() {

                    @Override
                    public void onMatrixChanged(float[] matrixValues,
                                                Matrix matrix) {
                    }
                });
                puzzleView.setResetLayout(false);
                puzzleView.setBorder(stickerEntity.border);
                // Saved cells are not editable. The selected one is brought forward later through
                // removeCellAt and refreshStickerView.
                cell.setEditable(false);
                cell.setId(stickerEntity.id);
                // A rotate_init of 0 leaves the cell to set up its own rotation. Any other value
                // is applied, and the cell's own initial rotation is turned off.
                if (stickerEntity.rotate_init != 0) {
                    cell.rotation = stickerEntity.rotate_init;
                    cell.needInitRotation = false;
                }
                Matrix matrix = new Matrix();
                // The saved matrix values restore each cell's position, scale and rotation.
                matrix.setValues(stickerEntity.matrix_value);

                cell.setMatrix(matrix);
            }
            //初始化选中涂鸦的位置
            currentSticker = findStickerAtTime(player.getRenderTime());
            if (currentSticker != null) {
                puzzleView
                        .getTokenList()
                        .removeCellAt(
                                2,
                                currentSticker.id);
                // The handles and refresh run after a 50 ms delay. A sticker edited at another
                // preview size gets two refreshes, as in onTouchPoint.
                handler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        puzzleView.setVisibility(View.VISIBLE);
                        puzzleView.setIsDrawShow(true);//显示拖动区域
                        if (currentSticker.stickerModifyViewWidth != glWidth || currentSticker.stickerModifyViewHeight != glHeight) {
                            refreshStickerView(false);
                        }
                        refreshStickerView(false);
                    }
                }, 50);
            }
        }
        updateStickerButtons(currentSticker);
    }

    /**
     * 按当前预览尺寸和播放时间刷新选中和未选中涂鸦的位置
     *
     * @param sendMessage
     */
    private void refreshStickerView(boolean sendMessage) {
        // Places the selected cell, and the cells of other stickers with paths, at their positions
        // for the current render time, scaled from the size each sticker was edited at to the
        // current preview size. It needs both a selected cell and a current sticker.
        PuzzleCell cell = puzzleView.getTokenList().getSelectedCell();
        if (cell != null && currentSticker != null) {
            float modifyWidth;
            // An edit size of 0 means the sticker was never measured, and it is treated as the
            // current size, which gives scale 1.
            if (currentSticker.stickerModifyViewWidth == 0) {
                modifyWidth = glWidth;
            } else {
                modifyWidth = currentSticker.stickerModifyViewWidth;
            }
            float modifyHeight;
            if (currentSticker.stickerModifyViewHeight == 0) {
                modifyHeight = glHeight;
            } else {
                modifyHeight = currentSticker.stickerModifyViewHeight;
            }

            // The smaller of the two ratios keeps the sticker inside the preview. An edit size of
            // 720×720 in a 1080×1280 preview gives min(1.5, 1.78) = 1.5.
            float scale = Math.min(glWidth / modifyWidth, glHeight / modifyHeight);
            float renderTime = player.getRenderTime();
            // Other stickers are moved only if they have a path and their range, start included
            // and end excluded, covers the render time.
            for (FxStickerEntity entity : mediaDatabase.getDrawStickerList()) {
                if (entity.id != currentSticker.id && entity.moveDragList.size() != 0 && renderTime >= entity.startTime && renderTime < entity.endTime) {
                    puzzleView.getTokenList().removeCellAt(2, entity.id);
                    float posX = entity.stickerPosX;
                    float posY = entity.stickerPosY;
                    //更新拖动轨迹中心点坐标
                    if (entity.moveDragList.size() > 0) {
                        FxMoveDragEntity curMoveDrag = findMoveDragAt(entity,
                                renderTime);
                        if (curMoveDrag != null) {
                            posX = curMoveDrag.posX;
                            posY = curMoveDrag.posY;
                        }
                    }
                    // Coordinates are scaled by the same ratios as the selected sticker's edit
                    // size.
                    float targetX = posX * glWidth / modifyWidth;
                    float targetY = posY * glHeight / modifyHeight;
                    PointF pf2 = cell.getCenter();
                    // No move is made when the centers already match to the whole pixel.
                    if ((int) pf2.x == (int) targetX
                            && (int) pf2.y == (int) targetY) {
                        continue;
                    }
                    puzzleView.moveCellTo(targetX, targetY);
                }
            }
            puzzleView.getTokenList().removeCellAt(2, currentSticker.id);
            float posX = currentSticker.stickerPosX;
            float posY = currentSticker.stickerPosY;
            FxMoveDragEntity curMoveDragEntity = null;
            //更新拖动轨迹中心点坐标
            if (currentSticker.moveDragList.size() > 0) {
                // A sticker with a path takes its position from the path segment at the render
                // time, not from its base position.
                curMoveDragEntity = findMoveDragAt(currentSticker, renderTime);
                if (curMoveDragEntity != null) {
                    posX = curMoveDragEntity.posX;
                    posY = curMoveDragEntity.posY;
                }
            }
            // For example, an X of 360 edited at width 720 and shown at 1080 lands at 540.
            float targetX = posX * glWidth / modifyWidth;
            float targetY = glHeight * posY / modifyHeight;

            PointF pf2 = cell.getCenter();
            boolean changed = false;
            if ((int) pf2.x != (int) targetX || (int) pf2.y != (int) targetY) {
                puzzleView.moveCellTo(targetX, targetY);
                changed = true;
            }
            // Any scale other than 1 is applied with no rotation, and the change is recorded.
            if (scale != 1.0F) {
                puzzleView.scaleAndRotateCell(scale, scale, 0.0F);
                changed = true;
            }
            // After a rescale, the sticker's size is multiplied by the scale and the current
            // preview size is stored as its edit size, so the next refresh finds scale 1.
            if (changed) {
                if (currentSticker.stickerModifyViewWidth != glWidth || currentSticker.stickerModifyViewHeight != glHeight) {
                    currentSticker.stickerWidth = currentSticker.stickerWidth * scale;
                    currentSticker.stickerHeight = currentSticker.stickerHeight * scale;
                    currentSticker.stickerModifyViewWidth = glWidth;
                    currentSticker.stickerModifyViewHeight = glHeight;
                }
                // The matrix is saved only when no path segment supplied the position, because a
                // path position belongs to one moment in time.
                if (curMoveDragEntity == null) {
                    cell.getMatrix().getValues(currentSticker.matrix_value);
                }

            }
            // Only callers that pass true also rebuild the preview here.
            if (sendMessage) {
                Message msg = new Message();
                msg.what = MSG_UPDATE_MEDIA;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 涂鸦面板状态变化（删除）
     */
    public void onStickerCellStateChanged(final PuzzleCell cell) {
        // Posted to the handler, so the deletion runs after the overlay's current event finishes.
        // Only cells of type 2 are deleted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (cell.type) {
                    case 2:
                        if (puzzleView != null) {
                            deleteSticker(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 删除涂鸦
     */
    private void deleteSticker(boolean bNewSticker) {
        // Deletes the current sticker from the database and, unless it is a new sticker, its
        // overlay cell. It then selects whichever sticker covers the render time.
        if (player == null) {
            return;
        }
        if (currentSticker == null) {
            return;
        }

        // The sticker is removed from the database before currentSticker is replaced, so the right
        // entity is deleted.
        mediaDatabase.deleteDrawSticker(currentSticker);
        currentSticker = null;

        if (!bNewSticker) {
            if (puzzleView.getTokenList() != null) {
                PuzzleCell cell = puzzleView.getTokenList()
                        .getSelectedCell();
                if (cell != null) {
                    puzzleView.getTokenList().removeCell(cell);
                    puzzleView.setIsDrawShowAll(false);
                }
            }
        }
        // The next selection comes from the timeline at the render time and may be null, which
        // hides the duration button.
        currentSticker = timelineView.getStickerAtSeconds(player.getRenderTime());
        timelineView.setCurStickerEntity(currentSticker);
        updateStickerButtons(currentSticker);
        if (currentSticker != null && puzzleView.getTokenList() != null) {
            puzzleView
                    .getTokenList()
                    .removeCellAt(
                            2,
                            currentSticker.id);
            puzzleView.setIsDrawShow(true);//显示拖动区域
            refreshStickerView(false);
        }
        Message msg = new Message();
        msg.what = MSG_UPDATE_MEDIA;
        handler.sendMessage(msg);
    }

    private void registerEventListener() {
        // Event id 5 is registered here and removed in unregisterEventListener.
        EventBus.getInstance().register(Integer.valueOf(5), drawListener);
    }

    private void unregisterEventListener() {
        EventBus.getInstance().unregister(5, drawListener);
    }

    /**
     * 预览画面与工具栏按钮的点击侦听器，用来设置预览暂停和播放
     *
     */
    private class ToolbarClickListener implements View.OnClickListener {

        /**
         * Tapping the preview pauses it, play starts it, add checks space and a count limit, and
         * back and next finish with cancel or confirm.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //预览窗口
                case R.id.fl_preview_container_conf_draw:
                    // A tap only does something while the preview is playing. It pauses the
                    // preview and the sound, then selects the sticker under the timeline cursor
                    // and refreshes it with a preview update.
                    if (player != null && player.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                        puzzleView.setVisibility(View.VISIBLE);
                        player.stopPlayback();
                        pauseServices();
                        currentSticker = timelineView.selectStickerAtCursor(true);
                        if (currentSticker != null) {
                            puzzleView
                                    .getTokenList()
                                    .removeCellAt(
                                            2,
                                            currentSticker.id);
                            refreshStickerView(true);
                            puzzleView.setIsDrawShow(true);//显示拖动区域
                            mediaDatabase
                                    .updateDrawStickerSort(currentSticker);
                        }
                    }
                    break;
                //播放按钮
                case R.id.btn_preview_conf_draw:
                    // Play hides the overlay and the sticker handles, resumes the sound services
                    // before starting the player, and clears the timeline selection.
                    if (player != null && !player.isPlaying()) {
                        previewButton.setVisibility(View.GONE);
                        puzzleView.setVisibility(View.GONE);
                        //取消涂鸦选中标识
                        puzzleView.setIsDrawShowAll(false);
                        durationButton.setVisibility(View.GONE);
                        resumeServices();
                        player.startPlayback();
                        timelineView.clearSelection();
                        if (player.getPlayMode() != -1) {
                            player.setPlayMode(-1);
                        }
                    }
                    break;
                //添加涂鸦按钮
                case R.id.ib_add_sticker_conf_draw:
                    // Adding is refused while playing, when the database reports no room at the
                    // timeline's position and duration, or when 5 or more stickers already cover
                    // the current millisecond.
                    if (player != null) {
                        if (player.isPlaying()) {
                            ToastUtil.show(R.string.voice_info1);
                            return;
                        }
                        //时间轴滑动块当前位置已经被占用 不可以添加
                        boolean hasSpace = mediaDatabase
                                .requestMultipleSpace(
                                        timelineView.getMsecForTimeline(),
                                        timelineView.getDurationMsec());
                        // The room check uses the timeline's position and duration in
                        // milliseconds.
                        if (!hasSpace) {
                            //显示时间轴已经没有空间了
                            ToastUtil.show(R.string.timeline_not_space);
                            return;
                        }
                        int msec = (int) (player.getRenderTime() * 1000);
                        if (timelineView.countStickersAtTime(msec) >= 5) {
                            ToastUtil.show(
                                    R.string.draw_count_limit_info);
                            return;
                        }
                        // No sticker is added here. The button only sets the player's static
                        // capture flag and shows a loading toast; the sticker itself comes back
                        // through onActivityResult.
                        VideoPlayerView.needCaptureVideo = true;
                        ToastUtil.show(getResources().getString(R.string.loading));
                    }
                    break;
                //取消按钮
                case R.id.rl_back:
                    // Cancel: the saved sticker list is restored.
                    finishWithResult(false);
                    break;
                //完成按钮
                case R.id.rl_next:
                    finishWithResult(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the editor's material events. For event 5 it opens DrawStickerActivity with the
     * preview size, under request code 10.
     */
    private class DrawEventListener implements EditorEventListener {
        @Override
        public void onMaterialEvent(MaterialEvent event) {
            if (event.getEventId() == 5) {
                Intent intent3 = new Intent(self,
                        DrawStickerActivity.class);
                intent3.putExtra("glWidthEditor",
                        glWidth);
                intent3.putExtra("glHeightEditor",
                        glHeight);
                startActivityForResult(
                        intent3,
                        10);
            }
        }
    }

    /**
     * 添加涂鸦返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only a RESULT_OK reply to request 10 that carries data adds a sticker. Width and height
        // fall back to the screen width.
        LogUtil.debug(TAG, "onActivityResult===========");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // The sticker gets type 0 and a fixed id, and its path is recorded among the
                    // recent stickers.
                    if (data != null) {
                        userAddedSticker = true;
                        addSticker(
                                0,
                                "UserAddSticker",
                                data.getStringExtra("draw_sticker_path"),
                                data.getIntExtra("draw_sticker_width",
                                        screenWidth),
                                data.getIntExtra("draw_sticker_height",
                                        screenWidth));
                        saveRecentStickers(data.getStringExtra("draw_sticker_path"), 3);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean userAddedSticker = false;

    /**
     * 把用户添加的涂鸦路径记录到最近使用的表情列表中
     *
     * @param stickerPath 涂鸦图片路径
     * @param fixLength   未使用
     */
    public void saveRecentStickers(String stickerPath, int fixLength) {
        // Rewrites the comma-separated recent list. The first four kept entries become "fixed1",
        // the new path follows them, and the remaining old entries come after.
        SharedPreferences sharedPreferences = getSharedPreferences("emoji_preferences", MODE_PRIVATE);

        int limit = 4;
        int count = 0;
        String str = "";
        str = sharedPreferences.getString("user_addsticker_emoji", "");
        String[] strings = null;
        // A stored list with fewer than four entries is replaced by four "fixed1" placeholders, so
        // there are always four slots ahead of the path.
        if (str == null) {
            strings = new String[]{"fixed1", "fixed1", "fixed1", "fixed1"};
        } else {
            strings = str.split(",");
            if (strings.length < 4) {
                strings = new String[]{"fixed1", "fixed1", "fixed1", "fixed1"};
            }
        }
        List<String> fixedList = Arrays.asList(strings);
        StringBuilder sb = new StringBuilder();
        // Entries equal to the path, and empty ones, are skipped, which moves an existing path to
        // the front slot. For example, "a,b,c,d,e" with path "p" becomes
        // "fixed1,fixed1,fixed1,fixed1,p,e,".
        for (String tempObj : fixedList) {
            if (!tempObj.equals(stickerPath)) {
                if (!TextUtils.isEmpty(tempObj)) {
                    String previous = tempObj;
                    // The counter goes up on every kept entry. The path is written only once four
                    // other entries have been emitted.
                    if (count++ < limit) {
                        previous = "fixed1";
                    }
                    // Stops once the counter reaches 36, which bounds the stored list.
                    if (count >= 36) {
                        break;
                    }
                    sb.append(previous).append(",");
                    if (count == limit) {
                        //前4个固定项之后插入新添加的涂鸦
                        sb.append(stickerPath).append(",");
                        count += 1;
                    }
                }
            }
        }
        str = sb.toString();
        // commit writes the preference synchronously before returning.
        sharedPreferences.edit().putString("user_addsticker_emoji", str).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "ConfigDrawActivity stopped");
        // In the background the player is only marked paused. The rendered surface is cleared only
        // when FxConfig.releaseSurface is on.
        if (player != null) {
            player.setBackgroundPaused(true);

            if (true == FxConfig.releaseSurface) {
                if (player.getView() != null) {
                    HLRenderThread.clearRenderedSurface();
                }
            }
        }

    }

    /**
     * Opens the exact-time dialog for the selected sticker. It is refused during playback and
     * before the player and controller exist.
     */
    private void showDurationDialog() {
        if (player == null) {
            return;
        }
        if (editorController == null) {
            return;
        }
        if (currentSticker == null) {
            return;
        }
        if (player.isPlaying()) {
            ToastUtil
                    .show(R.string.voice_info1);
            return;
        }
        // The millisecond range is refreshed from the second-based times, so the dialog opens with
        // the current values.
        currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
        final View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //获取选中的开始和结束时间
                int[] times = (int[]) view.getTag();
                // The clicked view's tag holds an int pair with the start and end in milliseconds.
                // Whichever values differ from the sticker's are applied.
                boolean changed = false;
                //两个滑块同时变化值
                if (times[0] != currentSticker.gVideoStartTime
                        && times[1] != currentSticker.gVideoEndTime) {
                    // When both values change, the timeline scrolls 1 ms past the new start.
                    currentSticker.gVideoStartTime = times[0];
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0F;
                    currentSticker.gVideoEndTime = times[1];
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0F;
                    timelineView.scrollToTime(
                            currentSticker.gVideoStartTime + 1, true);
                    changed = true;
                }
                //左侧滑块滑动时间值
                else if (times[0] != currentSticker.gVideoStartTime) {
                    currentSticker.gVideoStartTime = times[0];
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000.0F;
                    timelineView.scrollToTime(
                            currentSticker.gVideoStartTime + 1, true);
                    changed = true;
                }
                //右侧滑块滑动时间值
                else if (times[1] != currentSticker.gVideoEndTime) {
                    // A changed end alone is stored 1 ms later than entered, and the timeline
                    // scrolls 1 ms before it. For example, 5000 is stored as 5001 and scrolled to
                    // 5000.
                    currentSticker.gVideoEndTime = times[1] + 1;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000.0F;
                    timelineView.scrollToTime(currentSticker.gVideoEndTime - 1, true);
                    changed = true;
                }
                // Only a real change updates the selected cell's range, refreshes it and rebuilds
                // the preview.
                if (changed) {
                    final PuzzleCell cell = puzzleView.getTokenList().getSelectedCell();
                    if (cell != null) {
                        cell.setTimeRange(currentSticker.gVideoStartTime,
                                currentSticker.gVideoEndTime);
                        refreshStickerView(false);
                    }
                    Message msg = new Message();
                    msg.what = MSG_UPDATE_MEDIA;
                    handler.sendMessage(msg);
                }
            }
        };
        float cur_time = player.getRenderTime();
        int cur_progress = (int) (cur_time * 1000);
        // The dialog's upper limit is the preview length in milliseconds.
        int maxProgress = (int) (editorController.getFxData().getTotalDuration() * 1000);
        DialogUtils.showDurationInputDialog(
                self,
                clickListener,
                null,
                maxProgress,
                cur_progress,
                currentSticker.gVideoStartTime,
                currentSticker.gVideoEndTime);
    }

    /**
     * The start and end chosen by addSticker, in seconds. insertSticker uses them for the new
     * entity and its range.
     */
    private float stickerStartTime = 0.0f;
    private float newStickerEnd = 0.0f;

    //获取渲染时间内的拖动轨迹
    private FxMoveDragEntity findMoveDragAt(FxStickerEntity entity, float time) {
        // Returns the path segment for a time. Before the first start, it returns the first
        // segment; at or after the last end, the last; otherwise the first segment whose window,
        // from the previous segment's end to its own end, holds the time. It returns null when
        // there is no path.
        if (entity != null) {
            int count = entity.moveDragList.size();
            if (count > 0) {
                FxMoveDragEntity first = entity.moveDragList.get(0);
                if (time <= first.startTime) {
                    return first;
                }
                // For example, with segments 1 to 2 and 2 to 3.5: time 0.5 gives the first, 2.7
                // gives the second, and 4 gives the last.
                float prevDragEnd = first.startTime;
                FxMoveDragEntity end = entity.moveDragList.get(count - 1);
                if (time >= end.endTime) {
                    return end;
                }
                for (FxMoveDragEntity drag : entity.moveDragList) {
                    if (time >= prevDragEnd && time < drag.endTime) {
                        return drag;
                    }
                    prevDragEnd = drag.endTime;

                }
            }
        }
        return null;
    }

    /**
     * Every message is dropped until both the player and the controller exist.
     */
    private class DrawHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (player == null || editorController == null) {
                return;
            }
            switch (msg.what) {
                // Message 0 ends any running drag recording, resets the play state and selects the
                // sticker at time 0.
                case 0:
                    // Ending a recording here merges the path the same way onCellChanged does. It
                    // also keeps the sticker stretched to 0.01 s before the preview's end and
                    // shows a toast that playback stopped.
                    if (dragging) {
                        dragging = false;
                        puzzleView.setVisibility(View.GONE);
                        if (currentSticker.moveDragList.size() > 0) {
                            if (currentMoveDrag != null) {
                                currentSticker.moveDragList
                                        .add(currentMoveDrag);
                            }
                        } else {
                            currentSticker.moveDragList
                                    .addAll(moveDragList);
                        }
                        currentSticker.endTime = editorController.getFxData()
                                .getTotalDuration() - 0.01F;
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        puzzleView.invalidate();
                        puzzleView.invalidate();
                        PuzzleCell cell = puzzleView.getTokenList().getSelectedCell();
                        if (cell != null) {
                            cell.setTimeRange(currentSticker.gVideoStartTime,
                                    currentSticker.gVideoEndTime);
                        }
                        ToastUtil
                                .show(R.string.move_drag_video_play_stop);
                        moveDragList = null;
                        currentMoveDrag = null;

                    }
                    player.resetPlayState();
                    puzzleView.setVisibility(View.VISIBLE);

                    // The selection moves to the sticker at time 0, or the handles are hidden when
                    // there is none.
                    currentSticker = timelineView.getStickerAtTime(0);

                    if (currentSticker != null) {
                        puzzleView
                                .getTokenList()
                                .removeCellAt(
                                        2,
                                        currentSticker.id);
                        refreshStickerView(true);
                        puzzleView.setIsDrawShow(true);//显示拖动区域
                    } else {
                        puzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.isDragSelect = false;
                    timelineView
                            .setCurStickerEntity(currentSticker);
                    updateStickerButtons(currentSticker);
                    break;
                // Reads the current and total times, syncs the sound services to the timeline, and
                // moves the timeline with playback.
                case 3: {
                    Bundle b = msg.getData();
                    float cur_time = b.getFloat("cur_time");
                    float total_time = b.getFloat("total_time");
                    int cur_progress = (int) (cur_time * 1000);
                    int total_progress = (int) (total_time * 1000);
                    // A progress value 1 ms short of the total is rounded up to the total; for
                    // example, total 10.0 s and current 9.999 s give 10000.
                    if (cur_progress == total_progress - 1) {
                        cur_progress = total_progress;
                    }
                    if (audioService != null) {
                        audioService.updateTime(timelineView.getMsecForTimeline());
                        audioService.syncPlayback(editorController, cur_progress);
                    }
                    if (voiceService != null) {
                        voiceService.updateTime(timelineView.getMsecForTimeline());
                    }
                    seekText.setText(""
                            + SystemUtility.getTimeMinSecFormt(cur_progress));
                    LogUtil.debug(TAG, "================>" + cur_time
                            + "--->" + cur_progress);
                    // At time 0 the sound services stop if the preview is not playing, and the
                    // timeline returns to 0. seekToClipTime then re-seeks the first clip's video.
                    if (cur_time == 0.0F) {
                        if (!player.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stop();
                            }
                            if (audioService != null) {
                                audioService.stop();
                            }
                        }
                        timelineView.scrollToTime(0, false);
                        seekText.setText(SystemUtility
                                .getTimeMinSecFormt(0));
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        //播放完毕seek的时候跳回第0个特效
                        seekToClipTime(cur_time);
                    } else if (player.isPlaying()) {
                        // While recording a path, the sticker's millisecond end is set to the
                        // current time whenever the current time plus 250 ms passes that end.
                        if (dragging && currentSticker != null
                                && (cur_time + 0.25F) * 1000 > currentSticker.gVideoEndTime) {
                            currentSticker.gVideoEndTime = (int) (cur_time * 1000);
                        }

                        timelineView.scrollToTime(cur_progress, false);
                        seekText.setText("" + SystemUtility.getTimeMinSecFormt(cur_progress));
                    }

                    int curClipIndex = Integer.valueOf(editorController
                            .getClipIndexByTime(cur_time));
                    // On a clip change, moving from video to image stops and clears the video
                    // layer, and moving from image to image clears it. Both indexes must be inside
                    // the clip list.
                    if (lastClipIndex != curClipIndex) {
                        ArrayList<ClipInfo> clipArray1 = editorController.getFxData().getClipList();
                        if (clipArray1 != null) {
                            if (lastClipIndex >= 0 && (clipArray1.size() - 1) >= lastClipIndex && curClipIndex >= 0 && (clipArray1.size() - 1) >= curClipIndex) {
                                ClipInfo firstClip = clipArray1.get(lastClipIndex);
                                ClipInfo secondClip = clipArray1.get(curClipIndex);
                                if (firstClip.type == MediaType.Video && secondClip.type == MediaType.Image) {
                                    player.stopVideo();
                                    player.requestClearVideo();
                                } else if (firstClip.type == MediaType.Image && secondClip.type == MediaType.Image) {
                                    player.requestClearVideo();
                                }
                            }
                            lastClipIndex = curClipIndex;
                        }
                    }
                    break;
                }
                // Loads the project into the controller, resets its data and sets play mode 1. It
                // does nothing unless needsInitialPlay is set.
                case MSG_PREPARE:
                    if (needsInitialPlay) {
                        editorController.initData(mediaDatabase);
                        editorController.resetData(true, 0);
                        player.setPlayMode(1);
                    }
                    break;
                // The "state" value is read but not used, and the decoder is re-seeked to the
                // current render time.
                case 25: {
                    Bundle bnd = msg.getData();
                    bnd.getBoolean("state");
                    seekToClipTime(player.getRenderTime());
                    break;
                }
                case MSG_UPDATE_MEDIA:
                    // Skips the message when an overlay update is already in progress.
                    if (!handlingUpdate && editorController != null) {
                        handlingUpdate = true;
                        editorController.updateOverlayData(mediaDatabase);
                        handlingUpdate = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
