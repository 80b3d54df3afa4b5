/*
 * Lets the user place, move, resize, rotate and time stickers over a preview of a video project,
 * then hands the edited project back to the screen that started it. onCreate reads a MediaDatabase
 * from the intent and sets aside any leading or trailing append clip. On first window focus it
 * builds a VideoPlayerView and a MediaDataController and restores a token in a FreePuzzleView
 * overlay for each stored sticker. Timeline callbacks, overlay gesture callbacks and the
 * main-thread ProgressHandler all share currentSticker and the drag-recording state, and they push
 * every edit to the renderer by sending MSG_UPDATE_STICKER. Audio and voice services are bound
 * when preview playback starts. exitEditor puts the set-aside clips back and returns the database
 * as the activity result; the back path first restores the sticker list copied at start.
 */
package com.obsavel.videoeditor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.PingStartUtilAdStickerSelectSolo;
import com.obsavel.videoeditor.emoji.EmojiView;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.event.EditorEventListener;
import com.obsavel.videoeditor.event.MaterialEvent;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.gifdecoder.GifView;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.painttool.BitmapSaver;
import com.obsavel.videoeditor.painttool.PaintFileUtil;
import com.obsavel.videoeditor.painttool.StringValidator;
import com.obsavel.videoeditor.painttool.UriUtil;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.PopupWindowHelper;
import com.obsavel.videoeditor.tool.PuzzleCell;
import com.obsavel.videoeditor.tool.StickerTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ClipListCopier;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Serves as the emoji panel's event listener and the sticker timeline's listener, so panel clicks
 * and timeline drags land directly in the methods below.
 */
public class ConfigStickerActivity extends BaseActivity implements EmojiView.EventListener,
        StickerTimelineView.TimelineListener {

    // handler messages
    private static final int MSG_PLAY_COMPLETE = 0;
    /**
     * MSG_PLAY_TIME, MSG_PLAY_COMPLETE and MSG_VIDEO_PREPARED are only received here; the activity
     * itself sends only MSG_RESET_MEDIABASE and MSG_UPDATE_STICKER. The MSG_PLAY_TIME bundle
     * carries "cur_time" and "total_time" as float seconds.
     */
    private static final int MSG_PLAY_TIME = 3;
    /**
     * Sent once by setupPlayer. ProgressHandler loads the database into the controller only if
     * pendingInit is already true when the message is handled.
     */
    private static final int MSG_RESET_MEDIABASE = 8;
    /**
     * On this message the handler re-aligns the video decoder with the render position through
     * seekToClipStart.
     */
    private static final int MSG_VIDEO_PREPARED = 25;
    /**
     * Every sticker edit sends this. The handler answers by pushing the whole sticker data of
     * mediaDatabase to the controller.
     */
    private static final int MSG_UPDATE_STICKER = 33;

    // activity request codes
    private static final int REQUEST_CODE_CROP_IMAGE = 20;
    /**
     * The camera writes to the fixed temp file from createCameraUri, and a successful capture goes
     * straight on to the crop screen.
     */
    private static final int REQUEST_CODE_PICK_CAMERA = 21;
    /**
     * Used by both pickImage and pickGif. onActivityResult tells a GIF from a still image by the
     * ".gif" extension of the resolved path.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 22;
    /**
     * Results with this code resolve the path through UriUtil, falling back to a content query,
     * and add the file without resizing.
     */
    private static final int REQUEST_CODE_PICK_FILE = 23;
    /**
     * A result with this code selects the emoji tab of the applied material and refreshes the
     * panel.
     */
    private static final int REQUEST_CODE_MATERIAL_STORE = 24;
    /**
     * Started from StickerEventListener on event 5. The result's "draw_sticker_path" is added as a
     * square sticker.
     */
    private static final int REQUEST_CODE_DRAW_STICKER = 51;
    /**
     * Returned to the caller by exitEditor on both the back and the next path. The intent extras
     * tell the caller which one it was.
     */
    private static final int RESULT_CODE_STICKER = 7;

    // token type of stickers in the puzzle view
    private static final int STICKER_TOKEN = 1;
    // cell modes reported by the puzzle view
    private static final int MODE_TRANSLATE = 1;
    /**
     * Mode value the puzzle view reports for scale and rotate gestures. onCellTransform ignores
     * every mode other than MODE_TRANSLATE and MODE_ZOOM, while onCellChanged treats every
     * non-zoom mode as a move.
     */
    private static final int MODE_ZOOM = 3;

    /**
     * Screen size is read in onCreate and used to size the preview area, the emoji popup and the
     * floating tip.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Size of the GL render surface taken from the editor. Sticker positions are stored against a
     * view size and rescaled to these values in updateStickerTokens.
     */
    private static int glWidth = 0;
    private static int glHeight = 0;
    public static boolean stickerFlag = true;
    /**
     * A ProgressHandler created in initViews on the main thread. It is also given to the player
     * and the controller in setupPlayer, so it must exist before setupPlayer runs.
     */
    private Handler handler;
    private VideoPlayerView player;
    private final String logTag = "ConfigStickerActivity";
    /**
     * The project being edited, changed in place by every sticker operation and handed back to the
     * caller by exitEditor.
     */
    private MediaDatabase mediaDatabase;
    /**
     * Stays null until setupPlayer runs; ProgressHandler drops every message while it or the
     * player is null.
     */
    private MediaDataController playerController;
    private TextView titleView;
    private TextView lengthText;
    private TextView seekText;
    private Button previewButton;
    private FrameLayout previewContainer;
    private RelativeLayout glContainer;
    private FrameLayout commonContainer;
    private StickerTimelineView timelineView;
    private ImageButton addStickerButton;
    private ImageButton deleteStickerButton;
    private EmojiView emojiView;
    private PopupWindow emojiPopup;
    /**
     * Used to add, move and remove the floating long-press preview, which is a separate window and
     * not part of the activity layout.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams floatingTipParams;
    private View floatingTipView;
    private RelativeLayout backLayout;
    private RelativeLayout nextLayout;
    /**
     * Index of the clip that played at the last MSG_PLAY_TIME tick. It stays -1 until the first
     * tick, so the first tick only records an index and never clears video.
     */
    int lastClipIndex = -1;
    /**
     * Re-entry guard around updateStickerData in the MSG_UPDATE_STICKER case.
     */
    private boolean clipUpdating = false;
    private boolean restarted;

    /**
     * Stream opened to feed a GIF into the floating preview. removeFloatingTip closes it when the
     * preview goes away.
     */
    private InputStream emojiInputStream = null;
    private File userStickerFile;
    private Uri tempImageUri;
    private String tempImagePath;
    private File tempImageFile;
    /**
     * Camera captures always go to "temp.png" in this folder, so each capture overwrites the last
     * one.
     */
    private String tempDirectory = FileManager.getMaterialDir() + File.separator + "Temp" + File.separator;
    /**
     * Crop outputs and resized user pictures are saved here under "sticker" plus a timestamp, so
     * they do not overwrite each other.
     */
    private String userStickerDirectory = FileManager.getMaterialDir() + File.separator + "UserSticker" + File.separator;
    /**
     * Set by createCameraUri and createCropOutputUri. A crop result is only used while this is
     * non-null.
     */
    private Uri outputUri;
    /**
     * Path of the current crop output file. The crop result handler resizes this file in place and
     * adds it as a sticker.
     */
    private String userStickerPath = "";
    /**
     * Last raw touch position on the emoji grid. ACTION_MOVE moves the floating preview by the
     * change from this point and then stores the new point.
     */
    private int lastTouchRawX = 0;
    private int lastTouchRawY = 0;
    private StickerEventListener stickerEventListener = new StickerEventListener();
    /**
     * Total project length in seconds, still 0 until setupPlayer's posted runnable reads it from
     * the controller. The add paths fall back to mediaDatabase.getTotalDuration() while it is 0.
     */
    float totalDuration = 0;
    /**
     * Total length in milliseconds; seekToTime does nothing while this is 0.
     */
    private int totalDurationMs;
    private int popupDelayMs = 0;
    private ConfigStickerActivity activity;
    /**
     * Time range in seconds for the next sticker to be added. It is filled from the render time
     * just before addStickerToTimeline reads it.
     */
    private float stickerStartTime = 0, stickerEndTime = 0;
    /**
     * Render time the editor was at, used as the first seek position. It is reset to 0 when a
     * leading append clip is removed, and findStickerForTime may nudge it by 1 ms on its first
     * call.
     */
    private float editorRenderTime = 0;
    /**
     * Clip the editor was showing. It limits the first clip range given to the player and is
     * clamped to the last clip after the append clips are removed.
     */
    private int editorClipIndex = 0;
    /**
     * Makes the first findStickerForTime call use the selecting lookup and the editorRenderTime
     * nudge; every later call uses a plain lookup by milliseconds.
     */
    private boolean firstRenderLookup = true;
    /**
     * Cleared in onPause and set on every window focus change. The drag-axis tip is shown only
     * while it is true.
     */
    private boolean windowFocused = false;
    /**
     * The selected sticker, shared by the timeline callbacks, the overlay callbacks and the
     * handler. Most paths rebuild its overlay token through updateStickerTokens after changing it.
     */
    private FxStickerEntity currentSticker;
    /**
     * Path segments recorded during a drag. moveDragList is non-null only from
     * onSelectModeChange(true) until the drag ends in onCellChanged or on MSG_PLAY_COMPLETE.
     */
    private FxMoveDragEntity currentMoveDrag = null;
    private List<FxMoveDragEntity> moveDragList = null;
    /**
     * True while a drag path is being recorded over live playback. dragStartTime is where
     * recording began and dragEndTime is the sticker's end time before recording extended it.
     */
    private boolean dragging;
    private float dragStartTime;
    private float dragEndTime;
    float lastDragX = 0;
    private float lastDragY = 0;
    int selectedIndex = -1;
    /**
     * Set on the first touch that switches the selection to another sticker. Until then such a
     * switch calls updateStickerTokens one extra time when the sticker was stored against a
     * different view size.
     */
    private boolean stickerSelected;
    /**
     * Overlay cell found in onSeek when a timeline touch selects a sticker. The handle callbacks
     * keep its time range in step with the entity, and a plain scroll clears it.
     */
    private PuzzleCell currentToken;
    /**
     * Append clips removed in onCreate so that sticker times refer only to the user's clips.
     * exitEditor puts them back; each is null when there was none.
     */
    private MediaClip tailClip;
    private MediaClip headClip;
    /**
     * Records in onPause whether playback was running, so that onResume restarts it.
     */
    boolean resumeWasPlaying = false;
    /**
     * Position of the player view, captured after setup and passed to mediaDatabase.addSticker for
     * each new sticker. Both stay -1 until then.
     */
    float initialX = -1;
    float initialY = -1;
    //缓存贴纸
    private ArrayList<FxStickerEntity> stickerList;

    private Button durationButton;
    private FreePuzzleView freePuzzleView;
    /**
     * Set when the overlay centre is still (0,0) and the cell was moved to FreePuzzleView's
     * temporary centre. The first matrix change of a new token that shows a different centre y
     * moves the cell to the sticker's stored position and clears the flag.
     */
    private boolean initialCenterPending;

    private AudioClipService audioService = null;
    private VoiceClipService voiceService = null;

    /**
     * Makes onWindowFocusChanged build the player only on the first focus change.
     */
    boolean needsInit = true;
    /**
     * Set right after setupPlayer has sent MSG_RESET_MEDIABASE. The message is handled later on
     * the same thread, so the flag is already true by then and the data gets loaded.
     */
    private boolean pendingInit = false;
    private boolean stickerAdded = false;
    /**
     * Picked image waiting on the crop screen. A cancelled crop uses this path directly, and both
     * crop outcomes clear it.
     */
    private String pendingCropPath = null;
    /**
     * Starts true. After one crop is cancelled it becomes false, and later picked images are
     * scaled down and added without going through crop.
     */
    private boolean cropNeeded = true;

    /**
     * Once bound, the audio service gets the music volume and sound list, seeks to the player's
     * render time converted from seconds to milliseconds, and starts playing.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be an AudioClipService.AudioBinder; any other binder type throws
            // ClassCastException here.
            audioService = ((AudioClipService.AudioBinder) service).getService();
            if (audioService != null) {
                audioService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                audioService.setSoundList(mediaDatabase.getSoundList());
                // Passes the player's playing state together with the position, so the service can
                // match whether the video is currently running.
                audioService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                audioService.play();
            }
        }
    };
    /**
     * Same start-up sequence as the audio connection, but for the voice list.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceService = ((VoiceClipService.VoiceBinder) service).getService();
            if (voiceService != null) {
                voiceService.setVolume(mediaDatabase.f_music, mediaDatabase.f_music);
                voiceService.setVoiceList(mediaDatabase.getVoiceList());
                voiceService.seekTo((int) (player.getRenderTime() * 1000), player.isPlaying());
                voiceService.play();
            }
        }
    };

    /**
     * Runs on the main thread, so the player state, the timeline and the shared sticker fields are
     * touched by one thread at a time. Messages that arrive before setupPlayer are dropped by the
     * first check.
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (player == null || playerController == null) {
                return;
            }
            Bundle data = null;
            switch (msg.what) {
                case MSG_PLAY_TIME: {
                    data = msg.getData();
                    final float curTime = data.getFloat("cur_time");
                    final float totalTime = data.getFloat("total_time");
                    // Snaps the last millisecond up to the full length. For example, with a total
                    // of 10.0 s a cur_time of 9.999 gives 9999, which equals 10000 - 1 and is
                    // shown as 10000.
                    int msecTime = (int) (curTime * 1000);
                    if (msecTime == (int) (totalTime * 1000) - 1) {
                        msecTime = (int) (totalTime * 1000);
                    }
                    //联动音乐滚动条
                    if (audioService != null) {
                        // Both services follow the timeline's own millisecond position, and the
                        // audio service also syncs against the controller at the snapped time.
                        audioService.updateTime(timelineView.getMsecForTimeline());
                        audioService.syncPlayback(playerController, msecTime);
                    }
                    if (voiceService != null) {
                        voiceService.updateTime(timelineView.getMsecForTimeline());
                    }
                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(msecTime));
                    LogUtil.debug(logTag, "================>" + curTime + "--->" + msecTime);
                    // A time of 0 marks the return to the start. Services stop unless playback is
                    // still running, the timeline and clock reset, the play button shows again if
                    // stopped, and the video decoder is re-seeked.
                    if (curTime == 0) {
                        if (!player.isPlaying()) {
                            if (voiceService != null) {
                                voiceService.stop();
                            }
                            if (audioService != null) {
                                audioService.stop();
                            }
                        }
                        timelineView.scrollToTime(0, false);
                        seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                        if (player.isPlaying()) {
                            previewButton.setVisibility(View.GONE);
                        } else {
                            previewButton.setVisibility(View.VISIBLE);
                        }
                        seekToClipStart(curTime);
                    } else if (player.isPlaying()) {
                        // While a drag path is recorded during playback, the end follows the clock
                        // once playback is within 0.25 s of gVideoEndTime. For example, with an
                        // end of 3000 ms, a tick at 2.8 s gives 3050 > 3000, so the end becomes
                        // 2800, and a tick at 2.9 s moves it to 2900.
                        if ((dragging && null != currentSticker
                                && ((0.25f + curTime) * 1000) > (currentSticker.gVideoEndTime))) {
                            currentSticker.gVideoEndTime = (int) (curTime * 1000);
                        }
                        timelineView.scrollToTime(msecTime, false);
                        seekText.setText("" + SystemUtility.getTimeMinSecFormt(msecTime));
                    }
                    // Tracks clip changes during playback. Going from a video clip to an image
                    // clip stops the decoder and clears the frame; going from one image clip to
                    // another only clears the frame.
                    int index = Integer.valueOf(playerController.getClipIndexByTime(curTime));
                    if (lastClipIndex != index) {
                        ArrayList<ClipInfo> clipArr = playerController.getFxData().getClipList();
                        if (null != clipArr) {
                            // Both indices must lie inside the clip list before the lookups;
                            // lastClipIndex is updated whenever the list exists.
                            if (lastClipIndex >= 0 && clipArr.size() - 1 >= lastClipIndex && index >= 0 && clipArr.size() - 1 >= index) {
                                ClipInfo oldClip = clipArr.get(lastClipIndex);
                                ClipInfo newClip = clipArr.get(index);
                                if (oldClip.type == MediaType.Video && newClip.type == MediaType.Image) {
                                    player.stopVideo();
                                    player.requestClearVideo();
                                } else if (oldClip.type == MediaType.Image
                                        && newClip.type == MediaType.Image) {
                                    player.requestClearVideo();
                                }
                            }
                            lastClipIndex = index;
                        }
                    }
                }
                    break;
                // End of playback. If a drag path was being recorded, it is closed, the sticker
                // runs to the end of the project, and the overlay returns to select mode.
                case MSG_PLAY_COMPLETE:
                    if (dragging) {
                        dragging = false;
                        freePuzzleView.setVisibility(View.GONE);

                        // If the sticker already had a path, only the last segment is added,
                        // because onCellTransform already appended the earlier ones live.
                        // Otherwise the whole recorded list is copied in.
                        if (currentSticker.moveDragList.size() > 0) {
                            if (currentMoveDrag != null) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            }
                        } else {
                            currentSticker.moveDragList.addAll(moveDragList);
                        }
                        // The end is set 0.01 s before the project end so the dragged sticker
                        // stays visible to the last frame.
                        currentSticker.endTime = playerController.getFxData().getTotalDuration() - 0.01f;
                        currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

                        freePuzzleView.lockSelectMode();
                        PuzzleCell token = freePuzzleView.getTokenList().getSelectedCell();
                        if (token != null) {
                            //添加拖动的动态时间
                            token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
                        }
                        ToastUtil.show(R.string.move_drag_video_play_stop);
                        moveDragList = null;
                        currentMoveDrag = null;
                    }
                    // After playback, the sticker that timelineView.findStickerAt(0) returns
                    // becomes current and its token is redrawn; with none, all tokens are hidden.
                    player.resetPlayState();
                    freePuzzleView.setVisibility(View.VISIBLE);
                    currentSticker = timelineView.findStickerAt(0);
                    if (currentSticker != null) {
                        freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, currentSticker.id);
                        updateStickerTokens(true);
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShowAll(false);
                    }
                    timelineView.isDragSelect = false;
                    timelineView.setCurStickerEntity(currentSticker);
                    updateDurationButton(currentSticker);
                    break;
                case MSG_RESET_MEDIABASE:
                    // Loads the database into the controller, resets from time 0 and sets play
                    // mode 1; before onWindowFocusChanged sets pendingInit, this does nothing.
                    if (pendingInit) {
                        playerController.initData(mediaDatabase);
                        playerController.resetData(true, 0);
                        player.setPlayMode(1);
                    }
                    break;
                case MSG_VIDEO_PREPARED:
                    msg.getData().getBoolean("state");
                    seekToClipStart(player.getRenderTime());
                    break;
                case MSG_UPDATE_STICKER:
                    // Skips the push when one is already in progress, then clears the flag so the
                    // next edit can push again.
                    if (!clipUpdating && playerController != null) {
                        clipUpdating = true;
                        playerController.updateStickerData(mediaDatabase);
                        clipUpdating = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 自定义点击事件
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                //预览容器（暂停）
                case R.id.fl_preview_container_conf_sticker:
                    // A tap on the preview while playing pauses. It stops playback and services,
                    // selects the sticker under the render time, redraws its token and moves it in
                    // the database sort order.
                    if (player != null && player.isPlaying()) {
                        previewButton.setVisibility(View.VISIBLE);
                        freePuzzleView.setVisibility(View.VISIBLE);
                        player.stopPlayback();
                        pauseServices();
                        float curTime = player.getRenderTime();
                        currentSticker = timelineView.selectStickerAtSeconds(true, curTime);
                        if (null != currentSticker) {
                            freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, currentSticker.id);
                            updateStickerTokens(true);
                            freePuzzleView.setIsDrawShow(true);
                            mediaDatabase.updateStickerSort(currentSticker);
                        }
                        updateDurationButton(currentSticker);
                    }
                    break;
                //预览按钮（播放）
                case R.id.btn_preview_conf_sticker:
                    // Starts preview playback. The overlay and duration button are hidden,
                    // services are bound (or told to play if already bound), and the timeline
                    // selection is cleared.
                    if (player != null && !player.isPlaying()) {
                        previewButton.setVisibility(View.GONE);
                        freePuzzleView.setVisibility(View.GONE);
                        freePuzzleView.setIsDrawShowAll(false);
                        durationButton.setVisibility(View.GONE);
                        bindServices();
                        player.startPlayback();
                        timelineView.clearSelection();
                        if (player.getPlayMode() != -1) {
                            player.setPlayMode(-1);
                        }
                    }
                    break;
                //添加按钮
                case R.id.ib_add_sticker_conf_sticker:
                    // Adding is refused while playing, when the database reports no room at the
                    // timeline position for the timeline's duration, or when 5 or more stickers
                    // already cover the current time.
                    if (player != null) {
                        if (player.isPlaying()) {
                            ToastUtil.show(R.string.voice_info1);
                        } else if (!mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(), timelineView.getDurationMsec())) {
                            ToastUtil.show(R.string.timeline_not_space);
                        } else if (timelineView.countStickersAt((int) (player.getRenderTime() * 1000)) >= 5) {
                            ToastUtil.show(R.string.sticker_count_limit_info);
                        } else {
                            stickerStartTime = player.getRenderTime();

                            // totalDuration is still 0 until setupPlayer's posted runnable has
                            // run, so the database total is used instead.
                            if (totalDuration == 0) {
                                totalDuration = mediaDatabase.getTotalDuration();
                            }

                            // New stickers default to 2 s, clipped to the project end. For
                            // example, with a total of 10 s, a start of 9.2 gives 10, which is 0.8
                            // s long and accepted, while a start of 9.7 gives 0.3 s and is refused
                            // below. With a total of 2 s or less, the end is always the total.
                            if (totalDuration <= 2) {
                                stickerEndTime = totalDuration;
                            } else {
                                stickerEndTime = stickerStartTime + 2;
                                if (stickerEndTime > totalDuration) {
                                    stickerEndTime = totalDuration;
                                }
                            }
                            LogUtil.debug("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
                            if (stickerEndTime - stickerStartTime < 0.5f) {
                                ToastUtil.show(R.string.timeline_not_space);
                                MobclickAgent.onEvent(ConfigStickerActivity.this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                                        "stickerStartTime:" + stickerStartTime + " stickerEndTime:" + stickerEndTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getStickerList().size() + " editorRenderTime:" + editorRenderTime);
                            } else {
                                // A second press closes an open sticker panel instead of opening
                                // another one. The range computed here is computed again by
                                // addSticker when a sticker is chosen.
                                if (null != emojiPopup && emojiPopup.isShowing()) {
                                    emojiPopup.dismiss();
                                } else {
                                    showEmojiPopup(view);
                                }

                            }

                        }
                    }
                    break;
                // Back discards this session's sticker changes and next keeps them; see
                // exitEditor.
                case R.id.rl_back:
                    exitEditor(false);
                    break;
                case R.id.rl_next:
                    exitEditor(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_conf_sticker);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Intent intent = getIntent();
        // The intent must carry a database whose clip array is not empty, since the clip lookups
        // below read the first and last entries.
        mediaDatabase = (MediaDatabase) intent.getSerializableExtra("serializableImgData");
        // glHeight also defaults to the screen width, so a missing height extra gives a square
        // surface.
        glWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glHeight = intent.getIntExtra("glHeightEditor", screenWidth);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);
        ArrayList<MediaClip> srcClipArr = mediaDatabase.getClipArray();
        // A trailing append clip is taken out for the whole session and remembered in tailClip.
        tailClip = srcClipArr.get(srcClipArr.size() - 1);
        if (tailClip.isAppendClip) {
            srcClipArr.remove(srcClipArr.size() - 1);
        } else {
            tailClip = null;
        }
        headClip = srcClipArr.get(0);
        // Removing a leading append clip shifts every time, so the start position is reset to 0.
        if (headClip.isAppendClip) {
            srcClipArr.remove(0);
            editorRenderTime = 0f;
        } else {
            headClip = null;
        }
        // Once the removals leave the clip index past the end, it is clamped to the last clip and
        // the render position becomes (total - 100) / 1000 seconds.
        if (editorClipIndex >= srcClipArr.size()) {
            editorClipIndex = srcClipArr.size() - 1;
            editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
        }
        LogUtil.info("Sticker", "onCreate editorRenderTime:" + editorRenderTime + " | editorClipIndex:" + editorClipIndex);
        // The copy runs off the main thread while the views are built. exitEditor(false) reads the
        // list it fills.
        new Thread() {
            @Override
            public void run() {
                stickerList = new ArrayList<FxStickerEntity>();
                if (mediaDatabase != null && mediaDatabase.getStickerList() != null) {
                    stickerList.addAll(ClipListCopier.copy(mediaDatabase.getStickerList()));
                }
            }
        }.start();
        // initViews creates the handler before the event listener is registered, and the popup
        // delay is read before any sticker can be added.
        initViews();
        registerStickerListener();
        Resources resources = this.getResources();
        popupDelayMs = resources.getInteger(R.integer.popup_delay_time);
    }

    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_sticker);
        // Sizes the preview area as a full-width square, its height equal to the screen width.
        LinearLayout.LayoutParams glContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);
        previewContainer.setLayoutParams(glContainerParams);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_sticker);//预览按钮（画面中的播放按钮图片）
        lengthText = (TextView) findViewById(R.id.tv_length_conf_sticker);//总时长
        seekText = (TextView) findViewById(R.id.tv_seek_conf_sticker);//当前时长
        timelineView = (StickerTimelineView) findViewById(R.id.timeline_view_conf_sticker);
        addStickerButton = (ImageButton) findViewById(R.id.ib_add_sticker_conf_sticker);
        deleteStickerButton = (ImageButton) findViewById(R.id.ib_del_sticker_conf_sticker);
        glContainer = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_sticker);
        commonContainer = (FrameLayout) findViewById(R.id.fl_preview_container_common);
        ClickHandler clickHandler = new ClickHandler();
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        backLayout.setOnClickListener(clickHandler);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        nextLayout.setOnClickListener(clickHandler);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.editor_sticker));

        previewContainer.setOnClickListener(clickHandler);
        previewButton.setOnClickListener(clickHandler);
        deleteStickerButton.setOnClickListener(clickHandler);
        addStickerButton.setOnClickListener(clickHandler);
        // Both buttons start disabled. Add is enabled the first time updateDurationButton runs,
        // and delete is enabled in setupPlayer's posted runnable.
        addStickerButton.setEnabled(false);
        deleteStickerButton.setEnabled(false);
        // Created here on the main thread; setupPlayer hands this same handler to the player and
        // controller.
        handler = new ProgressHandler();
        timelineView.setOnTimelineListener(this);
        seekText.setText("" + SystemUtility.getTimeMinSecFormt(0));

        freePuzzleView = (FreePuzzleView) this.findViewById(R.id.freepuzzleview_sticker);
        // Gesture callbacks from the overlay. They edit currentSticker in place and send
        // MSG_UPDATE_STICKER so the render follows the gesture.
        freePuzzleView.setTouchListener(new FreePuzzleView.TouchListener() {


            @Override
            public void onActionEnd() {

            }

            // Called repeatedly while a gesture moves or scales a cell; centerX and centerY are
            // the cell centre in overlay coordinates.
            @Override
            public void onCellTransform(int mode, Matrix matrix, float translate_dx, float translate_dy,
                                        float scale_sx, float scale_sy, float rotate_degrees, float[] rotate_matrix_valueSrc, float centerX,
                                        float centerY, float rotationChange, double cosDegree, float rotation, boolean mirror) {
                LogUtil.debug("Sticker", "freePuzzleView_sticker.OnCellDateListener mode:" + mode + " translate_dx:" + translate_dx + " translate_dy:" + translate_dy + " scale_sx:" + scale_sx + " scale_sy:" + scale_sy + " rotate_degrees:" + rotate_degrees + " centerX:" + centerX + " centerY:" + centerY + " rotationChange:" + rotationChange + " cosDegree:" + cosDegree);
                // With no selection, falls back to the sticker at render time plus 0.01 s, so a
                // sticker that starts exactly now is found.
                if (null == currentSticker) {
                    currentSticker = findStickerForTime(player.getRenderTime() + 0.01f);
                    if (null == currentSticker) {
                        return;
                    }
                }
                if (player == null) return;
                switch (mode) {
                    //移动
                    case MODE_TRANSLATE:

                        // While recording, each move adds one segment holding this centre. The
                        // first segment runs from dragStartTime to now, and each later one from
                        // the previous end to now. For example, a start at 1.0 with moves at 1.2
                        // and 1.5 gives [1.0,1.2] and [1.2,1.5].
                        if (dragging) {
                            int lastSize = moveDragList.size();
                            if (lastSize == 0) {
                                currentMoveDrag = new FxMoveDragEntity(dragStartTime, player.getRenderTime(), centerX, centerY);
                                moveDragList.add(currentMoveDrag);
                            } else {

                                float curTime = player.getRenderTime();
                                // Moves at time 0 add no segment. Later segments also go straight
                                // into the sticker's own list when it already has one, and
                                // MSG_PLAY_COMPLETE and onCellChanged rely on that.
                                if (curTime > 0) {

                                    FxMoveDragEntity lastEntity = moveDragList.get(lastSize - 1);
                                    currentMoveDrag = new FxMoveDragEntity(lastEntity.endTime, curTime, centerX, centerY);
                                    moveDragList.add(currentMoveDrag);
                                    //全局的数据也进行移动
                                    if (currentSticker.moveDragList.size() > 0) {
                                        currentSticker.moveDragList.add(currentMoveDrag);
                                    }
                                }

                            }
                        } else {
                            //判断当前的时间得到位置
                            if (currentSticker.moveDragList.size() > 0) {

                                float curTime = player.getRenderTime();
                                FxMoveDragEntity firstEntity = currentSticker.moveDragList.get(0);
                                if (curTime <= firstEntity.startTime) {
                                    firstEntity.posX = centerX;
                                    firstEntity.posY = centerY;
                                } else if (curTime >= currentSticker.moveDragList
                                        .get(currentSticker.moveDragList.size() - 1).endTime) {
                                    FxMoveDragEntity lastEntity = currentSticker.moveDragList
                                            .get(currentSticker.moveDragList.size() - 1);
                                    lastEntity.posX = centerX;
                                    lastEntity.posY = centerY;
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
                        //保存数据
                        currentSticker.stickerPosX = centerX;
                        currentSticker.stickerPosY = centerY;

                        // Copies the cell's 3x3 matrix values into the sticker, so the render uses
                        // the same transform as the overlay.
                        matrix.getValues(currentSticker.matrix_value);

                        Message msg3 = new Message();
                        msg3.what = MSG_UPDATE_STICKER;
                        handler.sendMessage(msg3);

                        break;
                    // Size is the base size times the gesture scale. onCellChanged rebases the
                    // base size after each gesture, so the scale counts from the gesture's start.
                    case MODE_ZOOM:
                        //调节
                        currentSticker.stickerWidth = currentSticker.stickerInitWidth * scale_sx;
                        currentSticker.stickerHeight = currentSticker.stickerInitHeight * scale_sy;
                        if (freePuzzleView.getTokenList() != null) {
                            PuzzleCell token = freePuzzleView.getTokenList().getSelectedCell();
                            if (token != null) {
                                currentSticker.rotate_init = token.rotation;
                            }
                        }
                        if (mode == MODE_ZOOM) {
                            LogUtil.debug("Sticker", "rotationChange-1:" + rotationChange);
                            // Maps the change onto 0–360: -30 is stored as 30 and 30 as 330.
                            if (rotationChange < 0) {
                                rotationChange = -rotationChange;
                            } else {
                                rotationChange = 360 - rotationChange;
                            }
                            LogUtil.debug("Sticker", "rotationChange-2:" + rotationChange);
                            currentSticker.stickerRotation = rotationChange;
                        }
                        LogUtil.debug("Sticker", "freePuzzleView_sticker.OnCellDateListener oldRotation:" + currentSticker.stickerInitRotation + " curRot:" + currentSticker.stickerRotation + " changeRot:" + rotate_degrees);

                        matrix.getValues(currentSticker.matrix_value);
                        // Unlike a move, a zoom also writes the entity to the database on every
                        // step.
                        mediaDatabase.updateStickerEntity(currentSticker);

                        Message msg2 = new Message();
                        msg2.what = MSG_UPDATE_STICKER;
                        handler.sendMessage(msg2);
                        break;
                    default:
                        break;
                }
            }

            // Called when a gesture ends. notRefresh lets the overlay skip the render push for
            // this call.
            @Override
            public void onCellChanged(int mode, Matrix matrix, float translate_dx, float translate_dy, float scale_sx, float centerX, float centerY, boolean notRefresh, boolean mirror) {
                if (null == currentSticker) {
                    currentSticker = findStickerForTime(player.getRenderTime() + 0.01f);
                    if (null == currentSticker) {
                        return;
                    }
                }
                // For a move, this also ends any drag recording: playback stops, the path is
                // closed and the sticker's end is fixed.
                if (mode != MODE_ZOOM) {
                    if (dragging) {
                        dragging = false;
                        timelineView.setIsDragSelect(false);
                        if (player.isPlaying()) {
                            player.stopPlayback();
                        }
                        if (moveDragList != null && moveDragList.size() > 0) {
                            float curTime = player.getRenderTime();
                            if (curTime > 0) {
                                // The closing segment runs from the last recorded end to now and
                                // ends at least 0.5 s after the sticker's start. For example, a
                                // sticker start of 2.0 and a release at 2.3 give an end of 2.5.
                                currentMoveDrag = new FxMoveDragEntity(0, curTime, centerX, centerY);
                                FxMoveDragEntity beforeDragEntity = moveDragList.get(moveDragList.size() - 1);
                                currentMoveDrag.startTime = beforeDragEntity.endTime;

                                if (currentMoveDrag.endTime - currentSticker.startTime < 0.5f) {
                                    currentMoveDrag.endTime = currentSticker.startTime + 0.5f;
                                }
                                moveDragList.add(currentMoveDrag);
                            } else {
                                // A release at time 0 adds no segment and keeps the last recorded
                                // one.
                                currentMoveDrag = moveDragList.get(moveDragList.size() - 1);
                            }

                            // The sticker ends at the later of the closing segment's end and its
                            // end before recording began.
                            if (currentMoveDrag.endTime >= dragEndTime) {
                                currentSticker.endTime = currentMoveDrag.endTime;
                            } else {
                                currentSticker.endTime = dragEndTime;
                            }

                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);

                            // Merges the same way as MSG_PLAY_COMPLETE: only the closing segment
                            // if the sticker already had a path, the whole recording otherwise.
                            if (currentSticker.moveDragList.size() > 0) {
                                currentSticker.moveDragList.add(currentMoveDrag);
                            } else {
                                currentSticker.moveDragList.addAll(moveDragList);
                            }
                        } else {
                            currentSticker.endTime = dragEndTime;
                            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
                        }
                        freePuzzleView.exitSelectMode();
                        moveDragList = null;
                        currentMoveDrag = null;

                        // 100 ms later the player is moved just inside the new end, the token gets
                        // the new range and the overlay tokens are repositioned.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Seeking 1 ms before the end keeps the position inside the
                                // sticker's range, which is open at its end, as the 50 ms
                                // visibility check in onStickerSideChanged shows.
                                float updatePlayTime = currentSticker.endTime - 0.001f;
                                seekPlayer(updatePlayTime);
                                timelineView.scrollToTime((int) (updatePlayTime * 1000), false);
                                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (updatePlayTime * 1000)));
                                PuzzleCell token = freePuzzleView.getTokenList().getSelectedCell();
                                if (token != null) {
                                    token.setTimeRange(currentSticker.gVideoStartTime,
                                            currentSticker.gVideoEndTime);
                                }
                                updateStickerTokens(false);
                            }
                        }, 100);
                    } else {

                        //修改对应显示移动的位置
                        //判断当前的时间得到位置
                        if (currentSticker.moveDragList.size() > 0) {

                            // A move outside recording edits only the path segment shown at the
                            // current time; the rules match the ones in onCellTransform.
                            float curTime = player.getRenderTime();
                            FxMoveDragEntity firstEntity = currentSticker.moveDragList.get(0);
                            if (curTime <= firstEntity.startTime) {
                                firstEntity.posX = centerX;
                                firstEntity.posY = centerY;
                            } else if (curTime >= currentSticker.moveDragList
                                    .get(currentSticker.moveDragList.size() - 1).endTime) {
                                FxMoveDragEntity lastEntity = currentSticker.moveDragList
                                        .get(currentSticker.moveDragList.size() - 1);
                                lastEntity.posX = centerX;
                                lastEntity.posY = centerY;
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
                    //保存数据
                    currentSticker.stickerPosX = centerX;
                    currentSticker.stickerPosY = centerY;

                    matrix.getValues(currentSticker.matrix_value);
                    // The final position and matrix are written to the database; the render push
                    // is skipped when notRefresh is set.
                    mediaDatabase.updateStickerEntity(currentSticker);
                    if (!notRefresh) {
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_STICKER;
                        handler.sendMessage(msg);
                    }

                }
                // After any gesture, the current size and rotation become the base for the next
                // zoom.
                currentSticker.stickerInitWidth = currentSticker.stickerWidth;
                currentSticker.stickerInitHeight = currentSticker.stickerHeight;
                currentSticker.stickerInitRotation = currentSticker.stickerRotation;


            }

            /**模式状态修改**/
            @Override
            public void onSelectModeChange(boolean select) {
                // Entering drag-record mode needs a sticker, player and controller. It prepares an
                // empty recording, trims the old path at the current time, extends the sticker to
                // the end and starts playback.
                if (select) {
                    if (null != currentSticker && player != null && playerController != null) {
                        moveDragList = new ArrayList<FxMoveDragEntity>();
                        dragStartTime = player.getRenderTime();
                        dragEndTime = currentSticker.endTime;
                        if (currentSticker.moveDragList.size() > 0) {
                            List<FxMoveDragEntity> oldMoveDragList = new ArrayList<FxMoveDragEntity>();
                            for (int i = 0;
                                 i < currentSticker.moveDragList.size(); i++) {
                                FxMoveDragEntity moveDragEntity = currentSticker.moveDragList
                                        .get(i);
                                // Keeps segments that start at or before now, and stops at the
                                // first later segment that ends after now. For example, with
                                // [0,1], [1,2] and [2,3] at 1.5, the first two are kept and
                                // recording resumes from 2.
                                if (moveDragEntity.startTime <= dragStartTime) {
                                    oldMoveDragList.add(moveDragEntity);
                                } else {
                                    if (moveDragEntity.endTime > dragStartTime) {
                                        break;
                                    }
                                }

                            }
                            if (oldMoveDragList.size() > 0) {
                                dragStartTime = oldMoveDragList.get(oldMoveDragList.size() - 1).endTime;
                            } else {
                                // With no segment kept, the sticker's base position becomes the
                                // selected cell's centre.
                                if (freePuzzleView.getTokenList() != null
                                        && freePuzzleView.getTokenList().getSelectedCell() != null) {
                                    PointF pointF = freePuzzleView.getTokenList().getSelectedCell()
                                            .getCenter();
                                    currentSticker.stickerPosX = pointF.x;
                                    currentSticker.stickerPosY = pointF.y;
                                }
                            }
                            currentSticker.moveDragList = oldMoveDragList;
                        }

                        // Extends the sticker to 0.01 s before the project end. dragEndTime keeps
                        // the old end so onCellChanged can restore at least that much.
                        currentSticker.endTime = playerController.getFxData().getTotalDuration() - 0.01f;

                        Message msg1 = new Message();
                        msg1.what = MSG_UPDATE_STICKER;
                        handler.sendMessage(msg1);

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

            // Each touch checks which sticker cell lies under the point at the render time;
            // touching a different sticker switches the selection to it.
            @Override
            public void onTouchPoint(float x, float y) {
                if (null == currentSticker) {
                    return;
                }

                if (player != null && freePuzzleView.getTokenList() != null) {
                    float renderTime = player.getRenderTime();

                    PuzzleCell tmpPuzzleCell = freePuzzleView.getTokenList().findTouchedCell(
                            STICKER_TOKEN, currentSticker.id, (int) (renderTime * 1000), x, y);
                    if (tmpPuzzleCell != null && currentSticker.id != tmpPuzzleCell.id) {
                        // 说明触摸不是之前的的贴纸
                        currentSticker = timelineView.findStickerById(tmpPuzzleCell.id);
                        int stickerType = STICKER_TOKEN;
                        if (currentSticker != null) {
                            timelineView.setCurStickerEntity(currentSticker);
                            // 说明变了
                            freePuzzleView.getTokenList().removeCellAt(stickerType,
                                    currentSticker.id);
                            // updateStickerTokens runs once more on the first switch when the
                            // sticker was stored against a different view size; after that only
                            // the call below runs.
                            if (!stickerSelected) {
                                if (currentSticker.stickerModifyViewWidth != glWidth
                                        || currentSticker.stickerModifyViewHeight != glHeight) {
                                    updateStickerTokens(false);
                                }
                            }

                            updateStickerTokens(false);
                            stickerSelected = true;

                            freePuzzleView.setIsDrawShow(true);
                            mediaDatabase.updateStickerSort(currentSticker);
                        }
                    }
                }
            }

            /*编辑模式修改**/
            @Override
            public void onEditModeChange(boolean drag) {
                // Tells the timeline whether drag mode is on, and records an analytics event when
                // it turns on.
                timelineView.setIsDragSelect(drag);
                if (drag) {
                    MobclickAgent.onEvent(activity, "CLICK_TOUCH_EVENT_STICKER_DRAG_POINT");
                }
            }
        });
        durationButton = (Button) findViewById(R.id.bt_duration_selection);
        // Opens the duration dialog for the selected sticker; it does nothing without a player,
        // controller and selection.
        durationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showDurationPicker();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped and marked as paused in the background, so onResume knows whether to
        // restart it.
        windowFocused = false;
        MobclickAgent.onPause(this);
        if (player != null && player.isPlaying()) {
            resumeWasPlaying = true;
            player.stopPlayback();
            player.setBackgroundPaused(true);
            pauseServices();
        } else {
            resumeWasPlaying = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Clears the background pause mark before any restart.
        if (player != null) {
            player.setBackgroundPaused(false);
        }
        if (resumeWasPlaying) {
            resumeWasPlaying = false;
            // Restarts playback and services 800 ms after resume, and only when playback was
            // running at onPause.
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
     * Plays each service already bound and binds the others; a new binding starts playing from its
     * connection callback. The service helpers are synchronized on the activity, so they share one
     * lock.
     */
    private synchronized void resumeServices() {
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
     * Seeks the video of the clip playing at the given time to the current render position.
     *
     * @param time the render time in seconds
     */
    private void seekToClipStart(float time) {
        if (player == null || playerController == null) {
            return;
        }
        // The controller's clip list must have an entry at the index returned for this time. Image
        // clips need no decoder seek, so they are skipped.
        final int clipIndex = playerController.getClipIndexByTime(time);
        final ArrayList<ClipInfo> clipArray = playerController.getFxData().getClipList();
        if (clipArray != null) {
            LogUtil.debug("ClearVideoPath", "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:" + clipIndex);
            ClipInfo clipInfo = clipArray.get(clipIndex);
            if (clipInfo.type != MediaType.Image) {
                // Decoder time is the render time minus the clip's start on the timeline plus its
                // trim start. For example, 12.0 - 10.0 + 1.5 gives 3.5 s, which is seeked as 3510
                // ms; times of 0.1 s or less skip the seek.
                final float seekTime = (player.getRenderTime() - clipInfo.gVideoClipStartTime + clipInfo.trimStartTime);
                LogUtil.debug(logTag, "prepared===" + player.getRenderTime() + "===" + clipInfo.gVideoClipStartTime + "===" + clipInfo.trimStartTime);
                if (seekTime > 0.1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("Seek", "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            player.seekVideo((int) (seekTime * 1000) + 10);
                        }
                    }, 0);
                }
                // Both runnables are posted with 0 delay in this order, so the seek runs before
                // playVideo.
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

    @Override
    public void onScroll(int msec) {
        // Converts the scroll position to project time and seeks there. The seek-moving mark set
        // here is cleared by onSeek 200 ms after the touch ends.
        int clipSeek = timelineView.timelineToMsec((float) msec);
        LogUtil.debug(logTag, "================>" + clipSeek);
        seekText.setText(SystemUtility.getTimeMinSecFormt(clipSeek));
        player.setSeekMoving(true);
        seekToTime(clipSeek);
        if (player.getPlayMode() != -1) {
            player.setPlayMode(-1);
        }
    }

    @Override
    public void onStickerSelected(FxStickerEntity entity) {
        // ignore
    }

    /**
     * Called when the timeline is touched: playback and services pause, and the overlay and
     * duration button hide until onSeek.
     */
    @Override
    public void onTimelineReady(StickerTimelineView timeline) {
        // pause preview on dragging timeline
        if (player != null && player.isPlaying()) {
            player.stopPlayback();
            if (voiceService != null) {
                voiceService.pause();
            }
            if (audioService != null) {
                audioService.pause();
            }
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
        }
        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }
        durationButton.setVisibility(View.GONE);

    }

    @Override
    public void onSeek(boolean isUpdateCurSticker, float curTime) {
        LogUtil.debug("xxw2", "onTouchTimelineUp:" + isUpdateCurSticker);
        if (player != null) {
            if (isUpdateCurSticker) {
                currentSticker = findStickerForTime(curTime);
                if (currentSticker != null) {
                    // Seconds are re-derived from the millisecond fields the timeline edits, then
                    // the player snaps to the nearer end. For example, a sticker from 2.0 to 6.0
                    // touched at 5.0, which is at or past the midpoint 4.0, seeks to 5.999; a
                    // touch at 3.0 seeks to 2.001.
                    currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
                    currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
                    float updatePlayerTime;
                    if (curTime >= (currentSticker.startTime + currentSticker.endTime) / 2) {
                        //更新播放时间
                        updatePlayerTime = currentSticker.endTime - 0.001f;
                    } else {
                        //更新播放时间
                        updatePlayerTime = currentSticker.startTime + 0.001f;
                    }
                    seekPlayer(updatePlayerTime);
                    timelineView.scrollToTime((int) (updatePlayerTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (updatePlayerTime * 1000)));
                    // currentToken is the cell whose range covers the touch time; the handle
                    // callbacks keep its range in step while the sticker is dragged.
                    currentToken = freePuzzleView.getTokenList().findCellAt(STICKER_TOKEN, (int) (curTime * 1000));
                }
            } else {
                //如果知识滚动 将id变回来
                currentToken = null;
                // A plain scroll selects whatever sticker lies under the render time.
                curTime = player.getRenderTime();
                currentSticker = timelineView.findStickerAtSeconds(curTime);
            }
            if (currentSticker != null) {

                // Redraws the selected token, pushes data to the render and moves the sticker in
                // the database sort order.
                freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, currentSticker.id);
                updateStickerTokens(false);
                freePuzzleView.setIsDrawShow(true);
                Message msg = new Message();
                msg.what = MSG_UPDATE_STICKER;
                handler.sendMessage(msg);

                mediaDatabase.updateStickerSort(currentSticker);
            }
            updateDurationButton(currentSticker);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    player.setSeekMoving(false);
                }
            }, 200);
        }
    }

    private FxStickerEntity findStickerForTime(float time) {
        FxStickerEntity result;
        Log.i(logTag, "====>findStickerEntityForRenderTime");
        // Only the first call uses the selecting lookup. If the editor's start time equals that
        // sticker's end and is below totalDuration, the time moves 1 ms forward and the lookup
        // repeats; otherwise the time moves back 1 ms and the first result stays. For example, an
        // editor time and sticker end of 4.0 in a 10 s project give 4.001 and a lookup at 4001 ms.
        if (firstRenderLookup) {
            firstRenderLookup = false;
            result = timelineView.selectStickerAtSeconds(true, time);
            if (result != null && editorRenderTime == result.endTime) {
                if (editorRenderTime < totalDuration) {
                    editorRenderTime += 0.001f;
                    player.seekTo((editorRenderTime));
                    Log.i(logTag, "editorRenderTime=" + editorRenderTime);
                    result = timelineView.findStickerAt((int) (editorRenderTime * 1000));
                } else {
                    editorRenderTime -= 0.001f;
                    Log.i(logTag, "editorRenderTime=" + editorRenderTime);
                    player.seekTo((editorRenderTime));
                }
            }
        } else {
            // Later calls use a plain lookup in whole milliseconds.
            result = timelineView.findStickerAtTime((int) (time * 1000));
        }
        return result;
    }

    @Override
    public void onStickerDragged(int which, FxStickerEntity entity) {
        float onTouchTime;
        // which 0 is the start handle and any other value the end handle; the clock shows the
        // handle's time and the player seeks there.
        if (which == 0) {
            // update timelineView data and sort to make it display properly
            if (currentToken != null) {
                currentToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoStartTime));
            onTouchTime = entity.gVideoStartTime / 1000f;
            // 设置开始位置 需要向前空一格
            entity.startTime = onTouchTime - 1;
        } else {
            // update timelineView data and sort to make it display properly
            if (currentToken != null) {
                currentToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            seekText.setText(SystemUtility.getTimeMinSecFormt(entity.gVideoEndTime));
            onTouchTime = entity.gVideoEndTime / 1000f;
            // 设置结束位置 需要向后空一格
            entity.endTime = onTouchTime + 1;
        }
        handler.sendEmptyMessage(MSG_UPDATE_STICKER);

        //更新播放时间
        seekPlayer(onTouchTime);
    }

    @Override
    public void onStickerSideChanged(int which, FxStickerEntity entity) {
        float updatePlayTime;
        if (which == 0) {
            //根据素材的时间，同步滚动时间轴
            int playerClipIndex = seekPlayer(entity.gVideoStartTime / 1000f);
            ClipInfo clipInfo = playerController.getMediaClip(playerClipIndex);
            if (clipInfo != null && clipInfo.type == MediaType.Video) {
                int curPlayingTime = MediaPin.getVideoPosition();
                LogUtil.debug("Sticker", "ConfigStickerActivity onTouchThumbUp curPlayingTime:" + curPlayingTime + " render_time:" + player.getRenderTime() * 1000);

                // The clip offset is converted to ms before it is cast to int, so the fraction of
                // a second is kept. For example, a clip start of 10.0 s and a trim start of 1.5 s
                // give 8.5 s, which becomes 8500 ms before the decoder position is added.
                int render_time = (int) ((clipInfo.gVideoClipStartTime - clipInfo.trimStartTime) * 1000) + curPlayingTime;
                LogUtil.debug("Sticker", "ConfigStickerActivity onTouchThumbUp render_time:" + render_time);
                // The start stays at least 500 ms before the end and snaps to 0 when within 20 ms
                // of it. For example, an end of 5000 and a computed 5200 give 4500, and a computed
                // 15 gives 0.
                if (render_time >= (entity.gVideoEndTime)) {
                    render_time = entity.gVideoEndTime - 500;
                }
                if (render_time <= 20) {
                    render_time = 0;
                }

                seekPlayer(render_time / 1000f);

                entity.gVideoStartTime = render_time;
            }

            // update timelineView data and sort to make it display properly
            if (currentToken != null) {
                currentToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            // The seconds field follows the possibly changed milliseconds.
            entity.startTime = entity.gVideoStartTime / 1000f;
            //同步vs
            freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, entity.id);
            updatePlayTime = entity.startTime;
        } else {
            // Stickers with a drag path end no later than 100 ms before the project end. For
            // example, a 10 s project caps the end at 9900 ms.
            if (entity.moveDragList.size() > 0 && playerController != null && entity.gVideoEndTime >= (playerController.getFxData().getTotalDuration() * 1000 - 100f)) {
                entity.gVideoEndTime = (int) (playerController.getFxData().getTotalDuration() * 1000 - 100f);
            }
            // update timelineView data and sort to make it display properly
            if (currentToken != null) {
                currentToken.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
            }
            entity.endTime = entity.gVideoEndTime / 1000f;
            //同步vs
            freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, entity.id);
            // The player goes 1 ms before the end so the sticker is still inside its range there.
            updatePlayTime = entity.endTime - 0.001f;
            seekPlayer(updatePlayTime);
        }
        timelineView.scrollToTime((int) (updatePlayTime * 1000), false);
        seekText.setText(SystemUtility.getTimeMinSecFormt((int) (updatePlayTime * 1000)));
        updateDurationButton(entity);
        final PuzzleCell token = freePuzzleView.getTokenList().getSelectedCell();
        if (token != null) {
            token.setTimeRange(entity.gVideoStartTime, entity.gVideoEndTime);
        }
        // Only stickers with a drag path have their overlay position recomputed, because their
        // position depends on the time.
        if (entity.moveDragList.size() > 0) {
            updateStickerTokens(false);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the overlay when the render time falls in the token's range, which
                // includes its start and excludes its end, and hides it otherwise.
                if (player != null && token != null) {
                    int renderTimeMs = (int) (player.getRenderTime() * 1000);
                    if (renderTimeMs >= token.rangeStart
                            && renderTimeMs < token.rangeEnd) {
                        freePuzzleView.setIsDrawShow(true);
                    } else {
                        freePuzzleView.setIsDrawShow(false);
                    }
                }
            }
        }, 50);

        Message msg = new Message();
        msg.what = MSG_UPDATE_STICKER;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key takes the same path as the back button: edits are discarded
            // and the activity closes.
            exitEditor(false);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    private void exitEditor(boolean isNext) {
        // Back restores the copy made in onCreate, so only the next path keeps this session's
        // sticker changes.
        if (!isNext) {
            mediaDatabase.setStickerList(stickerList);
        }
        // The append clips go back to their first and last places, so the caller gets the clip
        // list in its original shape.
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }
        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(), tailClip);
        }
        if (player != null) {
            player.stopVideo();
            player.stop();
        }
        glContainer.removeAllViews();
        unbindServices();
        Intent intent = new Intent(ConfigStickerActivity.this, EditorActivity.class);

        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glWidth);
        intent.putExtra("glHeightConfig", glHeight);
        intent.putExtra("isConfigTextEditor", true);
        // isConfigStickerEditor carries whether next was chosen, while the text and draw flags are
        // always true.
        intent.putExtra("isConfigStickerEditor", isNext);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(RESULT_CODE_STICKER, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        if (freePuzzleView != null) {
            // Overlay bitmaps are released before super.onDestroy; the event listeners are
            // unregistered afterwards.
            freePuzzleView.recycleBitmaps();
        }
        super.onDestroy();
        unregisterStickerListener();
    }

    private synchronized void bindAudioService() {
        // When already bound, the service is only told to play. Otherwise binding with
        // BIND_AUTO_CREATE creates it, and audioConnection starts it once connected.
        if (audioService != null) {
            audioService.play();
        } else {
            bindService(new Intent(activity,
                    AudioClipService.class), audioConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceService != null) {
            voiceService.play();
        } else {
            bindService(new Intent(activity,
                    VoiceClipService.class), voiceConnection, BIND_AUTO_CREATE);
        }
    }

    private synchronized void unbindAudioService() {
        // Stops, unbinds and forgets the service. unbindService throws IllegalArgumentException
        // for a connection that is not registered, so errors are caught and printed.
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

    private synchronized void bindServices() {
        bindAudioService();
        bindVoiceService();
    }

    private synchronized void unbindServices() {
        unbindAudioService();
        unbindVoiceService();
    }

    private synchronized void pauseServices() {
        if (audioService != null) {
            audioService.pause();
        }
        if (voiceService != null) {
            voiceService.pause();
        }
    }

    /**
     * No seek while playing or before the total is known. A position equal to the total moves back
     * 1 ms so it falls inside the last clip; for example, 10000 of 10000 becomes 9.999 s.
     */
    private void seekToTime(int msec) {
        if (player.isPlaying() || totalDurationMs == 0)
            return;
        if (msec == totalDurationMs)
            msec--;
        float seekTime = msec / 1000f;
        player.seekTo(seekTime);
        ArrayList<ClipInfo> clipArray;
        clipArray = this.playerController.getFxData().getClipList();
        if (clipArray != null) {
            ClipInfo clip = clipArray.get(this.playerController.getClipIndexByTime(seekTime));
            if (clip.type == MediaType.Video) {
                // For a video clip, the decoder is seeked to the trim start plus the time into the
                // clip; a negative result skips the seek.
                float firstTime = seekTime - clip.gVideoClipStartTime;
                float time = clip.trimStartTime + firstTime;
                if (time >= 0)
                    player.seekVideo((int) (time * 1000));
            }
        }
    }

    private void updateDurationButton(FxStickerEntity stickerEntity) {
        // Shows the duration button only while a sticker is selected. The first call also enables
        // the add button, which initViews disabled.
        if (stickerEntity != null) {
            durationButton.setVisibility(View.VISIBLE);
        } else {
            durationButton.setVisibility(View.GONE);
        }
        if (!addStickerButton.isEnabled()) {
            addStickerButton.setEnabled(true);
        }
    }

    // Create and initialize player for editing mediaDatabase
    private void setupPlayer() {
        // A second call tears down the previous player view before a new one is built.
        if (player != null) {
            glContainer.removeView(player.getView());
            player.stop();
            player = null;
        }
        EditorGlHelper.reset();
        playerController = null;
        // The player gets the shared handler, so its progress and state messages reach
        // ProgressHandler.
        player = new VideoPlayerView(this, handler);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(glWidth, glHeight);
        player.getView().setLayoutParams(lp);
        EditorGlHelper.setGlSize(glWidth, glHeight);
        player.getView().setVisibility(View.VISIBLE);
        glContainer.removeAllViews();
        glContainer.addView(player.getView());
        glContainer.setVisibility(View.VISIBLE);
        freePuzzleView.setVisibility(View.VISIBLE);
        // The overlay's container gets the exact GL size and is centred, so overlay coordinates
        // match the rendered frame.
        FrameLayout.LayoutParams commonContainerParams = new FrameLayout.LayoutParams(glWidth, glHeight, Gravity.CENTER);
        commonContainer.setLayoutParams(commonContainerParams);
        LogUtil.debug("StickerActivity", "StickerActivity: 1:" + commonContainer.getWidth() + "-" + commonContainer.getHeight());
        LogUtil.debug("StickerActivity", "StickerActivity: 2:" + glContainer.getWidth() + "-" + glContainer.getHeight());
        LogUtil.debug("StickerActivity", "StickerActivity: 3:" + freePuzzleView.getWidth() + "-" + freePuzzleView.getHeight());
        LogUtil.debug("OpenGL", "changeGlViewSizeDynamic width:" + glWidth + " height:" + glHeight);

        if (playerController == null) {
            // The player starts at the editor's position, limited to the clip range
            // [editorClipIndex, editorClipIndex + 1).
            player.seekTo(editorRenderTime);
            player.setClipRange(editorClipIndex, editorClipIndex + 1);
            playerController = new MediaDataController(ConfigStickerActivity.this, player, handler);
            // sendMessage is called before post, and both are queued for the current time, so
            // initData runs before the runnable reads the duration.
            Message msg = new Message();
            msg.what = MSG_RESET_MEDIABASE;
            handler.sendMessage(msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerController.getFxData() != null) {
                        totalDuration = playerController.getFxData().getTotalDuration();
                        totalDurationMs = (int) (totalDuration * 1000);
                        timelineView.setMediaDatabaseWithDuration(mediaDatabase, totalDurationMs);
                        lengthText.setText("" + SystemUtility.getTimeMinSecFormt((int) (totalDuration * 1000)));
                        LogUtil.debug("FX_STATE_PLAY_RESET_MEDIABASE", "changeGlViewSizeDynamic--->" + totalDuration);
                    }
                    // Delete is enabled only now that the controller holds the data; the player
                    // view's position is stored for new stickers.
                    deleteStickerButton.setEnabled(true);
                    initialX = player.getView().getX();
                    initialY = player.getView().getY();
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // windowFocused is set on every focus change, and it gates the tip popup in
        // addStickerToTimeline.
        this.windowFocused = true;
        if (needsInit) {
            needsInit = false;
            setupPlayer();
            pendingInit = true;
            // Runs after MSG_RESET_MEDIABASE, which was queued first. For a video clip, the
            // decoder goes to trim start + (editor time - clip start) in ms; for example, 1500 +
            // (12.5 - 10.0) × 1000 gives 4000.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip clip = mediaDatabase.getClip(editorClipIndex);
                    if (clip != null && clip.mediaType == VideoEditData.VIDEO_TYPE) {
                        float clipStartTime = playerController.getClipStartTime(editorClipIndex);
                        player.seekVideo(clip.getTrimStartTime() + (int) (((editorRenderTime - clipStartTime) * 1000)));
                    }

                    timelineView.scrollToTime((int) (editorRenderTime * 1000), false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt((int) (editorRenderTime * 1000)));
                    // Overlay tokens are built only after the player and timeline sit at the
                    // editor position, so the sticker shown now can be selected.
                    restoreStickers();
                }
            });
        }
    }

    private int seekPlayer(float pos) {
        // Returns 0 without a player. Otherwise the render time is set and, for a video clip, the
        // decoder too, with the controller's clip index reused for the database clip, so both
        // lists must be indexed alike.
        if (player == null) return 0;
        player.seekTo(pos);
        int clipIndex = playerController.getClipIndexByTime(pos);
        MediaClip mediaClip = mediaDatabase.getClip(clipIndex);
        if (mediaClip != null) {
            if (mediaClip.mediaType == VideoEditData.VIDEO_TYPE) {
                float clipStartTime = playerController.getClipStartTime(clipIndex);
                player.seekVideo(mediaClip.getTrimStartTime() + (int) (((pos - clipStartTime) * 1000)));
            }
        }
        return clipIndex;
    }

    private void showEmojiPopup(View parentView) {
        // The panel is built lazily. Dismissing it releases the emoji view and clears emojiPopup,
        // so the next opening builds a fresh one.
        if (null == emojiPopup) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout popupView = (RelativeLayout) layoutInflater.inflate(R.layout.layout_sticker_popupwindow, null);
            PingStartUtilAdStickerSelectSolo.initSoloTitleList();
            emojiView = new EmojiView(this);
            popupView.addView(emojiView);
            emojiView.setEventListener(this);
            emojiView.setScreenWidth(screenWidth);
            // Height is three fifths of the screen width plus the tab row. For example, a width of
            // 1080 and a 120 px tab row give 648 + 120 = 768.
            int emojiHeight = screenWidth * 3 / 5 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
            emojiPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, emojiHeight);
            emojiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (null != emojiView) {
                        emojiView.release();
                    }
                    emojiPopup = null;
                }
            });
        }
        emojiPopup.setAnimationStyle(R.style.sticker_popup_animation);
        emojiPopup.setFocusable(true);
        emojiPopup.setOutsideTouchable(true);
        // A transparent background is set with focus and outside touch, so a tap outside closes
        // the panel.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        emojiPopup.setBackgroundDrawable(dw);
        emojiPopup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    private void showFloatingTip(Map<String, Object> data, int x, int y) {
        removeFloatingTip();
        // The preview is a separate non-focusable, non-touchable window, so the emoji grid keeps
        // receiving the long-press drag events.
        floatingTipParams = new WindowManager.LayoutParams();
        floatingTipParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatingTipParams.x = x;
        floatingTipParams.y = y;
        int widthPixels = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int heightPixels = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        floatingTipParams.width = widthPixels;
        floatingTipParams.height = heightPixels;
        floatingTipParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        floatingTipParams.format = PixelFormat.TRANSLUCENT;
        floatingTipParams.windowAnimations = 0;

        LayoutInflater li = LayoutInflater.from(this);
        floatingTipView = li.inflate(R.layout.popup_sticker_tips, null);
        ImageView imageView = (ImageView) floatingTipView.findViewById(R.id.popup_sticker_view);
        GifView gifView = (GifView) floatingTipView.findViewById(R.id.popup_sticker_gif_view);
        int imgPixels = getResources().getDimensionPixelSize(R.dimen.pop_sticker_size);
        gifView.setShowDimension(imgPixels, imgPixels);
        gifView.setGifImageType(GifView.GifImageType.COVER);
        int emojiType = (Integer) data.get("type");
        String res = (String) data.get("emoji");
        // 0: drawable resource, 1: image file, 2: gif file
        int isGif = 1;
        try {
            if (emojiType == 0) {
                isGif = 0;
            } else if (emojiType == 1) {
                // The suffix is everything after the last dot; with no dot, it is the whole string
                // and never matches "gif".
                String suffix = res.substring(res.lastIndexOf(".") + 1);
                if ("gif".equalsIgnoreCase(suffix)) {
                    emojiInputStream = new FileInputStream(res);
                    isGif = 2;
                }
            } else if (emojiType == 2) {
                // A "t0" prefix marks a built-in emoji name. It is stripped and shown as the
                // drawable "emoji" plus the rest.
                if ("t0".equals(res.substring(0, 2))) {
                    res = res.substring(2);
                    isGif = 0;
                } else {
                    String suffix = res.substring(res.lastIndexOf(".") + 1);
                    if ("gif".equalsIgnoreCase(suffix)) {
                        emojiInputStream = new FileInputStream(res);
                        isGif = 2;
                    }
                }

            } else {
                isGif = 0;
            }
            if (isGif < 2) {
                imageView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                if (isGif == 0) {
                    imageView.setImageResource(getDrawableId("emoji" + res));
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(res));
                }
            } else {
                imageView.setVisibility(View.GONE);
                gifView.setVisibility(View.VISIBLE);
                emojiInputStream = new FileInputStream(res);
                gifView.setGifImage(emojiInputStream);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        windowManager.addView(floatingTipView, floatingTipParams);
    }

    private int getDrawableId(String name) {
        // Resolves a drawable by name in the app package; Resources.getIdentifier returns 0 when
        // no drawable has that name.
        return getResources().getIdentifier(name,
                "drawable", getApplicationContext().getPackageName());
    }

    private void removeFloatingTip() {
        // Removes the preview window when one is shown and closes the GIF stream when one was
        // opened.
        if (floatingTipView != null) {
            windowManager.removeView(floatingTipView);
            floatingTipView = null;
        }
        if (emojiInputStream != null) {
            try {
                emojiInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void moveFloatingTip(int x, int y) {
        if (floatingTipView != null) {
            // Shifts the preview by the finger's movement since the last event and applies it to
            // the window.
            floatingTipParams.alpha = 1;
            floatingTipParams.x += x;
            floatingTipParams.y += y;
            windowManager.updateViewLayout(floatingTipView, floatingTipParams);
        }
    }

    @Override
    public void onCategoryClick(Boolean supportMarker, int type, int key) {
        if (null != emojiPopup && emojiPopup.isShowing()) {
            emojiPopup.dismiss();
        }
        // Category types 1 to 3 start camera, image or GIF picking. Type 4 only sets the capture
        // flag and shows loading; DrawStickerActivity is started from StickerEventListener on
        // event 5.
        if (supportMarker) {
            if (type == 1) {
                launchCamera();
                MobclickAgent.onEvent(activity, "STICKER_CLICK_TAKE_PICTURE");
            } else if (type == 2) {
                pickImage();
                MobclickAgent.onEvent(activity, "STICKER_CLICK_SELECT_PICTURE");
            } else if (type == 3) {
                pickGif();
                MobclickAgent.onEvent(activity, "STICKER_CLICK_SELECT_GIF");
            } else if (type == 4) {
                MobclickAgent.onEvent(activity, "STICKER_CLICK_DRAW_PICTURE");
                VideoPlayerView.needCaptureVideo = true;
                ToastUtil.show(getResources().getString(R.string.loading));
            }
        }
    }

    @Override
    public void onGridTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Log.i(logTag, "ACTION_UP");
                removeFloatingTip();
                break;
            // Down records the start point, move shifts the preview by the change, and up or
            // cancel removes it.
            case MotionEvent.ACTION_DOWN: {
                lastTouchRawX = (int) event.getRawX();
                lastTouchRawY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                Log.i(logTag, "ACTION_CANCEL");
                removeFloatingTip();
                break;
            case MotionEvent.ACTION_MOVE:
                int dX = (int) event.getRawX() - lastTouchRawX;
                int dY = (int) event.getRawY() - lastTouchRawY;
                moveFloatingTip(dX, dY);
                lastTouchRawX = (int) event.getRawX();
                lastTouchRawY = (int) event.getRawY();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmojiClick(final String res, final int type) {
        // Posted to the handler. It is ignored while a long-press preview is shown, so releasing a
        // long press does not also add a sticker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (floatingTipView != null) {
                    return;
                }
                if (null != emojiPopup && emojiPopup.isShowing()) {
                    emojiPopup.dismiss();
                }
                if (type == 0) {
                    addSticker(VideoEditorApplication.getResIdByName(res), res, null, 0);
                    MobclickAgent.onEvent(activity, "EMOJI_CLICK_" + res.toUpperCase());
                } else if (type == 1) {
                    // File stickers are named after the file name up to its first dot. For
                    // example, "a/b/cat.v1.png" gives "cat"; the name is used for analytics and as
                    // the sticker id.
                    String[] stickerNameSplit = res.split("/");
                    String stickerName = stickerNameSplit[stickerNameSplit.length - 1];
                    if (stickerName.contains(".") && stickerName.indexOf(".") > -1) {
                        stickerName = stickerName.substring(0, stickerName.indexOf("."));
                        LogUtil.error("sticker_name", stickerName);
                        MobclickAgent.onEvent(activity, "X_CLICK_STICKER_" + stickerName);
                    }
                    addSticker(0, stickerName, res, 0);

                } else if (type == 2) {
                    LogUtil.error("res.substring(0, 2)", res.substring(0, 2));
                    LogUtil.error("res.substring(2)", res.substring(2));
                    // Type 2 covers both kinds: "t0"-prefixed names are built-in resources and the
                    // rest are file paths.
                    if (res.substring(0, 2).equals("t0")) {
                        String emojiName = res.substring(2);
                        addSticker(VideoEditorApplication.getResIdByName(emojiName), emojiName, null, 0);
                        MobclickAgent.onEvent(activity, "EMOJI_CLICK_" + emojiName.toUpperCase());
                    } else {
                        String[] stickerNameSplit = res.split("/");
                        String stickerName = stickerNameSplit[stickerNameSplit.length - 1];
                        if (stickerName.contains(".") && stickerName.indexOf(".") > -1) {
                            stickerName = stickerName.substring(0, stickerName.indexOf("."));
                            LogUtil.error("sticker_name", stickerName);
                            MobclickAgent.onEvent(activity, "X_CLICK_STICKER_" + stickerName);
                        }
                        addSticker(0, stickerName, res, 0);
                    }
                }

            }
        });
    }


    @Override
    public void onEmojiLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(logTag, "onLong===>" + position);
        // The item's data map is stored as a view tag keyed by the view's own id.
        Map<String, Object> data = (Map<String, Object>) view.getTag(view.getId());
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_emoji_item);
        int[] xyLoc = new int[2];
        imageView.getLocationInWindow(xyLoc);
        int emojiHeight = screenWidth * 3 / 5 + getResources().getDimensionPixelSize(R.dimen.emoji_tab_height);
        // Item positions are measured inside the popup window, which starts popHeight pixels down
        // the screen, so popHeight is added to y.
        int popHeight = screenHeight - emojiHeight;
        int widthPixels = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizew);
        int heightPixels = getResources().getDimensionPixelSize(R.dimen.pop_sticker_sizeh);
        Log.i(logTag, "1-locs===>" + xyLoc[0] + "===" + xyLoc[1] + "---" + imageView.getWidth() + "--" + widthPixels);

        // Centres the preview over the item and places its bottom at the item's top. For example,
        // an item at x 100 and 80 wide with a 200 px preview gives 100 - 100 + 40 = 40.
        int x = xyLoc[0] - widthPixels / 2, y = xyLoc[1] - heightPixels;

        x = x + imageView.getWidth() / 2;
        y = y + popHeight;
        showFloatingTip(data, x, y);
    }

    private void addSticker(int fxStickerType, String fxStickerId, String fx_sub_timeline_value, int drawSize) {
        // Needs a player and database. It uses the same default 2 s range and 0.5 s minimum as the
        // add button.
        if (player == null || mediaDatabase == null) return;
        stickerStartTime = player.getRenderTime();

        if (totalDuration == 0) {
            totalDuration = mediaDatabase.getTotalDuration();
        }

        if (totalDuration <= 2) {
            stickerEndTime = totalDuration;
        } else {
            stickerEndTime = stickerStartTime + 2;
            if (stickerEndTime > totalDuration) {
                stickerEndTime = totalDuration;
            }
        }
        LogUtil.debug("FreeCell", " stickerStartTime=" + stickerStartTime + " | stickerEndTime=" + stickerEndTime);
        if (stickerEndTime - stickerStartTime < 0.5f) {
            ToastUtil.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_1",
                    "stickerStartTime:" + stickerStartTime + " stickerEndTime:" + stickerEndTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getStickerList().size() + " editorRenderTime:" + editorRenderTime);
        } else {
            // The token list is named before the first sticker's token is added.
            if (mediaDatabase.getStickerList().size() == 0) {
                freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
            }
            // While the overlay centre is still (0,0), the cell goes to FreePuzzleView's temporary
            // centre and the first matrix change moves it to the sticker's stored position.
            if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
                LogUtil.info("xxw2", "addStickerMethod centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
                LogUtil.info("xxw2", "addStickerMethod centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
                freePuzzleView.moveCellTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                initialCenterPending = true;
            }
            addStickerToTimeline(fxStickerType, fxStickerId, fx_sub_timeline_value, drawSize);
        }
    }


    /**
     * 添加sticker到时间轴上
     *
     * @param fxStickerType 贴纸资源Id
     * @param fxStickerId   贴纸名称
     * @param stickerData   贴纸文件路径
     * @param drawSize      手绘贴纸的边长
     */
    private boolean addStickerToTimeline(int fxStickerType, String fxStickerId, String stickerData, int drawSize) {
        // A sticker needs a positive resource id or a file path; otherwise nothing is added and
        // false is returned.
        if (fxStickerType <= 0 && stickerData == null) {
            return false;
        }
        currentSticker = null;
        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setIsDrawShow(true);
        int[] padding = new int[4];
        padding[0] = 0;
        padding[1] = 0;
        float scale_sx = 1;
        float scale_sy = 1;
        // Drawn stickers are square with side drawSize. File stickers are 128 × scale × glWidth /
        // 720 wide, where scale is the image width / 200 but at least 1, and their height keeps
        // the image's ratio. For example, a 400×300 file at glWidth 1080 gives 384×288; a resource
        // sticker at glWidth 720 gives 128×128.
        if (drawSize > 0) {
            padding[2] = drawSize;
            padding[3] = padding[2];
        } else {
            if (stickerData != null) {
                int[] sticker_size = ImageSizeUtil.getImageSize(stickerData);
                scale_sx = sticker_size[0] / 200.0f;
                if (scale_sx < 1) {
                    scale_sx = 1f;
                }
                scale_sy = sticker_size[1] * 1.0f / sticker_size[0];
            }
            padding[2] = (int) (scale_sx * 128.0f * glWidth / 720.0f);
            padding[3] = (int) (scale_sy * padding[2]);
        }

        final PuzzleCell token = freePuzzleView.addText("s", padding, 1);
        RectF rect = token.getBoundRect();
        // The sticker is stored centred on the GL surface, with the token's size, its padding, the
        // player view position and the current GL size.
        currentSticker = mediaDatabase.addSticker(
                stickerData,
                fxStickerType, fxStickerId, stickerStartTime,
                stickerEndTime, glWidth / 2, glHeight / 2, rect.right
                        - rect.left, rect.bottom - rect.top, 0,
                padding, initialX, initialY, glWidth, glHeight
        );
        if (currentSticker == null) {
            return false;
        }
        // The cell event from this listener deletes the current sticker through onTokenSelected.
        freePuzzleView.setTextCellListener(new FreePuzzleView.TextCellListener() {
            @Override
            public void onCellEvent(PuzzleCell info) {
                onTokenSelected(info);
            }
        });
        freePuzzleView.exitSelectMode();
        timelineView.isDragSelect = false;
        // The timeline and overlay work in milliseconds, so both ranges are set from the second
        // values chosen before.
        currentSticker.gVideoStartTime = ((int) (stickerStartTime * 1000));
        currentSticker.gVideoEndTime = (int) (stickerEndTime * 1000);
        token.setTimeRange(currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
        //存储贴纸的id到freecell中
        token.setId(currentSticker.id);
        //添加监听
        token.setMatrixChangeListener(new PuzzleCell.MatrixChangeListener() {
            @Override
            public void onMatrixChanged(float[] values, Matrix matrix) {
                if (currentSticker != null) {
                    currentSticker.change_x = 0;
                    currentSticker.change_y = 0;

                    if (initialCenterPending) {
                        // One time only: when the token's centre y differs from the stored
                        // position, the cell moves to the stored position and the pending flag
                        // clears.
                        if ((int) token.getCenter().y != currentSticker.stickerPosY) {
                            initialCenterPending = false;
                            LogUtil.info("xxw2", "OnInitCell centerY:" + token.getCenter().y + "  | stickerPosY:" + currentSticker.stickerPosY);
                            freePuzzleView.moveCellTo((int) currentSticker.stickerPosX, (int) currentSticker.stickerPosY);
                        }
                    }
                    // Each matrix change copies the token's matrix and centre into the sticker and
                    // pushes them to the render.
                    token.getMatrix().getValues(
                            currentSticker.matrix_value);
                    PointF pointF = token.getCenter();
                    currentSticker.stickerPosX = pointF.x;
                    currentSticker.stickerPosY = pointF.y;

                    Message msg = new Message();
                    msg.what = MSG_UPDATE_STICKER;
                    handler.sendMessage(msg);
                }
            }

        });

        // The timeline can still refuse the range, which gives a toast. The method returns true
        // once the database accepted the sticker.
        boolean ret = timelineView.updateStickerTimes(currentSticker);
        if (ret) {
            updateDurationButton(currentSticker);
            if (VideoEditorPrefs.shouldShowStickerDragAxisTip(activity)) {
                timelineView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed tip shows only if the activity is still open and focused
                        // when the delay ends.
                        if (!isFinishing() && windowFocused) {
                            PopupWindowHelper.showCenterTips(ConfigStickerActivity.this, timelineView, R.string.popup_tap_clip_tips, 0, 0, 0);
                        }
                    }
                }, popupDelayMs);
            }
        } else {
            ToastUtil.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_STICKER_NO_SPACE_NEW_2", "stickerStartTime" + stickerStartTime + "stickerEndTime" + stickerEndTime);
        }

        return true;
    }

    /**
     * 恢复贴纸显示
     */

    private void restoreStickers() {
        // Same temporary centring as addSticker, for when the overlay is still unmeasured.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            LogUtil.info("xxw2", "initStickerFreePuzzleView centerX:" + freePuzzleView.centerX + "  | centerY:" + freePuzzleView.centerY);
            LogUtil.info("xxw2", "initStickerFreePuzzleView centerTmpX:" + FreePuzzleView.centerTmpX + "  | centerTmpY:" + FreePuzzleView.centerTmpY);
            freePuzzleView.moveCellTo(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            initialCenterPending = true;
        }

        if (mediaDatabase.getStickerList().size() > 0) {
            freePuzzleView.setTokenList("FreePuzzleViewFxStickerEntity");
            for (FxStickerEntity stickerEntity : mediaDatabase.getStickerList()) {
                // Borders are passed as the cell padding with their first two entries at 0, the
                // same {0,0,w,h} layout addStickerToTimeline builds.
                if (stickerEntity.border[0] != 0 || stickerEntity.border[1] != 0) {
                    stickerEntity.border[0] = 0;
                    stickerEntity.border[1] = 0;
                    stickerEntity.border[2] = stickerEntity.border[2] - stickerEntity.border[0];
                    stickerEntity.border[3] = stickerEntity.border[3] - stickerEntity.border[1];
                }

                PuzzleCell token = freePuzzleView.addText("s", stickerEntity.border, 1);
                freePuzzleView.setTextCellListener(new FreePuzzleView.TextCellListener() {
                    @Override
                    public void onCellEvent(PuzzleCell info) {
                        onTokenSelected(info);
                    }
                });

                //增加播放时间
                token.setTimeRange((int) (stickerEntity.startTime * 1000), (int) (stickerEntity.endTime * 1000));

                // Restored tokens get an empty matrix listener; their changes reach the sticker
                // through the overlay gesture callbacks.
                token.setMatrixChangeListener(new PuzzleCell.MatrixChangeListener() {
                    @Override
                    public void onMatrixChanged(float[] values, Matrix matrix) {
                    }
                });
                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(stickerEntity.border);
                token.setSelected(false);

                //存储贴纸Id
                token.setId(stickerEntity.id);
                // 选择状态 旋转角度表现
                if (stickerEntity.rotate_init != 0) {
                    token.rotation = stickerEntity.rotate_init;
                    token.needInitRotation = false;
                }
                Matrix matrix = new Matrix();
                matrix.setValues(stickerEntity.matrix_value);
                token.setMatrix(matrix);
            }
            // Selects the sticker at the render time, and 50 ms later shows the overlay and
            // repositions its token.
            currentSticker = findStickerForTime(player.getRenderTime());
            if (currentSticker != null) {
                freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, currentSticker.id);
                handler.postDelayed(new Thread() {
                    @Override
                    public void run() {
                        freePuzzleView.setVisibility(View.VISIBLE);
                        freePuzzleView.setIsDrawShow(true);
                        if (currentSticker.stickerModifyViewWidth != glWidth
                                || currentSticker.stickerModifyViewHeight != glHeight) {
                            updateStickerTokens(false);
                        }
                        updateStickerTokens(false);
                    }
                }, 50);
            }
        }
        updateDurationButton(currentSticker);
    }

    /**
     * Needs a selected cell and a current sticker. It repositions tokens for the render time and
     * rescales when the sticker was stored against another view size. updateDataBase also pushes
     * the result to the render.
     */
    private void updateStickerTokens(boolean updateDataBase) {
        PuzzleCell selectToken = freePuzzleView.getTokenList().getSelectedCell();
        if (selectToken == null) {
            return;
        }
        if (null == currentSticker) {
            return;
        }
        // A stored size of 0 counts as the current GL size. The scale is the smaller of the two
        // ratios; for example, a sticker stored at 720×720 shown at 1080×1080 gets 1.5.
        float viewWidth = currentSticker.stickerModifyViewWidth == 0 ? glWidth : currentSticker.stickerModifyViewWidth;
        float viewHeight = currentSticker.stickerModifyViewHeight == 0 ? glHeight : currentSticker.stickerModifyViewHeight;
        float dx = 1f * glWidth / viewWidth;
        float dy = 1f * glHeight / viewHeight;
        float modifyScale = Math.min(dx, dy);

        float nowTime = player.getRenderTime();
        // Other stickers with a drag path that are active now are placed at their segment's
        // position, scaled by the current sticker's ratio. They are skipped when the selected
        // cell's centre already matches in whole pixels.
        for (FxStickerEntity fxStickerEntity : mediaDatabase.getStickerList()) {
            if (fxStickerEntity.id == currentSticker.id) {
                continue;
            }
            if (fxStickerEntity.moveDragList.size() == 0) {
                continue;
            }
            if (nowTime >= fxStickerEntity.startTime && nowTime < fxStickerEntity.endTime) {
                freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, fxStickerEntity.id);
                float posX = fxStickerEntity.stickerPosX;
                float posY = fxStickerEntity.stickerPosY;
                if (fxStickerEntity.moveDragList.size() > 0) {
                    FxMoveDragEntity findMoveDrag = this.findMoveDragAt(fxStickerEntity, nowTime);
                    if (findMoveDrag != null) {
                        posX = findMoveDrag.posX;
                        posY = findMoveDrag.posY;
                    }
                }
                posX = (posX * glWidth / viewWidth);
                posY = (posY * glHeight / viewHeight);

                PointF nowPosition = selectToken.getCenter();
                if (((int) nowPosition.x) == (int) posX && ((int) nowPosition.y) == (int) posY) {
                    continue;
                }

                freePuzzleView.moveCellTo(posX, posY);
            }
        }
        freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, currentSticker.id);
        float posX = currentSticker.stickerPosX;
        float posY = currentSticker.stickerPosY;
        FxMoveDragEntity findMoveDrag = null;
        // The current sticker uses its path position at this time when it has one, and its stored
        // position otherwise.
        if (currentSticker.moveDragList.size() > 0) {
            findMoveDrag = this.findMoveDragAt(currentSticker, nowTime);
            if (findMoveDrag != null) {
                posX = findMoveDrag.posX;
                posY = findMoveDrag.posY;
            }
        }
        posX = (posX * glWidth / viewWidth);
        posY = (glHeight * posY / viewHeight);

        PointF nowPosition = selectToken.getCenter();
        boolean endMatrix = false;
        if (((int) nowPosition.x) != (int) posX || ((int) nowPosition.y) != (int) posY) {
            freePuzzleView.moveCellTo(posX, posY);
            endMatrix = true;
        }

        // A scale other than 1 resizes the cell; the stored size is rescaled once and the view
        // size recorded, so the next call gets a ratio of 1.
        if (modifyScale != 1) {
            freePuzzleView.scaleAndRotateCell(modifyScale, modifyScale, 0f);
            endMatrix = true;
        }
        if (endMatrix) {

            if (currentSticker.stickerModifyViewWidth != glWidth
                    || currentSticker.stickerModifyViewHeight != glHeight) {
                currentSticker.stickerWidth = (currentSticker.stickerWidth * modifyScale);
                currentSticker.stickerHeight = (currentSticker.stickerHeight * modifyScale);


                currentSticker.stickerModifyViewWidth = glWidth;
                currentSticker.stickerModifyViewHeight = glHeight;
            }
            // The matrix is copied only for a static position, so a path-driven redraw does not
            // overwrite the stored base transform.
            if (null == findMoveDrag) {
                selectToken.getMatrix().getValues(
                        currentSticker.matrix_value);
            }
        }

        if (updateDataBase) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_STICKER;
            handler.sendMessage(msg);
        }
    }


    public void onTokenSelected(final PuzzleCell info) {
        // Posted so the deletion runs after the overlay finishes handling the event; only sticker
        // cells are handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (info.type) {
                    case STICKER_TOKEN:
                        if (freePuzzleView != null) {
                            deleteCurrentSticker(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * singleDeletion true keeps the overlay cell. After either kind, the sticker under the render
     * time becomes current and its token is redrawn.
     */
    private void deleteCurrentSticker(boolean singleDeletion) {
        if (player == null || currentSticker == null) {
            return;
        }

        mediaDatabase.deleteSticker(currentSticker);
        currentSticker = null;

        if (!singleDeletion) {
            if (freePuzzleView.getTokenList() != null) {
                PuzzleCell token = freePuzzleView
                        .getTokenList().getSelectedCell();
                if (token != null) {
                    freePuzzleView.getTokenList().removeCell(
                            token);
                    freePuzzleView.setIsDrawShowAll(false);
                }
            }

        }

        currentSticker = timelineView.findStickerAtSeconds(player.getRenderTime());
        timelineView.setCurStickerEntity(currentSticker);
        updateDurationButton(currentSticker);
        if (currentSticker != null) {
            if (freePuzzleView.getTokenList() != null) {
                freePuzzleView.getTokenList().removeCellAt(STICKER_TOKEN, currentSticker.id);
                freePuzzleView.setIsDrawShow(true);
                updateStickerTokens(false);
            }
        }

        Message msg = new Message();
        msg.what = MSG_UPDATE_STICKER;
        handler.sendMessage(msg);
    }

    private void launchCamera() {
        // The capture is written to the temp file, which is then cropped; the output URI is null
        // when storage is not mounted.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 将File对象转换为Uri并启动照相程序
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraUri());
        startActivityForResult(intent, REQUEST_CODE_PICK_CAMERA);
    }

    /**
     * Overwrites the same temp.png each time and stores its URI for the camera result.
     */
    private Uri createCameraUri() {
        Uri capturedImageUri = null;

        // 保存路径
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            File f = new File(tempDirectory);
            if (!f.exists()) {
                f.mkdirs();
            }
            tempImagePath = tempDirectory + "temp.png";
            tempImageFile = new File(tempImagePath);
            capturedImageUri = Uri.fromFile(tempImageFile);
            outputUri = capturedImageUri;
            tempImageUri = capturedImageUri;
        } else {
            ToastUtil.show(getResources().getString(
                    R.string.unvailable_sd), -1, 1);
        }

        return capturedImageUri;
    }

    /**
     * Both pickers share REQUEST_CODE_PICK_IMAGE; only the MIME filter differs.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.choose_other_sticker_localapp)),
                REQUEST_CODE_PICK_IMAGE
        );
    }

    private void pickGif() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/gif");
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.choose_other_sticker_localapp)),
                REQUEST_CODE_PICK_IMAGE
        );
    }

    /**
     * Sends the system crop intent with "return-data" false, so the result is read from the file
     * given as "output" and not from the intent.
     */
    private void cropImage(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("output", createCropOutputUri(imageUri));
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * The extension comes from the source path, or from a content query when no path is known, and
     * defaults to "png". The file is named "sticker" plus a 14-digit timestamp.
     */
    private Uri createCropOutputUri(Uri imageUri) {
        Uri capturedImageUri = null;

        // 保存路径
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
            File f = new File(userStickerDirectory);
            if (!f.exists()) {
                f.mkdirs();
            }
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            String date = sDateFormat.format(new Date());
            String path = UriUtil.getFilePath(imageUri);
            String prefix = "sticker";
            String extension = PaintFileUtil.getExtension(StringValidator
                    .isEmpty(path) ? UriUtil.queryFilePath(activity,
                    imageUri) : path);
            if (StringValidator.isEmpty(extension)) {
                extension = "png";
            }
            userStickerPath = userStickerDirectory + prefix + date + "." + extension;
            userStickerFile = new File(userStickerPath);
            capturedImageUri = Uri.fromFile(userStickerFile);
            outputUri = capturedImageUri;
        }

        return capturedImageUri;
    }

    // events 1-4 refresh the emoji view, event 5 opens the draw sticker screen
    private void registerStickerListener() {
        EventBus.getInstance().register(Integer.valueOf(1), stickerEventListener);
        EventBus.getInstance().register(Integer.valueOf(2), stickerEventListener);
        EventBus.getInstance().register(Integer.valueOf(3), stickerEventListener);
        EventBus.getInstance().register(Integer.valueOf(4), stickerEventListener);
        EventBus.getInstance().register(Integer.valueOf(5), stickerEventListener);
    }

    private void unregisterStickerListener() {
        // Drops the same five event ids registered in onCreate; called from onDestroy.
        EventBus.getInstance().unregister(1, stickerEventListener);
        EventBus.getInstance().unregister(2, stickerEventListener);
        EventBus.getInstance().unregister(3, stickerEventListener);
        EventBus.getInstance().unregister(4, stickerEventListener);
        EventBus.getInstance().unregister(5, stickerEventListener);
    }

    /**
     * Events 1 to 4 only refresh an open emoji panel, and event 5 opens the draw-sticker screen
     * for a result.
     */
    private class StickerEventListener implements EditorEventListener {
        @Override
        public void onMaterialEvent(MaterialEvent event) {
            int status = event.getEventId();
            if (status == 1) {
                if (emojiView != null) {
                    emojiView.refresh();
                }
            } else if (status == 2) {
                if (emojiView != null) {
                    emojiView.refresh();
                }
            } else if (status == 3) {
                if (emojiView != null) {
                    emojiView.refresh();
                }
            } else if (status == 4) {
                if (emojiView != null) {
                    emojiView.refresh();
                }
            } else if (status == 5) {
                Intent intent = new Intent(activity, DrawStickerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_DRAW_STICKER);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(logTag, "onActivityResult===========");
        // Only RESULT_OK results are handled here, apart from a cancelled crop, which is handled
        // at the end.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_CAMERA:
                    // A camera capture goes to crop; nothing happens if no temp URI was created.
                    if (tempImageUri != null) {
                        cropImage(tempImageUri);
                    }
                    break;
                case REQUEST_CODE_PICK_IMAGE:
                    if (data != null && data.getData() != null) {
                        String path = FileUtil.getPathFromUri(activity, data.getData());
                        if (StringValidator.isEmpty(path)) {
                            break;
                        }
                        // GIFs are added unchanged but must be 1 to 512 px wide; a width of 0
                        // means the size could not be read.
                        if (path.toLowerCase().endsWith(".gif")) {
                            int[] gifSize = ImageSizeUtil.getImageSize(path);
                            if (gifSize[0] == 0 || gifSize[0] > 512) {
                                ToastUtil.show(R.string.import_gif_width_limit);
                                break;
                            }
                            addSticker(0, "UserAddSticker", path, 0);

                        } else {
                            // 将图片resize到合适大小
                            if (!cropNeeded) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(path, options);
                                // 缩放到300像素
                                final int dstWidth = 300;
                                // Scales so the larger side lands near 300 px. For example,
                                // 1200×900 gives round(max(4, 3)) = 4 and about 300×225; a factor
                                // of 1 or less keeps the original file.
                                int scaleSize = Math.round(Math.max(
                                        (float) options.outWidth / dstWidth,
                                        (float) options.outHeight / dstWidth));
                                FileUtil.deleteFile(userStickerPath);
                                if (scaleSize > 1) {
                                    options.inJustDecodeBounds = false;
                                    options.inDither = false;
                                    // A null config lets the decoder pick the pixel format. The
                                    // result is saved as a new timestamped PNG and the bitmap is
                                    // recycled.
                                    options.inPreferredConfig = null;
                                    options.inSampleSize = scaleSize;
                                    Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);
                                    if (scaledBitmap != null) {
                                        // 保存到文件
                                        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                                "yyyyMMddHHmmss");
                                        String date = sDateFormat.format(new Date());
                                        path = userStickerDirectory + "sticker" + date + ".png";
                                        BitmapSaver.saveBitmap(path, scaledBitmap);
                                        if (!scaledBitmap.isRecycled()) {
                                            scaledBitmap.recycle();
                                        }
                                    }
                                }
                                addSticker(0, "UserAddSticker", path, 0);

                                stickerAdded = true;
                                if (emojiView != null) {
                                    emojiView.addSticker(path, 3);
                                }
                            } else {
                                // crop the picked image first
                                pendingCropPath = path;
                                cropImage(data.getData());
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_PICK_FILE:
                    if (data != null && data.getData() != null) {
                        String path = UriUtil.getFilePath(data.getData());
                        if (StringValidator.isEmpty(path)) {
                            path = UriUtil.queryFilePath(activity, data.getData());
                        }
                        if (!StringValidator.isEmpty(path)) {
                            addSticker(0, "UserAddSticker", path, 0);
                        }
                    }
                    break;
                case REQUEST_CODE_CROP_IMAGE:
                    pendingCropPath = null;
                    // The crop output is read from userStickerPath and not from the result intent,
                    // and is resized in place near 400 px. For example, 1000×600 gives round(2.5)
                    // = 3.
                    if (outputUri != null && data != null) {
                        // 将图片resize到合适大小
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(userStickerPath, options);
                        // 缩放到400像素
                        final int dstWidth = 400;
                        int scaleSize = Math.round(Math.max(
                                (float) options.outWidth / dstWidth,
                                (float) options.outHeight / dstWidth));
                        if (scaleSize > 1) {
                            options.inJustDecodeBounds = false;
                            options.inDither = false;
                            options.inPreferredConfig = null;
                            options.inSampleSize = scaleSize;
                            Bitmap scaledBitmap = BitmapFactory.decodeFile(userStickerPath, options);
                            if (scaledBitmap != null) {
                                BitmapSaver.saveBitmap(userStickerPath, scaledBitmap);
                                if (!scaledBitmap.isRecycled()) {
                                    scaledBitmap.recycle();
                                }
                            }
                        }
                        addSticker(0, "UserAddSticker", userStickerPath, 0);

                        stickerAdded = true;
                        if (emojiView != null) {
                            emojiView.addSticker(userStickerPath, 3);
                        }
                    }
                    break;
                case REQUEST_CODE_MATERIAL_STORE:
                    if (data != null) {
                        // Finds where the applied material sits among type-1 materials and saves
                        // that index plus 4 as the last tab. For example, index 2 is saved as tab
                        // 6.
                        int materialId = data.getIntExtra("apply_new_sticker_id", 0);
                        List<Material> materialArrayList = VideoEditorApplication.getInstance().getDbHelper().materialDao.getMaterialsByType(1);
                        for (int i = 0; i < materialArrayList.size(); i++) {
                            Material material = materialArrayList.get(i);
                            if (material.getId() == materialId) {
                                SharedPreferences emojiPreferences = getSharedPreferences("emoji_preferences", MODE_PRIVATE);
                                emojiPreferences
                                        .edit()
                                        .putInt("last_tab", i + 4)
                                        .commit();
                                break;
                            }
                        }
                        if (emojiView != null) {
                            if (materialId != 0) {
                                emojiView.refresh();
                            }
                        }
                    }
                    break;
                case REQUEST_CODE_DRAW_STICKER:
                    if (data != null) {
                        stickerAdded = true;
                        // The screen width becomes drawSize, so the drawn sticker gets a square
                        // token of that side.
                        addSticker(0, "UserAddSticker", data.getStringExtra("draw_sticker_path"), screenWidth);

                        if (emojiView != null) {
                            emojiView.addSticker(data.getStringExtra("draw_sticker_path"), 3);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED
                && requestCode == REQUEST_CODE_CROP_IMAGE && data == null) {
            // crop cancelled
            if (pendingCropPath != null) {
                cropNeeded = false;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pendingCropPath, options);
                // 缩放到400像素
                final int dstWidth = 400;
                int scaleSize = Math.round(Math.max(
                        (float) options.outWidth / dstWidth,
                        (float) options.outHeight / dstWidth));
                if (scaleSize > 1) {
                    options.inJustDecodeBounds = false;
                    options.inDither = false;
                    options.inPreferredConfig = null;
                    options.inSampleSize = scaleSize;
                    Bitmap scaledBitmap = BitmapFactory.decodeFile(pendingCropPath, options);
                    if (scaledBitmap != null) {
                        // 保存到文件
                        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        String date = sDateFormat.format(new Date());
                        pendingCropPath = userStickerDirectory + "sticker" + date + ".png";
                        BitmapSaver.saveBitmap(pendingCropPath, scaledBitmap);
                        if (!scaledBitmap.isRecycled()) {
                            scaledBitmap.recycle();
                        }
                    }
                }
                addSticker(0, "UserAddSticker", pendingCropPath, 0);
                stickerAdded = true;
                if (emojiView != null) {
                    emojiView.addSticker(pendingCropPath, 3);
                }
                pendingCropPath = null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(logTag, "ConfigStickerActivity stopped");
        if (player != null) {
            // Marks playback as paused in the background, and clears the rendered surface when
            // exportHd is on.
            player.setBackgroundPaused(true);
            if (true == FxConfig.exportHd && null != player.getView()) {
                HLRenderThread.clearRenderedSurface();
            }
        }
    }

    private void showDurationPicker() {
        if (player == null || playerController == null || currentSticker == null) {
            return;
        }

        // Refused while playing. The millisecond fields are refreshed from the seconds fields so
        // the dialog opens with the current range.
        if (player.isPlaying()) {
            ToastUtil.show(R.string.voice_info1);
        } else {
            currentSticker.gVideoStartTime = (int) (currentSticker.startTime * 1000);
            currentSticker.gVideoEndTime = (int) (currentSticker.endTime * 1000);
            View.OnClickListener mVoiceRegulateListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The tag holds the chosen [start, end] in ms. Both change only when both
                    // differ, otherwise only the changed edge is applied.
                    int[] durations = (int[]) view.getTag();
                    boolean optionValid = false;
                    if (durations[0] != currentSticker.gVideoStartTime
                            && durations[1] != currentSticker.gVideoEndTime) {
                        currentSticker.gVideoStartTime = durations[0];
                        currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
                        currentSticker.gVideoEndTime = durations[1];
                        currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
                        timelineView.scrollToTime(currentSticker.gVideoStartTime + 1, true);
                        optionValid = true;
                    } else if (durations[0] != currentSticker.gVideoStartTime) {
                        currentSticker.gVideoStartTime = durations[0];
                        currentSticker.startTime = currentSticker.gVideoStartTime / 1000f;
                        timelineView.scrollToTime(currentSticker.gVideoStartTime + 1, true);
                        optionValid = true;
                    } else if (durations[1] != currentSticker.gVideoEndTime) {
                        // An end-only change adds 1 ms and scrolls to 1 ms before it. For example,
                        // picking 5000 stores 5001 and scrolls to 5000.
                        currentSticker.gVideoEndTime = durations[1] + 1;
                        currentSticker.endTime = currentSticker.gVideoEndTime / 1000f;
                        timelineView.scrollToTime(currentSticker.gVideoEndTime - 1, true);
                        optionValid = true;
                    }
                    //设置播放时间才更新
                    if (optionValid) {
                        PuzzleCell token = freePuzzleView.getTokenList().getSelectedCell();
                        if (token != null) {
                            //添加拖动的动态时间
                            token.setTimeRange(currentSticker.gVideoStartTime,
                                    currentSticker.gVideoEndTime);
                            updateStickerTokens(false);
                        }

                        Message msg1 = new Message();
                        msg1.what = MSG_UPDATE_STICKER;
                        handler.sendMessage(msg1);
                    }
                }
            };
            // The dialog gets the total and current positions in ms along with the sticker's
            // current range.
            int curRenderTime = (int) (player.getRenderTime() * 1000);
            DialogUtils.showDurationInputDialog(activity,
                    mVoiceRegulateListener, null, (int) (playerController
                            .getFxData().getTotalDuration() * 1000), curRenderTime,
                    currentSticker.gVideoStartTime, currentSticker.gVideoEndTime);
        }
    }

    /**
     * Returns the first segment for times up to its start and the last one for times at or after
     * its end. Otherwise it returns the segment whose end first passes the time. For example, with
     * [1,2], [2,3] and [3,4], time 0.5 gives [1,2], 4.5 gives [3,4] and 2.5 gives [2,3]; it
     * returns null for a null sticker or an empty path.
     */
    private FxMoveDragEntity findMoveDragAt(final FxStickerEntity stickerEntity, float time) {
        if (stickerEntity != null) {
            FxMoveDragEntity findMoveDrag = null;
            int dragSize = stickerEntity.moveDragList
                    .size();

            if (dragSize > 0) {
                float lastTimeEnd;
                findMoveDrag = stickerEntity.moveDragList
                        .get(0);
                if (time <= findMoveDrag.startTime) {
                    return findMoveDrag;
                } else {
                    lastTimeEnd = findMoveDrag.startTime;
                    findMoveDrag = stickerEntity.moveDragList
                            .get(dragSize - 1);
                    if (time >= findMoveDrag.endTime) {
                        return findMoveDrag;
                    } else {
                        for (FxMoveDragEntity moveDragEntity : stickerEntity.moveDragList) {
                            // lastTimeEnd starts at the first segment's start and then follows
                            // each end, so adjacent segments form one continuous timeline.
                            if (time >= lastTimeEnd
                                    && time < moveDragEntity.endTime) {
                                findMoveDrag = moveDragEntity;
                                return findMoveDrag;
                            }
                            lastTimeEnd = moveDragEntity.endTime;
                        }
                    }
                }

            }
        }
        return null;
    }
}
