/*
 * Lets the user place, time and style text overlays on a video project that arrives as a
 * MediaDatabase in the launching intent. On first window focus it builds a VideoPlayerView and a
 * MediaDataController that share one TimelineHandler; that handler gets progress messages, and
 * message 12 pushes the edited TextEntity data to the renderer. TextTimelineView sets each text's
 * time range, and FreePuzzleView shows one cell per text whose matrix, offset and motion path are
 * copied into the selected entity. Leaving puts back any removed head or tail clip and returns the
 * database with result code 8.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.MediaDataController;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.FontListAdapter;
import com.obsavel.videoeditor.adapter.MyFontAdapter;
import com.obsavel.videoeditor.entity.ClipInfo;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.service.AudioClipService;
import com.obsavel.videoeditor.service.VoiceClipService;
import com.obsavel.videoeditor.tool.FreePuzzleView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.PopupWindowHelper;
import com.obsavel.videoeditor.tool.PuzzleCell;
import com.obsavel.videoeditor.tool.TextTimelineView;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.ClipListCopier;
import com.obsavel.videoeditor.util.DialogUtils;

import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.HLRenderThread;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;
import hl.productor.player.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * Implements the timeline listener, so timeline scrolling, taps and thumb slides arrive through
 * the on* callbacks further down. Most handlers do nothing until both videoPlayer and clipManager
 * exist, which happens on first window focus.
 */
public class ConfigTextActivity extends BaseActivity implements
        TextTimelineView.OnTimelineListener {
    private FrameLayout previewContainer;
    private Button previewButton;
    private TextView lengthText;

    private TextView seekText;
    private TextTimelineView timelineView;
    private ImageButton addTextButton;
    private ImageButton deleteTextButton;
    private RelativeLayout glViewLayout;

    private final String TAG = "ConfigTextActivity";

    private Handler handler;

    private VideoPlayerView videoPlayer;

    /**
     * Filled from the display metrics in onCreate and used as the defaults for the GL view size.
     * The preview container is made screenWidth tall, which gives a square preview area.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Reference size of the render surface, read from the "glWidthEditor"/"glHeightEditor" extras.
     * Falls back to the screen size. Stored positions are rescaled against it when a text was last
     * edited under another view size. The values are sent back to the caller on exit.
     */
    public static int glViewWidth = 0;
    public static int glViewHeight = 0;
    /**
     * Project length in milliseconds, set once the controller's data is ready. While it is still
     * 0, seekVideoTo ignores timeline scrolling.
     */
    private int durationMsec;

    /**
     * Copy of the incoming text list, made on a background thread in onCreate. Leaving through
     * back writes this copy over the edited list, so edits made on this screen are dropped.
     */
    private ArrayList<TextEntity> textList;
    private MediaDataController clipManager;

    private MediaDatabase mediaDatabase;

    private ConfigTextActivity activityContext;

    /**
     * Null until the bind callback delivers the service. bindServices and pauseServices test for
     * null and either bind or skip.
     */
    private AudioClipService audioClipService = null;
    private VoiceClipService voiceClipService = null;
    /**
     * Starts at -1 so the first progress message always counts as a clip change. Message 3 then
     * compares clip types across that change.
     */
    int lastClipIndex = -1;
    /**
     * Re-entry guard for message 12, so one updateTextData call finishes before another starts.
     */
    private boolean isRendering = false;
    /**
     * Project length in seconds. Filled from the controller when the player is built, and filled
     * lazily in addTextAtCurrentTime if it is still 0.
     */
    float totalDuration = 0;
    /**
     * True while a motion path is being recorded during playback. onSelectModeChange(true) sets
     * it; onCellChanged or the handler's message 0 clears it.
     */
    private boolean isDragging;

    public static boolean sTextEditing = true;
    /**
     * The text being edited. Most touch, dialog and popup handlers return early when it is null,
     * and several of them look it up again from the timeline at the current render time.
     */
    private TextEntity currentTextEntity;
    /**
     * Opaque white in ARGB. It changes only when the color picker is moved while the popup is
     * showing, or when another text is selected after a delete.
     */
    private int textColor = 0xFFFFFFFF;
    private String fontType = "0";
    /**
     * textSize follows the selected entity's size. defaultTextSize is compared against it in
     * addTextEntity: a new text gets size 100 on large screens only while textSize still equals
     * this default. refreshTextView also measures restored titles with it.
     */
    private float textSize = 50.0f;
    private float defaultTextSize = 50.0f;

    /**
     * Clips flagged isAppendClip at the end and start of the project. They are taken out in
     * onCreate and put back by exitEditor. Each stays null when no such clip was present.
     */
    private MediaClip tailClip;
    private MediaClip headClip;
    private FrameLayout previewContainerCommon;

    /**
     * Filled when the font panels are built and read by loadMyFontNames when it resizes the
     * my-font grid. That resize is skipped while the grid does not exist yet.
     */
    private DisplayMetrics displayMetrics;

    private Button editFontButton;
    private LinearLayout fontLayout;
    private Button editFontTypeButton;

    private LinearLayout fontTypeLayout;
    private HorizontalScrollView fontTypeScrollView;
    private SeekBar fontSeekBar;
    private Button durationSelectionButton;

    private LinearLayout durationLayout;
    private EditText beginMinEdit;
    private EditText beginSecEdit;
    private EditText beginMsEdit;
    private EditText endMinEdit;
    private EditText endSecEdit;
    private EditText endMsEdit;
    private Button adjustStartButton;
    private Button adjustEndButton;
    private LinearLayout colorLayout;
    private ColorPickerSeekBar colorPicker;
    private LinearLayout defaultFontLayout;
    private HorizontalScrollView defaultFontScrollView;
    private GridView defaultFontGrid;
    private LinearLayout myFontLayout;
    private HorizontalScrollView myFontScrollView;
    private GridView myFontGrid;

    private PopupWindow popupWindow;
    private ImageView navIndicator;
    private Button okButton;

    /**
     * Used only to name analytics events by grid position. A position past the end of this array
     * is reported as OTHER.
     */
    private String[] fontNameArray = new String[] { "AA_NORMAL",
            "CYILLIC_FONT_LOBSTER", "IMPACT", "POINTY",
            "HELVETICA_NEUE_LT_PRO_BD", "UN_FINISHED", "FUTURA_MD_BT", "DIDOT",
            "BIRTH_OF_A_HERO", "SKETCHETIK" };

    private FontListAdapter defaultFontAdapter;
    private MyFontAdapter myFontAdapter;

    /**
     * Delay before the first tip popup after a text is added, read from resources in onCreate.
     * tipDelayTime is the 500 ms gap before the second tip.
     */
    private int popupDelayTime = 0;
    private int tipDelayTime = 500;
    /**
     * findTextEntityForRenderTime looks up by timeline cursor on its first call only, then clears
     * this flag.
     */
    private boolean firstRender = true;
    /**
     * Start position in seconds and the clip index handed over by the caller. onCreate may clamp
     * or reset both when clips are removed.
     */
    private float editorRenderTime = 0;
    private int editorClipIndex = 0;

    private int currentTab = 0;

    int pendingSeek = -1;
    /**
     * Message 8 sets up the controller data only once this is true. onWindowFocusChanged sets it
     * right after initPlayer queues that message.
     */
    private boolean isPlaybackReady = false;

    /**
     * Set false in onPause and true on any window focus change. Tip runnables check it so no popup
     * opens over a hidden screen.
     */
    private boolean isActivityVisible = false;
    /**
     * Cell whose time range follows the timeline thumbs while a text's range is being slid. It is
     * null when no range is selected.
     */
    private PuzzleCell textTrimController;
    private FreePuzzleView freePuzzleView;

    /**
     * Left edge where the tab indicator animation last ended. The next animation starts from here.
     */
    private int indicatorOffset = 0;
    /**
     * Set when FreePuzzleView had no center and was given the stored temporary center. The next
     * matrix change then moves the new cell once to the entity's offset.
     */
    private boolean needCenterText;
    /**
     * Motion path recording state. moveEntityList gathers the segments of the current drag.
     * dragStartTime is where the first new segment starts. originalEndTime restores the text's end
     * if the drag finishes early.
     */
    private FxMoveDragEntity currentMoveEntity = null;
    private List<FxMoveDragEntity> moveEntityList = null;
    private float dragStartTime;
    private float originalEndTime;
    /**
     * Remembers whether playback ran when the screen paused, so onResume can restart it.
     */
    boolean wasPlayingOnPause = false;

    /**
     * On connect, sets both volume channels to the project music volume, loads the sound list,
     * seeks to the render time in milliseconds with the current advancing state, and starts
     * playing. Because of this, bindServices only needs to call play for a service that is already
     * bound.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            audioClipService = ((AudioClipService.AudioBinder) service)
                    .getService();

            if (audioClipService != null) {
                audioClipService.setVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                audioClipService.setSoundList(mediaDatabase.getSoundList());
                audioClipService.seekTo(
                        (int) (videoPlayer.getRenderTime() * 1000),
                        videoPlayer.isTimeAdvancing());
                audioClipService.play();
            }
        }
    };
    /**
     * Same sequence as the audio connection, using the voice list. Both services are positioned
     * from the same render time, so they start in step.
     */
    private ServiceConnection voiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            voiceClipService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceClipService = ((VoiceClipService.VoiceBinder) service)
                    .getService();

            if (voiceClipService != null) {
                voiceClipService.setVolume(mediaDatabase.f_music,
                        mediaDatabase.f_music);
                voiceClipService.setVoiceList(mediaDatabase.getVoiceList());
                voiceClipService.seekTo(
                        (int) (videoPlayer.getRenderTime() * 1000),
                        videoPlayer.isTimeAdvancing());
                voiceClipService.play();
            }
        }
    };
    float timeOffset = 0;
    /**
     * Makes sure initPlayer and the first text layout run only once, on the first window focus.
     */
    boolean firstFocus = true;
    /**
     * Range in seconds of the text being added. addTextAtCurrentTime sets it and addTextEntity
     * turns it into the cell's time range in milliseconds.
     */
    private float textStartTime = 0;
    private float textEndTime = 0;

    /**
     * Grid column widths are widthPixels * 10 / divisor. On a 1080 px wide screen that is 240 px
     * for default fonts (divisor 45) and 432 px for my fonts (divisor 25).
     */
    private int defaultFontColumnDivisor = 45;

    private int colorColumnDivisor = 10;

    private int myFontColumnDivisor = 25;

    private RelativeLayout rl_back;

    private RelativeLayout rl_next;

    private TextView tv_title;

    /**
     * Wires the toggles for the font and font-type panels, the add-font dialog, and the button
     * that opens the style popup. It must run after initViews because it uses views found there.
     */
    private void initListeners() {
        editFontButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontLayout.getVisibility() == View.VISIBLE) {
                    fontLayout.setVisibility(View.GONE);
                } else {
                    fontLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        editFontTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontTypeLayout.getVisibility() == View.VISIBLE) {
                    fontTypeLayout.setVisibility(View.GONE);
                } else {
                    fontTypeLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        Button bt_add_font = (Button) findViewById(R.id.bt_add_font);
        bt_add_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFontDialog();
            }
        });

        // Looked up here and not in initViews. updateButtonsState, onTimelineTouched and the
        // preview button later show or hide it depending on whether a text is selected.
        durationSelectionButton = (Button) this
                .findViewById(R.id.bt_duration_selection);
        durationSelectionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
                MobclickAgent.onEvent(activityContext, "CLICK_CONFIGTEXT_FONT_SET");
            }
        });
    }

    List<String> fontNames;
    List<String> myFontNames;

    /**
     * Collects the keys of the default font map in iteration order and then reverses them. Grid
     * positions index this list, so a position picked in the default font grid maps straight to
     * the font key stored in fontType.
     */
    public void loadFontNames() {
        fontNames = new ArrayList<String>();
        for (String key : VideoEditorApplication.getDefaultFonts().keySet()) {
            fontNames.add(key);
        }
        Collections.reverse(fontNames);
    }

    /**
     * Order matters here: the extras are read before the head and tail clips are removed, the
     * views exist before their listeners are wired, and the font names are ready before any panel
     * is built. The player itself is not created until the window first gets focus.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        setContentView(R.layout.activity_conf_text);
        Intent intent = getIntent();
        mediaDatabase = (MediaDatabase) intent
                .getSerializableExtra("serializableImgData");

        glViewWidth = intent.getIntExtra("glWidthEditor", screenWidth);
        glViewHeight = intent.getIntExtra("glHeightEditor", screenHeight);
        editorRenderTime = intent.getFloatExtra("editorRenderTime", 0);
        editorClipIndex = intent.getIntExtra("editorClipIndex", 0);

        // Appended head/tail clips are taken out while editing and put back on exit
        ArrayList<MediaClip> clipArray = mediaDatabase.getClipArray();
        // The last clip is checked first, so removing it cannot shift index 0 before the head clip
        // is checked.
        tailClip = clipArray.get(clipArray.size() - 1);
        if (tailClip.isAppendClip) {
            clipArray.remove(clipArray.size() - 1);
        } else {
            tailClip = null;
        }
        headClip = clipArray.get(0);
        if (headClip.isAppendClip) {
            clipArray.remove(0);
            // When a head clip is taken out, the incoming render time is dropped and editing
            // starts at time 0.
            editorRenderTime = 0f;
        } else {
            headClip = null;
        }
        // Keeps the clip index valid after removals. Example: five clips with the tail removed and
        // editorClipIndex 4 gives index 3, and the start time becomes 100 ms before the end, so a
        // 12000 ms project starts at 11.9 s.
        if (editorClipIndex >= clipArray.size()) {
            editorClipIndex = clipArray.size() - 1;
            editorRenderTime = (mediaDatabase.getTotalDuration() - 100) / 1000f;
        }

        // The text list is deep-copied off the main thread through ClipListCopier. textList stays
        // unset until this thread runs, and exitEditor(false) writes it back into the database.
        new Thread() {
            @Override
            public void run() {
                textList = new ArrayList<TextEntity>();
                if (mediaDatabase.getTextList() != null) {
                    textList.addAll(ClipListCopier
                            .copy(mediaDatabase
                                    .getTextList()));
                }
            }
        }.start();

        initViews();
        initListeners();
        loadFontNames();
        // Read after the views are built. It is used as the delay for the first tip after a new
        // text is added.
        popupDelayTime = getResources().getInteger(
                R.integer.popup_delay_time);
    }

    /**
     * Finds and sizes the views, wires the buttons to one shared listener, and registers the
     * FreePuzzleView touch callbacks. The preview container is given a height equal to the screen
     * width.
     */
    private void initViews() {
        previewContainer = (FrameLayout) findViewById(R.id.fl_preview_container_conf_text);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                screenWidth);
        previewContainer.setLayoutParams(previewParams);
        previewButton = (Button) findViewById(R.id.btn_preview_conf_text);

        lengthText = (TextView) findViewById(R.id.tv_length_conf_text);
        seekText = (TextView) findViewById(R.id.tv_seek_conf_text);
        timelineView = (TextTimelineView) findViewById(R.id.timeline_view_conf_text);
        addTextButton = (ImageButton) findViewById(R.id.ib_add_text_conf_text);
        deleteTextButton = (ImageButton) findViewById(R.id.ib_del_text_conf_text);
        glViewLayout = (RelativeLayout) findViewById(R.id.rl_fx_openglview_conf_text);

        previewContainerCommon = (FrameLayout) findViewById(R.id.fl_preview_container_common);

        fontLayout = (LinearLayout) findViewById(R.id.ln_editor_font_hsview);
        editFontButton = (Button) findViewById(R.id.bt_editor_font);

        editFontTypeButton = (Button) findViewById(R.id.bt_editor_fonttype);

        fontTypeLayout = (LinearLayout) findViewById(R.id.ln_editor_fonttype_hsview);

        fontTypeScrollView = ((HorizontalScrollView) findViewById(R.id.hs_fonttype_view));

        fontSeekBar = ((SeekBar) findViewById(R.id.font_seekBar));
        // The font seek bar starts at its midpoint.
        fontSeekBar.setProgress(50);

        ButtonClickListener buttonListener = new ButtonClickListener();

        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(buttonListener);
        findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
        rl_next = (RelativeLayout) findViewById(R.id.rl_next);
        rl_next.setOnClickListener(buttonListener);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getText(R.string.editor_text));

        previewContainer.setOnClickListener(buttonListener);
        previewButton.setOnClickListener(buttonListener);
        deleteTextButton.setOnClickListener(buttonListener);
        addTextButton.setOnClickListener(buttonListener);

        // Both buttons stay disabled until playback is built. The first updateButtonsState call
        // enables add, and initPlayer's posted runnable enables delete.
        deleteTextButton.setEnabled(false);
        addTextButton.setEnabled(false);

        // The handler must exist before initPlayer, because the player and the controller are
        // built with it.
        handler = new TimelineHandler();
        timelineView.setOnTimelineListener(this);

        seekText.setText("" + SystemUtility
                .getTimeMinSecFormt(0));
        freePuzzleView = (FreePuzzleView) findViewById(R.id.freepuzzleview_conf_text);
        // Touch callbacks from the overlay. Each one writes the cell's geometry into
        // currentTextEntity and then sends message 12 so the renderer shows the change.
        freePuzzleView.setTouchListener(new FreePuzzleView.TouchListener() {

            @Override
            public void onCellTransform(int event, Matrix matrix,
                    float dummy1, float dummy2, float scaleX, float scaleY,
                    float dummy3, float[] points, float dx, float dy,
                    float rotateRest, double d, float r, boolean mirrorX) {
                // Event 1 is a move and event 3 a scale or rotate. Other events are ignored.
                switch (event) {
                case 1: {
                    // With nothing selected, the text under the render time is picked. If none is
                    // found, the move is dropped.
                    if (currentTextEntity == null) {
                        currentTextEntity = findTextEntityForRenderTime(videoPlayer
                                .getRenderTime());
                        LogUtil.debug("xxw3", "findText is null 找不到字幕");
                        if (currentTextEntity == null) {
                            break;
                        }
                    }

                    // While recording, each call adds one path segment from the previous segment's
                    // end to the current render time, placed at dx, dy. The first segment starts
                    // at dragStartTime.
                    if (isDragging) {
                        int size = moveEntityList.size();
                        if (size == 0) {
                            currentMoveEntity = new FxMoveDragEntity(
                                    dragStartTime, videoPlayer
                                            .getRenderTime(), dx, dy);
                            moveEntityList.add(currentMoveEntity);
                        } else {
                            float time = videoPlayer.getRenderTime();
                            if (time > 0) {
                                currentMoveEntity = new FxMoveDragEntity(
                                        moveEntityList.get(size - 1).endTime, time, dx,
                                        dy);
                                moveEntityList.add(currentMoveEntity);
                                // The segment is copied into the entity straight away only if the
                                // entity already has a path. Otherwise onCellChanged adds the
                                // whole recorded list when the drag ends.
                                if (currentTextEntity.moveDragList
                                        .size() > 0) {
                                    currentTextEntity.moveDragList
                                            .add(currentMoveEntity);
                                }
                            }
                        }
                    } else {
                        // Without recording, only the segment active at the current time is moved.
                        // Example with segments [0,1), [1,2), [2,3): time 1.5 updates the second
                        // one. A time at or before the first start updates the first, and a time
                        // at or past the last end updates the last.
                        int size = currentTextEntity.moveDragList
                                .size();

                        if (size > 0) {
                            float time = videoPlayer.getRenderTime();
                            FxMoveDragEntity det = currentTextEntity.moveDragList
                                    .get(0);
                            if (time <= det.startTime) {
                                det.posX = dx;
                                det.posY = dy;
                            } else {

                                det = currentTextEntity.moveDragList.get(size - 1);
                                if (time >= det.endTime) {
                                    det.posX = dx;
                                    det.posY = dy;
                                } else {
                                    for (FxMoveDragEntity entity : currentTextEntity.moveDragList) {
                                        if (time >= entity.startTime && time < entity.endTime) {
                                            entity.posX = dx;
                                            entity.posY = dy;
                                        } else if (entity.startTime > time) {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The full transform and the center offset are stored so the renderer and
                    // later refreshes can rebuild the cell's placement.
                    matrix.getValues(currentTextEntity.matrix_value);
                    currentTextEntity.offset_x = (int) dx;
                    currentTextEntity.offset_y = (int) dy;
                    Message text_msg = new Message();
                    text_msg.what = 12;
                    handler.sendMessage(text_msg);
                    break;
                }
                case 3:
                    if (currentTextEntity == null) {
                        break;
                    }
                    // Scale or rotate: the corner points are saved, then Tools.getSpans gives
                    // bmp_w and bmp_h and Tools.getMins gives bmp_x and bmp_y. The cell gets the
                    // new bitmap size before the minimums are read.
                    currentTextEntity.points = points;

                    int[] msgs = Tools.getSpans(currentTextEntity.points);
                    currentTextEntity.bmp_w = msgs[0];
                    currentTextEntity.bmp_h = msgs[1];

                    if (freePuzzleView.getTokenList() != null) {
                        PuzzleCell text = freePuzzleView
                                .getTokenList()
                                .getSelectedCell();
                        if (text != null) {
                            text.setBitmapSize(
                                    currentTextEntity.bmp_w,
                                    currentTextEntity.bmp_h);
                            // The selected cell's rotation and computed size are copied in, so a
                            // rebuilt cell, for example after a title change, can get them back.
                            currentTextEntity.rotate_init = text.rotation;

                            PointF pf = text.computeCellSize(matrix);
                            currentTextEntity.cellWidth = pf.x;
                            currentTextEntity.cellHeight = pf.y;
                        }
                    }
                    msgs = Tools.getMins(currentTextEntity.points);
                    currentTextEntity.bmp_x = msgs[0];
                    currentTextEntity.bmp_y = msgs[1];

                    currentTextEntity.scale_sx = scaleX;
                    currentTextEntity.scale_sy = scaleY;
                    // The font size is recomputed from the base textSize and the new horizontal
                    // scale, and only for a positive scale.
                    if (scaleX > 0) {
                        currentTextEntity.size = Tools.scaleFontSize(
                                textSize, currentTextEntity.scale_sx);
                    }
                    matrix.getValues(currentTextEntity.matrix_value);
                    LogUtil.debug("xxw1", "findText.cellWidth:" + currentTextEntity.cellWidth);
                    if (event == 3) {
                        LogUtil.debug("Text", "rotationChange:" + rotateRest);
                        currentTextEntity.rotate_rest = rotateRest;
                    }
                    Message size_msg = new Message();
                    size_msg.what = 12;
                    handler.sendMessage(size_msg);
                    break;
                default:
                    break;
                }
            }

            // Called when a touch on the cell finishes. Event 3 (scale or rotate) is handled
            // elsewhere. A drag that was recording is closed here; otherwise the move goes into
            // the path segment active now.
            @Override
            public void onCellChanged(int event, Matrix matrix, float dummy1,
                    float dummy2, float dummy3, float dx,
                    float dy, boolean canDown, boolean mirrorX) {
                if (currentTextEntity == null
                        || event == 3) {
                    return;
                }

                // Ends recording: the overlay leaves select mode, the timeline leaves drag
                // selection, and playback stops so the render time freezes at the last path point.
                if (isDragging) {
                    isDragging = false;
                    freePuzzleView.exitSelectMode();
                    timelineView.setIsDragSelect(false);
                    if (videoPlayer.isTimeAdvancing()) {
                        videoPlayer.stopPlayback();
                    }

                    // A final segment closes the path at the current time. Example: text starting
                    // at 4.0 s and last segment ending at 4.2 s means the final segment gets its
                    // end raised to 4.5 s, so it never ends within 0.5 s of the text start.
                    if (moveEntityList != null && moveEntityList.size() > 0) {
                        float time = videoPlayer.getRenderTime();
                        if (time > 0) {
                            currentMoveEntity = new FxMoveDragEntity(0,
                                    time, dx, dy);
                            currentMoveEntity.startTime = moveEntityList.get(moveEntityList.size() - 1).endTime;
                            if (currentMoveEntity.endTime
                                    - currentTextEntity.startTime < 0.5f) {
                                currentMoveEntity.endTime = currentTextEntity.startTime
                                        + 0.5f;
                            }
                            moveEntityList.add(currentMoveEntity);
                        } else {
                            currentMoveEntity = moveEntityList
                                    .get(moveEntityList.size() - 1);
                        }
                        // The text keeps at least its end from before the drag, or ends where the
                        // path ends if that is later. gVideoEndTime holds the same value in
                        // milliseconds.
                        if (currentMoveEntity.endTime >= originalEndTime) {
                            currentTextEntity.endTime = currentMoveEntity.endTime;
                        } else {
                            currentTextEntity.endTime = originalEndTime;
                        }
                        currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);

                        // An existing path gets only the closing segment, because earlier segments
                        // were added live in onCellTransform. A new path gets the whole recorded
                        // list at once.
                        if (currentTextEntity.moveDragList.size() > 0) {
                            currentTextEntity.moveDragList
                                    .add(currentMoveEntity);
                        } else {
                            currentTextEntity.moveDragList
                                    .addAll(moveEntityList);
                        }
                    } else {
                        currentTextEntity.endTime = originalEndTime;
                        currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);
                    }

                    moveEntityList = null;
                    currentMoveEntity = null;
                    // After 100 ms the view seeks 1 ms before the text's new end, so that time is
                    // still inside the text, and the timeline, time label and cell range all
                    // follow.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            float toSeekTime = currentTextEntity.endTime - 0.001f;
                            seekToRenderTime(toSeekTime);
                            timelineView.seekToTime(
                                    (int) (toSeekTime * 1000), false);
                            seekText.setText(SystemUtility
                                    .getTimeMinSecFormt((int) (toSeekTime * 1000)));
                            PuzzleCell cell = freePuzzleView
                                    .getTokenList()
                                    .getSelectedCell();
                            if (cell != null) {
                                cell.setTimeRange(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
                            }
                            refreshFreePuzzleView(false);
                        }
                    }, 100);
                } else {
                    // Without recording, the finished move goes into the path segment active at
                    // the current render time, using the same lookup as in onCellTransform.
                    int size = currentTextEntity.moveDragList
                            .size();
                    if (size > 0) {
                        float time = videoPlayer.getRenderTime();
                        FxMoveDragEntity det = currentTextEntity.moveDragList
                                .get(0);
                        if (time <= det.startTime) {
                            det.posX = dx;
                            det.posY = dy;
                        } else {
                            det = currentTextEntity.moveDragList.get(size - 1);
                            if (time >= det.endTime) {
                                det.posX = dx;
                                det.posY = dy;
                            } else {
                                for (FxMoveDragEntity entity : currentTextEntity.moveDragList) {
                                    if (time >= entity.startTime && time < entity.endTime) {
                                        entity.posX = dx;
                                        entity.posY = dy;
                                    } else if (entity.startTime > time) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                freePuzzleView
                        .getTokenList()
                        .getSelectedCell()
                        .moveTo(currentTextEntity.local_x, currentTextEntity.local_y);
                // The final center and matrix are stored whether or not a path exists.
                currentTextEntity.offset_x = (int) dx;
                currentTextEntity.offset_y = (int) dy;
                matrix.getValues(currentTextEntity.matrix_value);

                if (!canDown) {
                    Message text_msg = new Message();
                    text_msg.what = 24;
                    handler.sendMessage(text_msg);
                }
            }

            // canDown true starts recording a motion path and starts playback. The entity's end
            // time is stretched to the project end so the path can run as long as playback does.
            @Override
            public void onSelectModeChange(boolean canDown) {
                if (currentTextEntity == null || videoPlayer == null || clipManager == null) {
                    return;
                }
                textSize = currentTextEntity.size;
                if (canDown) {
                    moveEntityList = new ArrayList<FxMoveDragEntity>();
                    dragStartTime = videoPlayer.getRenderTime();
                    originalEndTime = currentTextEntity.endTime;
                    if (currentTextEntity.moveDragList.size() > 0) {
                        List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
                        // Only segments that start at or before the drag point are kept. Example
                        // with [0,1), [1,2), [2,3) and a drag at 1.5 s: the first two are kept and
                        // recording continues from 2.0 s, the end of the last kept segment.
                        for (FxMoveDragEntity entity : currentTextEntity.moveDragList) {
                            if (entity.startTime <= dragStartTime) {
                                moveDragList.add(entity);
                            } else if (entity.endTime > dragStartTime) {
                                break;
                            }
                        }

                        if (moveDragList.size() > 0) {
                            dragStartTime = moveDragList.get(
                                    moveDragList.size() - 1).endTime;
                        } else {
                            // No segment survives, so the cell's current center becomes the text's
                            // base offset before the path is rebuilt.
                            if (freePuzzleView.getTokenList() != null
                                    && freePuzzleView.getTokenList()
                                            .getSelectedCell() != null) {
                                PointF ptf = freePuzzleView.getTokenList()
                                        .getSelectedCell().getCenter();
                                currentTextEntity.offset_x = ptf.x;
                                currentTextEntity.offset_y = ptf.y;
                            }
                        }
                        currentTextEntity.moveDragList = moveDragList;
                    }
                    currentTextEntity.endTime = clipManager
                            .getFxData().getTotalDuration() - 0.01f;
                    Message text_msg = new Message();
                    text_msg.what = 12;
                    handler.sendMessage(text_msg);

                    if (!videoPlayer.isTimeAdvancing()) {
                        videoPlayer.startPlayback();
                    }
                    isDragging = true;
                }
            }

            // Brings textSize up to date after any gesture, so the next scale computes from the
            // entity's current size.
            @Override
            public void onActionEnd() {
                if (currentTextEntity == null) {
                    return;
                }
                textSize = currentTextEntity.size;
            }

            // A tap opens the edit dialog, but not while a path is being recorded.
            @Override
            public void onCellTapped() {
                if (!isDragging) {
                    showEditTextDialog();
                }
            }

            // Checks whether the touch hits the cell of another text visible at the current
            // millisecond. If so, that text becomes current, its cell is rebuilt from stored data,
            // and its font becomes the active one.
            @Override
            public void onTouchPoint(float x, float y) {
                if (currentTextEntity == null || videoPlayer == null || freePuzzleView.getTokenList() == null) {
                    return;
                }

                float timeNow = videoPlayer.getRenderTime();
                PuzzleCell cell = freePuzzleView
                        .getTokenList().findTouchedCell(0, currentTextEntity.TextId,
                        (int) (timeNow * 1000), x, y);

                if (cell != null && currentTextEntity.TextId != cell.id) {
                    currentTextEntity = timelineView
                            .getEntityById(cell.id);
                    if (currentTextEntity != null) {
                        timelineView
                                .setCurTextEntity(currentTextEntity);
                        freePuzzleView
                                .getTokenList()
                                .removeCellAt(0, currentTextEntity.TextId);

                        // Before the first touch pick, a text last edited under another view size
                        // gets one extra refresh. The first refresh rescales it and records the
                        // new view size.
                        if (!textSelected
                                && (currentTextEntity.textModifyViewWidth != glViewWidth || currentTextEntity.textModifyViewHeight != glViewHeight)) {
                            refreshFreePuzzleView(false);
                        }
                        refreshFreePuzzleView(false);
                        textSelected = true;
                        freePuzzleView.setIsDrawShow(true);
                        mediaDatabase
                                .updateTextSort(currentTextEntity);

                        fontType = currentTextEntity.font_type;
                    }
                }
            }

            // Mirrors the overlay's drag mode onto the timeline and logs an analytics event when
            // drag mode turns on.
            @Override
            public void onEditModeChange(boolean isDragMode) {
                timelineView.setIsDragSelect(isDragMode);
                if (isDragMode)
                    MobclickAgent.onEvent(
                            activityContext,
                            "CLICK_TOUCH_EVENT_TEXT_DRAG_POINT");
            }
        });
    }

    /**
     * Set once a text has been picked by touching its cell. It only decides whether onTouchPoint
     * adds the extra rescaling refresh.
     */
    private boolean textSelected;

    /**
     * Stops the player and pauses both services if playback was running, and remembers that for
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityVisible = false;
        MobclickAgent.onPause(this);
        if (videoPlayer != null && videoPlayer.isTimeAdvancing()) {
            wasPlayingOnPause = true;
            videoPlayer.stopPlayback();
            videoPlayer.pauseVideo();
            pauseServices();
        } else {
            wasPlayingOnPause = false;
        }
    }

    private boolean needRefresh;

    @Override
    protected void onRestart() {
        super.onRestart();
        needRefresh = true;
    }

    /**
     * Pairs with onStop: background pausing of the player is turned on here and off there.
     * Playback that was running at pause restarts after 800 ms, and the user font list is
     * reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (videoPlayer != null) {
            videoPlayer.setBackgroundPaused(true);
        }

        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    videoPlayer.startPlayback();
                    videoPlayer.playVideo();
                    bindServices();
                    previewButton.setVisibility(View.GONE);
                }
            }, 800);
        }
        loadMyFontNames();
    }

    /**
     * A bound service only needs to play. An unbound one is bound, and its connection callback
     * seeks and plays it.
     */
    private synchronized void bindServices() {
        if (audioClipService != null) {
            audioClipService.play();
        } else {
            bindAudioService();
        }
        if (voiceClipService != null) {
            voiceClipService.play();
        } else {
            bindVoiceService();
        }
    }

    /**
     * Lines the video decoder up with the render time for a non-image clip. Example: render 7.5 s,
     * clip starting at 5.0 s on the timeline, trim start 2.0 s gives 4.5 s, so seekVideo gets 4510
     * ms. Offsets of 0.1 s or less skip the seek and only resume decoding.
     */
    private void setTimeFromRender(float time) {
        if (videoPlayer == null || clipManager == null) {
            return;
        }
        int tmp_cur_clip_index = clipManager.getClipIndexByTime(time);
        ArrayList<ClipInfo> clipList = clipManager
                .getFxData().getClipList();
        if (clipList != null) {
            LogUtil.debug(
                    "ClearVideoPath",
                    "EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED tmp_cur_clip_index:"
                            + tmp_cur_clip_index);
            final ClipInfo currentClip = clipList
                    .get(tmp_cur_clip_index);
            if (currentClip.type != MediaType.Image) {

                final float seekTime = videoPlayer.getRenderTime()
                        - currentClip.gVideoClipStartTime
                        + currentClip.trimStartTime;

                LogUtil.debug("ConfigTextActivity",
                        "prepared===" + videoPlayer.getRenderTime()
                                + "===" + currentClip.gVideoClipStartTime + "==="
                                + currentClip.trimStartTime);
                if (seekTime > 0.1) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("Seek",
                                    "seekVideo EditorActivity.EditorActivityStatesEntity.FX_STATE_PLAY_VIDEO_PREPARED 2: ~");
                            videoPlayer.seekVideo((int) (seekTime * 1000) + 10);
                        }
                    }, 0);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPlayer != null)
                            videoPlayer.playVideo();
                    }
                }, 0);
            }
        }
    }

    /**
     * Converts the timeline position to milliseconds and seeks. The seek-moving flag stays on
     * until onTimeSelected clears it 200 ms after the finger lifts.
     */
    @Override
    public void onTimelineChanged(int time) {
        int msec = timelineView.timelineToMsec((float) time);
        LogUtil.debug("ConfigTextActivity", "================>" + msec);
        seekText.setText(SystemUtility.getTimeMinSecFormt(msec));

        videoPlayer.setSeekMoving(true);
        seekVideoTo(msec);

    }

    /**
     * Touching the timeline pauses playback and both services, brings back the preview button and
     * overlay, hides every cell frame, and hides the duration button until a text is selected
     * again.
     */
    @Override
    public void onTimelineTouched(TextTimelineView timelineView) {
        if (videoPlayer != null && videoPlayer.isTimeAdvancing()) {
            videoPlayer.stopPlayback();
            videoPlayer.setRotation(-1);
            if (voiceClipService != null) {
                voiceClipService.pause();
            }
            if (audioClipService != null) {
                audioClipService.pause();
            }
            previewButton.setVisibility(View.VISIBLE);
            freePuzzleView.setVisibility(View.VISIBLE);
        }

        if (freePuzzleView != null) {
            freePuzzleView.setIsDrawShowAll(false);
        }
        durationSelectionButton.setVisibility(View.GONE);
    }

    @Override
    public void onTextSelected(TextEntity selectedText) {

    }

    /**
     * On release: with a selection, the text under the tap becomes current and the view snaps to
     * the nearer edge of it. Example: for a text from 2.0 to 6.0 s, a tap at 5.0 s (at least the
     * midpoint 4.0) seeks to 5.999 s and a tap at 3.0 s seeks to 2.001 s. The 1 ms inset keeps the
     * target inside the range.
     */
    @Override
    public void onTimeSelected(boolean isSelected, float timeStamp) {
        LogUtil.debug("xxw2", "onTouchTimelineUp:" + isSelected);
        if (isSelected) {
            currentTextEntity = findTextEntityForRenderTime(timeStamp);
            if (currentTextEntity != null) {
                // The second values are rebuilt from the millisecond fields before they are used
                // for the snap.
                currentTextEntity.startTime = currentTextEntity.gVideoStartTime / 1000f;
                currentTextEntity.endTime = currentTextEntity.gVideoEndTime / 1000f;

                float seekTime;
                if (timeStamp >= (currentTextEntity.startTime + currentTextEntity.endTime) / 2) {
                    seekTime = currentTextEntity.endTime - 0.001f;
                } else {
                    seekTime = currentTextEntity.startTime + 0.001f;
                }

                seekToRenderTime(seekTime);
                timelineView.seekToTime((int) (seekTime * 1000), false);
                seekText.setText(SystemUtility.getTimeMinSecFormt((int) (seekTime * 1000)));

                textTrimController = freePuzzleView.getTokenList().findCellAt(0, (int) (timeStamp * 1000));
            }
        } else {
            // No selection, so the text shown at the current render time, if any, becomes current.
            textTrimController = null;
            if (videoPlayer != null) {
                float timeNow = videoPlayer.getRenderTime();
                currentTextEntity = timelineView.getEntityAtTime(timeNow);
            }
        }

        if (currentTextEntity != null) {
            updateButtonsState(currentTextEntity);
            freePuzzleView.getTokenList().removeCellAt(0, currentTextEntity.TextId);
            freePuzzleView.setIsDrawShow(true);
            // A text with no stored matrix has never been placed, so it gets a default cell.
            // Otherwise the selected cell is repositioned for the current time.
            if (currentTextEntity.matrix_value == null) {
                addDefaultText();
            } else {
                textTrimController = freePuzzleView.getTokenList().getSelectedCell();
                if (textTrimController != null) {
                    refreshFreePuzzleView(false);
                }
            }

            Message text_msg = new Message();
            text_msg.what = 12;
            handler.sendMessage(text_msg);
            fontType = currentTextEntity.font_type;
            mediaDatabase.updateTextSort(currentTextEntity);
        }

        // Runs again even when nothing was selected, so the duration button hides.
        updateButtonsState(currentTextEntity);
        handler.postDelayed(new Runnable() {
            public void run() {
                videoPlayer.setSeekMoving(false);
            }
        }, 200);
    }

    /**
     * On the first call, the time argument is not used: the text comes from the timeline cursor.
     * If the caller's start time lands exactly on that text's end, the player is nudged 1 ms.
     * Example: a text ending at 3.0 s with a 10 s project seeks 3.001 s and looks up the text at
     * 3001 ms. At the project end the nudge goes back 1 ms and the cursor result is kept. Later
     * calls look up the text at the given time in milliseconds.
     */
    private TextEntity findTextEntityForRenderTime(float time) {
        Log.i(TAG, "====>findTextEntityForRenderTime");
        TextEntity findText = null;
        if (firstRender) {
            firstRender = false;
            findText = timelineView.getEntityAtCursor(true);
            if (findText != null && editorRenderTime == findText.endTime) {
                if (editorRenderTime < totalDuration) {
                    editorRenderTime = editorRenderTime + 0.001f;
                    videoPlayer.seekTo(editorRenderTime);
                    Log.i(TAG, "editorRenderTime=" + editorRenderTime);
                    findText = timelineView.getEntityAt((int) (editorRenderTime * 1000));
                } else {
                    editorRenderTime = editorRenderTime - 0.001f;
                    Log.i(TAG, "editorRenderTime=" + editorRenderTime);
                    videoPlayer.seekTo(editorRenderTime);
                }

            }

        } else {

            findText = timelineView.getEntityAt((int) (time * 1000));

        }

        return findText;
    }

    /**
     * which 0 is the start thumb and anything else the end thumb. The selected cell's range
     * follows the thumb, the time label shows the thumb time, and the player seeks there.
     * startTime and endTime are widened by one second here; onTextSlideEnd later recomputes them
     * from the millisecond values.
     */
    @Override
    public void onTextSliding(int which, TextEntity selectedText) {
        float time;
        if (which == 0) {
            if (textTrimController != null) {
                textTrimController.setTimeRange(selectedText.gVideoStartTime, selectedText.gVideoEndTime);
            }

            time = selectedText.gVideoStartTime / 1000f;
            selectedText.startTime = time - 1;


            seekText.setText(SystemUtility.getTimeMinSecFormt(selectedText.gVideoStartTime));
        } else {
            if (textTrimController != null) {
                textTrimController.setTimeRange(selectedText.gVideoStartTime, selectedText.gVideoEndTime);
            }

            time = selectedText.gVideoEndTime / 1000f;
            selectedText.endTime = time + 1;

            seekText.setText(SystemUtility.getTimeMinSecFormt(selectedText.gVideoEndTime));
        }

        handler.sendEmptyMessage(12);

        seekToRenderTime(time);
    }

    /**
     * Applies the final thumb position. The start is snapped to the frame the video decoder
     * actually reached, and the end is capped for texts that have a path.
     */
    @Override
    public void onTextSlideEnd(int which, TextEntity selectedText) {
        if (videoPlayer != null) {
            float time;
            int renderTime;
            if (which == 0) {
                int tmp_cur_clip_index = seekToRenderTime(selectedText.gVideoStartTime / 1000f);
                ClipInfo current_glview_clip = clipManager.getMediaClip(tmp_cur_clip_index);
                if (current_glview_clip != null
                        && current_glview_clip.type == MediaType.Video) {
                    int curPlayingTime = MediaPin.getVideoPosition();
                    LogUtil.debug("Text", "ConfigTextActivity onTouchThumbUp curPlayingTime:"
                            + curPlayingTime
                            + " render_time:"
                            + videoPlayer.getRenderTime()
                            * 1000);
                    // The decoder position is mapped back to the project timeline. Example: clip
                    // starting at 5.0 s with trim 2.0 s gives an offset of 3000 ms, so decoder
                    // position 4200 becomes 7200 ms.
                    renderTime = (int) ((current_glview_clip.gVideoClipStartTime - current_glview_clip.trimStartTime)
                            * 1000)
                            + curPlayingTime;
                    LogUtil.debug("Text",
                            "ConfigTextActivity onTouchThumbUp render_time:"
                                    + renderTime);
                    // The start is kept 500 ms before the end if it reaches the end. Starts of 20
                    // ms or less snap to 0.
                    if (renderTime >= selectedText.gVideoEndTime) {
                        renderTime = selectedText.gVideoEndTime - 500;
                    }
                    if (renderTime <= 20) {
                        renderTime = 0;
                    }
                    seekToRenderTime(renderTime / 1000f);
                    selectedText.gVideoStartTime = renderTime;
                }
                if (textTrimController != null) {
                    textTrimController.setTimeRange(selectedText.gVideoStartTime, selectedText.gVideoEndTime);
                }
                selectedText.startTime = selectedText.gVideoStartTime / 1000f;
                freePuzzleView.getTokenList().removeCellAt(0, selectedText.TextId);

                time = selectedText.startTime;
            } else {

                // A text with a path may not end in the last 100 ms. Example: a 12.0 s project
                // caps the end at 11900 ms.
                if (selectedText.moveDragList.size() > 0 && clipManager != null) {
                    if (selectedText.gVideoEndTime >= clipManager
                            .getFxData().getTotalDuration() * 1000 - 100) {
                        selectedText.gVideoEndTime = (int) (clipManager
                                .getFxData().getTotalDuration() * 1000 - 100);
                    }
                }
                if (textTrimController != null) {
                    textTrimController.setTimeRange(selectedText.gVideoStartTime, selectedText.gVideoEndTime);
                }
                selectedText.endTime = selectedText.gVideoEndTime / 1000f;
                freePuzzleView.getTokenList().removeCellAt(0, selectedText.TextId);

                // The end edge is previewed 1 ms before the end, so the text is still on screen
                // there.
                time = selectedText.endTime - 0.001f;

                seekToRenderTime(time);
            }

            timelineView.seekToTime((int) (time * 1000), false);
            seekText.setText(SystemUtility.getTimeMinSecFormt((int) (time * 1000)));

            updateButtonsState(selectedText);

            final PuzzleCell cell = freePuzzleView
                    .getTokenList().getSelectedCell();
            if (cell != null) {
                cell.setTimeRange(
                        selectedText.gVideoStartTime,
                        selectedText.gVideoEndTime);
            }
            if (selectedText.moveDragList.size() > 0) {
                refreshFreePuzzleView(false);
            }
            // After 50 ms, the cell frame is shown only if the render time lies in the cell's new
            // range, with the start inclusive and the end exclusive.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (videoPlayer != null && cell != null) {
                        int time = (int) (videoPlayer.getRenderTime() * 1000);
                        if (time < cell.rangeStart || time >= cell.rangeEnd) {
                            freePuzzleView.setIsDrawShow(false);
                        } else {
                            freePuzzleView.setIsDrawShow(true);
                        }
                    }
                }
            }, 50);
            Message message = new Message();
            message.what = 12;
            handler.sendMessage(message);
        }
    }

    /**
     * Back leaves like the back button: the text list copied at start is restored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitEditor(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * false (back) writes the start-of-screen copy over the text list, and true (next) keeps the
     * edits. Either way the removed head and tail clips are put back at their ends, playback and
     * services are released, and the database is returned with result 8.
     */
    private void exitEditor(boolean isConfigTextEditor) {
        if (isConfigTextEditor == false) {
            mediaDatabase.setTextList(textList);
        }
        if (headClip != null) {
            mediaDatabase.getClipArray().add(0, headClip);
        }

        if (tailClip != null) {
            mediaDatabase.getClipArray().add(mediaDatabase.getClipArray().size(),
                    tailClip);
        }
        if (videoPlayer != null) {
            videoPlayer.stopVideo();
            videoPlayer.releaseBackgroundView();
        }
        glViewLayout.removeAllViews();
        releaseServices();

        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("serializableImgData", mediaDatabase);
        intent.putExtra("glWidthConfig", glViewWidth);
        intent.putExtra("glHeightConfig", glViewHeight);
        intent.putExtra("isConfigTextEditor", isConfigTextEditor);
        intent.putExtra("isConfigStickerEditor", true);
        intent.putExtra("isConfigDrawEditor", true);
        setResult(8, intent);
        finish();
    }

    /**
     * The overlay's bitmaps are recycled before the activity is torn down.
     */
    @Override
    public void onDestroy() {

        if (freePuzzleView != null) {
            freePuzzleView.recycleBitmaps();
        }

        super.onDestroy();
    }

    /**
     * Handles messages from the player and controller, which are both built with this handler,
     * plus message 12 sent from this class. Everything is ignored until both exist.
     */
    private class TimelineHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            if (videoPlayer == null || clipManager == null) {
                return;
            }

            switch (msg.what) {
            case 0:
                // If playback reaches this point while a path is recording, the path is closed.
                // The last segment or the whole list goes into the entity, the text end moves to
                // 0.01 s before the project end, and a toast reports that recording stopped.
                if (isDragging) {
                    isDragging = false;
                    freePuzzleView.setVisibility(View.GONE);
                    if (currentTextEntity.moveDragList.size() > 0) {
                        if (currentMoveEntity != null) {
                            currentTextEntity.moveDragList
                                    .add(currentMoveEntity);
                        }
                    } else {
                        currentTextEntity.moveDragList
                                .addAll(moveEntityList);
                    }
                    currentTextEntity.endTime = clipManager
                            .getFxData().getTotalDuration() - 0.01f;
                    currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);

                    freePuzzleView.lockSelectMode();
                    PuzzleCell cell = freePuzzleView
                            .getTokenList().getSelectedCell();
                    if (cell != null) {
                        cell.setTimeRange(
                                currentTextEntity.gVideoStartTime,
                                currentTextEntity.gVideoEndTime);
                    }
                    ToastUtil.show(R.string.move_drag_video_play_stop);
                    moveEntityList = null;
                    currentMoveEntity = null;
                }
                // Afterwards the player state is reset, and the text at time 0, if any, becomes
                // current with its cell rebuilt.
                videoPlayer.resetPlayState();

                freePuzzleView.setVisibility(View.VISIBLE);
                currentTextEntity = timelineView
                        .getEntityAt(0);
                if (currentTextEntity != null) {
                    freePuzzleView.getTokenList().removeCellAt(0, currentTextEntity.TextId);
                    refreshFreePuzzleView(true);
                    freePuzzleView.setIsDrawShow(true);
                } else {
                    freePuzzleView.setIsDrawShowAll(false);
                }

                timelineView.isDragSelect = false;
                timelineView
                        .setCurTextEntity(currentTextEntity);
                updateButtonsState(currentTextEntity);
                break;
            case 3:
                Bundle bundle = msg.getData();
                float time2 = bundle.getFloat("cur_time");
                float total_time = bundle.getFloat("total_time");
                // Progress in seconds becomes milliseconds. A value 1 ms short of the total is
                // rounded up, so a 10.0 s project shows 10000 and not 9999 at the end.
                int curMsec2 = (int) (time2 * 1000);
                if (curMsec2 == ((int) (total_time * 1000)) - 1) {
                    curMsec2 = (int) (total_time * 1000);
                }

                if (audioClipService != null) {
                    audioClipService
                            .updateTime(timelineView.getMsecForTimeline());
                    audioClipService.syncPlayback(clipManager, curMsec2);
                }
                if (voiceClipService != null) {
                    voiceClipService
                            .updateTime(timelineView.getMsecForTimeline());
                }

                seekText.setText("" + SystemUtility.getTimeMinSecFormt(curMsec2));

                LogUtil.debug(TAG, "================>" + time2 + "--->" + curMsec2);
                // At time 0, services are stopped unless playback is running, the timeline and
                // label go back to 0, and the decoder is realigned with the render time.
                if (time2 == 0) {
                    if (videoPlayer.isTimeAdvancing() == false) {
                        if (voiceClipService != null) {
                            voiceClipService.stop();
                        }
                        if (audioClipService != null) {
                            audioClipService.stop();
                        }
                    }
                    timelineView.seekToTime(0, false);
                    seekText.setText(SystemUtility.getTimeMinSecFormt(0));
                    if (videoPlayer.isTimeAdvancing()) {
                        previewButton.setVisibility(View.GONE);
                    } else {
                        previewButton.setVisibility(View.VISIBLE);
                    }

                    setTimeFromRender(time2);
                }
                else if (videoPlayer.isTimeAdvancing()) {
                    // While recording, the text's end in milliseconds trails the playhead.
                    // Example: with the end at 5000, a tick at 4.8 s (4800 + 250 > 5000) sets it
                    // to 4800, the next tick at 4.9 s sets 4900, and so on.
                    if (isDragging && currentTextEntity != null) {
                        if ((time2 + 0.25f) * 1000 > currentTextEntity.gVideoEndTime) {
                            currentTextEntity.gVideoEndTime = (int) (time2 * 1000);
                        }
                    }
                    timelineView.seekToTime(curMsec2, false);
                    seekText.setText("" + SystemUtility.getTimeMinSecFormt(curMsec2));
                }

                int clip_num = Integer.valueOf(clipManager
                        .getClipIndexByTime(time2));
                // On a clip change, leaving a video clip for an image clip stops the decoder and
                // clears its file path. Moving between two image clips only clears the path.
                if (lastClipIndex != clip_num) {
                    ArrayList<ClipInfo> list = clipManager
                            .getFxData().getClipList();
                    if (list != null) {
                        if (lastClipIndex >= 0 && (list.size() - 1) >= lastClipIndex
                                && clip_num >= 0
                                && (list.size() - 1) >= clip_num) {
                            ClipInfo lastClipInfo = list.get(lastClipIndex);
                            ClipInfo cureentClipInfo = list.get(clip_num);
                            if (lastClipInfo.type == MediaType.Video
                                    && cureentClipInfo.type == MediaType.Image) {
                                videoPlayer.stopVideo();
                                videoPlayer.resetVideoFilePath();
                            } else if (lastClipInfo.type == MediaType.Image
                                    && cureentClipInfo.type == MediaType.Image) {
                                videoPlayer.resetVideoFilePath();
                            }
                        }
                        // lastClipIndex is updated only when the controller has a clip list.
                        lastClipIndex = clip_num;
                    }
                }
                break;
            case 8:
                // Loads the database into the controller and resets it from time 0. initPlayer
                // sends this message, and it is acted on only once playback is marked ready.
                if (isPlaybackReady) {
                    clipManager
                            .initData(mediaDatabase);
                    clipManager.resetData(true, 0);
                    videoPlayer.setRotation(1);
                }
                break;
            case 12:
                // Pushes the current text entities to the renderer. Nearly every edit in this
                // class ends by sending this message.
                if (!isRendering && clipManager != null) {
                    isRendering = true;
                    clipManager
                            .updateTextData(mediaDatabase);
                    isRendering = false;
                }
                break;
            case 25:
                Bundle bundle2 = msg.getData();
                bundle2.getBoolean("state");

                // Message 25 realigns the decoder with the current render time.
                setTimeFromRender(videoPlayer.getRenderTime());

                break;
            default:
                break;
            }
        }
    }

    /**
     * Seeks the renderer, then seeks the decoder when the target lies in a video clip. Example:
     * 7.5 s in a clip that starts at 5.0 s sends trim start + 2500 ms to seekVideo. Returns the
     * clip index, or 0 when there is no player.
     */
    private int seekToRenderTime(float toSeekTime) {
        int tmp_cur_clip_index = 0;
        if (videoPlayer == null) {
            return tmp_cur_clip_index;
        }
        videoPlayer.seekTo(toSeekTime);

        tmp_cur_clip_index = clipManager
                .getClipIndexByTime(toSeekTime);
        final MediaClip current_glview_clip = mediaDatabase
                .getClip(tmp_cur_clip_index);
        if (current_glview_clip != null
                && current_glview_clip.mediaType == VideoEditData.VIDEO_TYPE) {
            float temp_effect_time = clipManager
                    .getClipStartTime(tmp_cur_clip_index);
            int renderStartTime = (int) ((toSeekTime - temp_effect_time) * 1000);

            videoPlayer.seekVideo(current_glview_clip
                    .getTrimStartTime() + renderStartTime);
        }
        return tmp_cur_clip_index;
    }

    /**
     * Creates the on-screen cell for a text that has no stored matrix yet. The Thread is only used
     * as a Runnable passed to post, so run executes on the handler's thread and no new thread is
     * started.
     */
    private void addDefaultText() {
        handler.post(new Thread() {
            @Override
            public void run() {
                // The matrix array is allocated before the cell exists, because the matrix
                // listener below writes into it.
                currentTextEntity.matrix_value = new float[9];
                final PuzzleCell cell = freePuzzleView.addText(
                        currentTextEntity.title,
                        currentTextEntity.border,
                        0);
                freePuzzleView.setImageCellListener(new FreePuzzleView.ImageCellListener() {
                    @Override
                    public void onCellEvent(PuzzleCell cell) {
                        onTokenDelete(cell);
                    }
                });
                currentTextEntity.texts = cell.texts;
                currentTextEntity.tempH = cell.height;
                currentTextEntity.hightLines = cell.lineCount;

                currentTextEntity.freeTextSize = currentTextEntity.size;
                cell.setTextSize(currentTextEntity.size);
                cell.setColor(currentTextEntity.color);
                cell.setFont(null, currentTextEntity.font_type);
                cell.setTimeRange(
                        (int) (currentTextEntity.startTime * 1000),
                        (int) (currentTextEntity.endTime * 1000));
                freePuzzleView.setVisibility(View.VISIBLE);
                cell.setInteractive(false);
                cell.setId(currentTextEntity.TextId);
                // Each matrix change stores the corner points and bounds, moves the cell to the
                // entity's offset, and saves the resulting matrix and center back into the entity.
                cell.setMatrixChangeListener(new PuzzleCell.MatrixChangeListener() {
                    @Override
                    public void onMatrixChanged(float[] pts, Matrix matrix) {
                        if (currentTextEntity == null) {
                            return;
                        }
                        currentTextEntity.points = pts;

                        int[] msgs = Tools.getMins(currentTextEntity.points);
                        currentTextEntity.bmp_x = msgs[0];
                        currentTextEntity.bmp_y = msgs[1];

                        msgs = Tools.getSpans(currentTextEntity.points);
                        currentTextEntity.bmp_w = msgs[0];
                        currentTextEntity.bmp_h = msgs[1];

                        cell.moveTo(
                                currentTextEntity.offset_x, currentTextEntity.offset_y);
                        cell.setBitmapSize(
                                currentTextEntity.bmp_w, currentTextEntity.bmp_h);

                        // Makes the one corrective move requested when the overlay center had to
                        // be taken from the stored temporary center.
                        if (needCenterText) {
                            if (((int) cell.getCenter().y) != currentTextEntity.offset_y) {
                                needCenterText = false;
                                LogUtil.info("xxw2", "OnInitCell centerY:"
                                        + cell.getCenter().y + "  | textPosY:"
                                        + currentTextEntity.offset_y);
                                freePuzzleView
                                        .moveCellTo(
                                                (int) currentTextEntity.offset_x,
                                                (int) currentTextEntity.offset_y);
                            }
                        }

                        cell.getMatrix().getValues(currentTextEntity.matrix_value);
                        PointF ptf = cell.getCenter();
                        currentTextEntity.offset_x = ptf.x;
                        currentTextEntity.offset_y = ptf.y;
                        Message text_msg = new Message();
                        text_msg.what = 12;
                        handler.sendMessage(text_msg);

                    }
                });
            }
        });
    }

    /**
     * Run once after playback is built. It rebuilds a cell for every text that has a stored
     * matrix, then selects the text at the current render time.
     */
    private void refreshTextView() {
        // A 0,0 center means the overlay has no measured center yet, so the stored temporary
        // center is used and a later correction is requested.
        if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
            LogUtil.info(
                    "xxw2",
                    "initTextFreePuzzleView centerX:"
                            + freePuzzleView.centerX + "  | centerY:"
                            + freePuzzleView.centerY);
            LogUtil.info("xxw2", "initTextFreePuzzleView centerTmpX:"
                    + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                    + FreePuzzleView.centerTmpY);
            freePuzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
            needCenterText = true;
        }

        if (mediaDatabase.getTextList().size() > 0) {
            freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            for (TextEntity entity : mediaDatabase.getTextList()) {
                if (entity.matrix_value != null) {
                    // A text whose border has a non-zero origin is measured again at the default
                    // size, and its border is reset to start at 0,0.
                    if (entity.border[0] != 0 || entity.border[1] != 0) {
                        int[] itemSpan = textkit.layout.util.TextMeasurer.measure(entity.title,
                                defaultTextSize, entity.font_type);
                        entity.setBorder(new int[] { 0, 0, itemSpan[0],
                                itemSpan[1] });
                    }
                    PuzzleCell cell = freePuzzleView
                            .addText(entity.title, entity.border, 0);
                    freePuzzleView.setImageCellListener(new FreePuzzleView.ImageCellListener() {
                        @Override
                        public void onCellEvent(PuzzleCell cell) {
                            onTokenDelete(cell);
                        }
                    });
                    textSize = entity.size;
                    cell.setId(entity.TextId);
                    cell.setTimeRange((int) (entity.startTime * 1000), (int) (entity.endTime * 1000));
                    // Cells restored here get an empty matrix listener, so restoring them does not
                    // write their geometry back into the entities.
                    cell.setMatrixChangeListener(new PuzzleCell.MatrixChangeListener() {

                        @Override
                        public void onMatrixChanged(float[] touchData, Matrix matrix) {

                        }
                    });
                    freePuzzleView.setResetLayout(false);
                    freePuzzleView.setBorder(entity.border);
                    cell.setInteractive(false);
                    cell.setTextSize(entity.freeTextSize);
                    cell.setColor(entity.color);
                    cell.setFont(null, entity.font_type);
                    cell.setTimeRange((int) (entity.startTime * 1000), (int) (entity.endTime * 1000));
                    // A stored rotation is applied directly, and the cell is told not to compute
                    // its own starting rotation.
                    if (entity.rotate_init != 0) {
                        cell.rotation = entity.rotate_init;
                        cell.needInitRotation = false;
                    }
                    Matrix anaMatrixNew = new Matrix();
                    anaMatrixNew.setValues(entity.matrix_value);
                    cell.setMatrix(anaMatrixNew);
                    cell.setBitmapSize(entity.bmp_w, entity.bmp_h);
                }
            }

            // The text under the render time becomes current. An unplaced text gets a default
            // cell; a placed one has its cell rebuilt after 50 ms and refreshed, twice if its
            // stored view size differs.
            final float timeNow2 = videoPlayer.getRenderTime();
            currentTextEntity = findTextEntityForRenderTime(timeNow2);
            if (currentTextEntity != null) {

                if (currentTextEntity.matrix_value == null) {
                    freePuzzleView.setIsDrawShow(true);
                    addDefaultText();
                } else {
                    freePuzzleView.getTokenList().removeCellAt(0, currentTextEntity.TextId);
                    handler.postDelayed(new Thread() {
                        @Override
                        public void run() {
                            freePuzzleView.setVisibility(View.VISIBLE);
                            freePuzzleView.setIsDrawShow(true);
                            if (currentTextEntity.textModifyViewWidth != glViewWidth || currentTextEntity.textModifyViewHeight != glViewHeight) {
                                refreshFreePuzzleView(false);
                            }
                            refreshFreePuzzleView(false);
                        }
                    }, 50);
                }
                fontType = currentTextEntity.font_type;
            }
        }
        updateButtonsState(currentTextEntity);
    }

    /**
     * Moves the selected cell to the position the current text should have right now, taken from
     * its path or its offset. Positions and size are rescaled from the view size stored at edit
     * time to the current GL size. Returns early when nothing is selected.
     */
    private void refreshFreePuzzleView(boolean isFromSelectCell) {
        PuzzleCell textCell = freePuzzleView.getTokenList()
                .getSelectedCell();
        if (textCell == null || currentTextEntity == null) {
            return;
        }

        // Positions were stored for the view size at edit time; rescale them to the current view
        float fullCellWidth = glViewWidth;
        float fullCellHeight = glViewHeight;
        if (currentTextEntity.textModifyViewWidth != 0) {
            fullCellWidth = currentTextEntity.textModifyViewWidth;
        }
        if (currentTextEntity.textModifyViewHeight != 0) {
            fullCellHeight = currentTextEntity.textModifyViewHeight;
        }
        // Example: stored under 720x1280 and shown at 1080x1080, scale = min(1.5, 0.84375) =
        // 0.84375. Positions scale per axis, so (360, 640) becomes (540, 540).
        float scale = Math.min(glViewWidth / fullCellWidth, glViewHeight
                / fullCellHeight);

        float timeNow = videoPlayer.getRenderTime();
        // Other texts with a path that are visible now are also moved to their path position for
        // the current time.
        for (TextEntity entity : mediaDatabase.getTextList()) {
            if (entity.id != currentTextEntity.id && entity.moveDragList.size() != 0
                    && timeNow >= entity.startTime && timeNow < entity.endTime) {
                freePuzzleView.getTokenList().removeCellAt(0, entity.TextId);
                float posX = entity.offset_x;
                float posY = entity.offset_y;
                if (entity.moveDragList.size() > 0) {
                    FxMoveDragEntity det = findMoveEntity(entity, timeNow);
                    if (det != null) {
                        posX = det.posX;
                        posY = det.posY;
                    }
                }
                posX = posX * glViewWidth / fullCellWidth;
                posY = posY * glViewHeight / fullCellHeight;

                PointF ffPointF = textCell.getCenter();
                if (((int) ffPointF.x) != (int) posX
                        || ((int) ffPointF.y) != (int) posY) {
                    freePuzzleView.moveCellTo(posX, posY);
                }
            }
        }

        freePuzzleView.getTokenList().removeCellAt(0, currentTextEntity.TextId);

        float posX = currentTextEntity.offset_x;
        float posY = currentTextEntity.offset_y;
        FxMoveDragEntity det = null;
        if (currentTextEntity.moveDragList.size() > 0) {
            det = findMoveEntity(currentTextEntity, timeNow);
            if (det != null) {
                posX = det.posX;
                posY = det.posY;
            }
        }
        posX = posX * glViewWidth / fullCellWidth;
        posY = posY * glViewHeight / fullCellHeight;

        PointF ffPointF = textCell.getCenter();

        boolean needUpdate = false;
        if (((int) ffPointF.x) != (int) posX
                || ((int) ffPointF.y) != (int) posY) {
            needUpdate = true;
            freePuzzleView.moveCellTo(posX, posY);
        }

        // The cell is scaled by the same factor. The entity's size is multiplied once and its view
        // size updated, so the next call finds scale 1.
        if (scale != 1) {
            needUpdate = true;

            freePuzzleView.scaleAndRotateCell(scale, scale, 0);
        }

        if (needUpdate) {

            if (currentTextEntity.textModifyViewWidth != glViewWidth
                    || currentTextEntity.textModifyViewHeight != glViewHeight) {
                currentTextEntity.size = currentTextEntity.size
                        * scale;

                currentTextEntity.textModifyViewWidth = glViewWidth;
                currentTextEntity.textModifyViewHeight = glViewHeight;
            }

            // The matrix is saved only when no path segment set the position. With a path,
            // position comes from the segments.
            if (det == null) {
                textCell.getMatrix().getValues(
                        currentTextEntity.matrix_value);
            }
        }

        // Only the select-cell path sends message 12 from here. Other callers send it themselves
        // when they need to.
        if (isFromSelectCell) {
            Message text_msg = new Message();
            text_msg.what = 12;
            handler.sendMessage(text_msg);
        }
    }

    /**
     * Treats segments as back to back and returns the one covering the time. Before the first
     * start it returns the first, and at or after the last end it returns the last. Example with
     * [0,1), [1,2.5), [2.5,3]: 2.0 s returns the second. Returns null for a null entity or an
     * empty list.
     */
    private FxMoveDragEntity findMoveEntity(TextEntity entity, float timeNow) {
        if (entity != null) {
            int size = entity.moveDragList.size();
            if (size > 0) {
                FxMoveDragEntity det = entity.moveDragList.get(0);
                if (timeNow <= det.startTime) {
                    return det;
                } else {
                    float tempTime = det.startTime;

                    det = entity.moveDragList.get(size - 1);
                    if (timeNow >= det.endTime) {
                        return det;
                    } else {
                        for (FxMoveDragEntity entityDet : entity.moveDragList) {
                            if (timeNow >= tempTime
                                    && timeNow < entityDet.endTime) {
                                return entityDet;
                            } else {
                                tempTime = entityDet.endTime;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Adds a new text centered in the GL view for the textStartTime to textEndTime range, gives it
     * a cell, and registers it with the timeline. Returns false only if the database refused to
     * create the entity. A timeline refusal shows a toast but still returns true.
     */
    private boolean addTextEntity(String title) {
        currentTextEntity = null;
        freePuzzleView.setVisibility(View.VISIBLE);
        freePuzzleView.setIsDrawShow(true);
        int[] bmpXY = { glViewWidth / 2,
                glViewHeight / 2 };
        int[] border = new int[] {
                glViewWidth, glViewHeight, 1080, 1920 };

        int[] modifyViewWH = { glViewWidth,
                glViewHeight };
        // On a device whose short side is at least 1080 px, a title of 10 bytes or fewer starts at
        // size 100 while the default size is still in use. The count is in bytes, so a character
        // outside ASCII counts as more than one.
        if (Math.min(VideoEditorApplication.screenWidth,
                VideoEditorApplication.screenHeight) >= 1080 && textSize == defaultTextSize && title != null && title.getBytes().length <= 10) {
            textSize = 100;
        }

        currentTextEntity = mediaDatabase
                .addText(title, textSize, textColor,
                        bmpXY[0],
                        bmpXY[1], 0.0f, border[0], border[1], border[2], border[3], modifyViewWH[0], modifyViewWH[1], textStartTime, textEndTime,
                        fontType,
                        videoPlayer.getView()
                                .getX(),
                        videoPlayer.getView()
                                .getY(),
                        glViewWidth,
                        glViewHeight);

        if (currentTextEntity == null) {
            ToastUtil
                    .show(R.string.editor_text_info2,
                            -1, 0);
            return false;
        }
        freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
        // The cell's border is rebuilt from the text size the database measured for the new
        // entity.
        border = new int[] { 0, 0, currentTextEntity.text_width, currentTextEntity.text_height };
        LogUtil.debug("xxw", "findText.text_width:"
                + currentTextEntity.text_width + " | findText.text_height:"
                + currentTextEntity.text_height);
        LogUtil.debug("xxw",
                "glViewWidth:" + glViewWidth + " | glViewHeight:"
                        + glViewHeight);
        // The matrix array must exist before the first matrix change, as in addDefaultText.
        currentTextEntity.matrix_value = new float[9];
        final PuzzleCell cell = freePuzzleView.addText(title,
                border, 0);
        freePuzzleView.setImageCellListener(new FreePuzzleView.ImageCellListener() {
            @Override
            public void onCellEvent(PuzzleCell cell) {
                onTokenDelete(cell);
            }
        });
        currentTextEntity.texts = cell.texts;
        currentTextEntity.tempH = cell.height;
        currentTextEntity.hightLines = cell.lineCount;

        currentTextEntity.setBorder(border);
        currentTextEntity.freeTextSize = currentTextEntity.size;
        cell.setTextSize(currentTextEntity.size);
        cell.setColor(currentTextEntity.color);
        cell.setFont(null, currentTextEntity.font_type);
        cell.setTimeRange((int) (textStartTime * 1000),
                (int) (textEndTime * 1000));

        freePuzzleView.exitSelectMode();
        timelineView.isDragSelect = false;

        currentTextEntity.gVideoStartTime = (int) (textStartTime * 1000);
        currentTextEntity.gVideoEndTime = (int) (textEndTime * 1000);
        cell.setTimeRange(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
        cell.setId(currentTextEntity.TextId);
        // Same update as the default-cell listener: bounds, a move back to the offset, the
        // one-time centering, then the matrix and center are saved and message 12 is sent.
        cell.setMatrixChangeListener(new PuzzleCell.MatrixChangeListener() {
            @Override
            public void onMatrixChanged(float[] pts, Matrix matrix) {
                if (currentTextEntity == null) {
                    return;
                }
                currentTextEntity.points = pts;

                int[] msgs = Tools.getMins(currentTextEntity.points);
                currentTextEntity.bmp_x = msgs[0];
                currentTextEntity.bmp_y = msgs[1];

                msgs = Tools.getSpans(currentTextEntity.points);
                currentTextEntity.bmp_w = msgs[0];
                currentTextEntity.bmp_h = msgs[1];

                cell.moveTo(currentTextEntity.offset_x, currentTextEntity.offset_y);
                cell.setBitmapSize(currentTextEntity.bmp_w, currentTextEntity.bmp_h);

                if (needCenterText) {
                    if (((int) cell.getCenter().y) != currentTextEntity.offset_y) {
                        needCenterText = false;
                        LogUtil.info("xxw2", "OnInitCell centerY:"
                                + cell.getCenter().y + "  | textPosY:"
                                + currentTextEntity.offset_y);
                        freePuzzleView.moveCellTo((int) currentTextEntity.offset_x,
                                (int) currentTextEntity.offset_y);
                    }
                }

                cell.getMatrix().getValues(currentTextEntity.matrix_value);
                PointF ptf = cell.getCenter();
                currentTextEntity.offset_x = ptf.x;
                currentTextEntity.offset_y = ptf.y;
                Message text_msg = new Message();
                text_msg.what = 12;
                handler.sendMessage(text_msg);

            }
        });

        // When the timeline accepts the text's range, up to two tips can appear one after the
        // other, each gated by its own preference and skipped if the screen is finishing or
        // hidden.
        if (timelineView.syncEntityTiming(currentTextEntity)) {
            updateButtonsState(currentTextEntity);

            if (VideoEditorPrefs.shouldShowSubtitleDragAxisTip(activityContext)) {

                timelineView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || !isActivityVisible) {
                            return;
                        }

                        PopupWindowHelper.showCenterTips(ConfigTextActivity.this, timelineView, R.string.popup_tap_clip_tips, 0, 0, 0, new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (VideoEditorPrefs.shouldShowFontDragAxisTip(activityContext)) {
                                    timelineView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isFinishing() || !isActivityVisible) {
                                                return;
                                            }
                                            PopupWindowHelper.showBottomTips(ConfigTextActivity.this, durationSelectionButton, R.string.config_text_set_font_tip, 0, 0, 3, null);
                                        }
                                    }, tipDelayTime);
                                }
                            }
                        });
                    }
                }, popupDelayTime);
            }
        } else {
            ToastUtil.show(R.string.timeline_not_space);
            MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_2", "textStartTime" + textStartTime + "textEndTime" + textEndTime);
        }

        return true;
    }

    /**
     * Chooses the new text's range: a 2 s window from the render time, cut at the project end.
     * Example: with 10 s total, a start at 8.7 s gets 8.7 to 10.0. A start at 9.7 s leaves 0.3 s,
     * which is under the 0.5 s minimum, so the add is refused.
     */
    private void addTextAtCurrentTime(String text) {
        if (videoPlayer == null || mediaDatabase == null) {
            return;
        }

        textStartTime = videoPlayer.getRenderTime();
        if (totalDuration == 0) {
            totalDuration = (float) mediaDatabase.getTotalDuration();
        }

        // Projects of 2 s or less end the text at the project end.
        if (totalDuration <= 2.0f) {
            textEndTime = totalDuration;
        } else {
            textEndTime = textStartTime + 2.0f;
            if (textEndTime > totalDuration) {
                textEndTime = totalDuration;
            }
        }
        LogUtil.debug("FreeCell", " textStartTime=" + textStartTime + " | textEndTime=" + textEndTime);

        if (textEndTime - textStartTime < 0.5f) {
            MobclickAgent.onEvent(this, "CONFIG_TEXT_NO_SPACE_NEW_1", "textStartTime:" + textStartTime + " textEndTime:" + textEndTime + " totalDuration:" + totalDuration + " listSize:" + mediaDatabase.getTextList().size() + " editorRenderTime:" + editorRenderTime);
            ToastUtil.show(R.string.timeline_not_space);
        } else {
            // The first text creates the overlay's text token list.
            if (mediaDatabase.getTextList().size() == 0) {
                freePuzzleView.setTokenList("FreePuzzleViewFxTextEntity");
            }

            if (freePuzzleView.centerX == 0 && freePuzzleView.centerY == 0) {
                LogUtil.info(
                        "xxw2",
                        "addTextMethod centerX:"
                                + freePuzzleView.centerX
                                + "  | centerY:" + freePuzzleView.centerY);
                LogUtil.info("xxw2", "addtextMethod centerTmpX:"
                        + FreePuzzleView.centerTmpX + "  | centerTmpY:"
                        + FreePuzzleView.centerTmpY);
                freePuzzleView.setCenter(FreePuzzleView.centerTmpX, FreePuzzleView.centerTmpY);
                needCenterText = true;
            }

            addTextEntity(text);
        }
    }

    /**
     * An empty entry keeps the dialog open with a toast. Otherwise the dialog closes and the text
     * is added at the current render time.
     */
    public void showInputTextDialog() {

        final Dialog textInputDialog = DialogUtils
                .showInputDialog(activityContext, null, null);
        final EditText textEdit = (EditText) textInputDialog
                .findViewById(R.id.dialog_edit);

        Button btOK = (Button) textInputDialog
                .findViewById(R.id.bt_dialog_ok);
        btOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textEdit.getText().toString();
                if (text == null || text.equals("")) {
                    ToastUtil.show(
                            R.string.editor_text_info2, -1, 0);
                    return;
                }
                textInputDialog.dismiss();
                addTextAtCurrentTime(text);
            }
        });

        Button btCancel = (Button) textInputDialog
                .findViewById(R.id.bt_dialog_cancel);
        btCancel.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));

    }

    /**
     * Falls back to the text under the render time when none is selected. A null title becomes
     * empty so the cursor can be placed at its end.
     */
    public void showEditTextDialog() {
        if (currentTextEntity == null) {
            currentTextEntity = timelineView
                    .getEntityAtTime(videoPlayer.getRenderTime());
            if (currentTextEntity == null) {
                return;
            }
        }
        final Dialog textInputDialog = DialogUtils
                .showInputDialog(activityContext, null, null);
        final EditText edittext = (EditText) textInputDialog
                .findViewById(R.id.dialog_edit);
        if (currentTextEntity.title == null) {
            currentTextEntity.title = "";
        }
        edittext.setText(currentTextEntity.title);
        edittext.setSelection(currentTextEntity.title.length());

        Button btOK = (Button) textInputDialog
                .findViewById(R.id.bt_dialog_ok);
        btOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the input is checked, so an empty entry closes it with
                // only a toast. Unchanged text is not rebuilt.
                textInputDialog.dismiss();
                if (videoPlayer == null) {
                    return;
                }

                String text = edittext.getText().toString();
                if (text == null || text.equals("")) {
                    ToastUtil.show(
                            R.string.editor_text_info2, -1, 0);
                    return;
                }
                if (currentTextEntity == null) {
                    currentTextEntity = timelineView
                            .getEntityAtTime(videoPlayer
                                    .getRenderTime());
                    if (currentTextEntity == null) {
                        return;
                    }
                }

                if (!text.equals(currentTextEntity.title)) {
                    setTitle(text);
                }
            }
        });

        Button btCancel = (Button) textInputDialog
                .findViewById(R.id.bt_dialog_cancel);
        btCancel.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    /**
     * Rebuilds the selected cell after the title or font changes. Text font changes also come
     * through here. The database updates the entity, its measured width and height become the new
     * border, and the old cell is replaced. Any existing extra rotation is carried over to the new
     * cell.
     */
    public void setTitle(String text) {
        if (currentTextEntity != null && videoPlayer != null) {
            float rotateRest = 0;
            currentTextEntity.title = text;
            textSize = currentTextEntity.size;
            mediaDatabase
                    .updateText(currentTextEntity);

            int[] bd = { 0, 0, currentTextEntity.text_width, currentTextEntity.text_height };
            currentTextEntity.setBorder(bd);

            if (freePuzzleView != null
                    && freePuzzleView.getTokenList() != null) {
                PuzzleCell oldCell = freePuzzleView.getTokenList()
                        .getSelectedCell();
                if (currentTextEntity.rotate_rest != 0 && oldCell != null) {
                    rotateRest = freePuzzleView.getRotationDelta(oldCell);
                }

                if (oldCell != null) {
                    freePuzzleView.getTokenList().removeCell(oldCell);
                }
                final PuzzleCell cell = freePuzzleView.addText(currentTextEntity.title, currentTextEntity.border, 0);
                freePuzzleView.setImageCellListener(new FreePuzzleView.ImageCellListener() {
                    @Override
                    public void onCellEvent(PuzzleCell cell) {
                        onTokenDelete(cell);
                    }
                });
                cell.setTimeRange((int) (currentTextEntity.startTime * 1000), (int) (currentTextEntity.endTime * 1000));
                freePuzzleView.setResetLayout(false);
                freePuzzleView.setBorder(currentTextEntity.border);
                // The new cell stays interactive only until its first matrix change, which sets
                // its geometry and then turns interaction off.
                cell.setInteractive(true);

                cell.setTextSize(textSize);
                cell.setColor(currentTextEntity.color);
                cell.setFont(null, currentTextEntity.font_type);
                cell.setId(currentTextEntity.TextId);

                final float rotationDelta = rotateRest;
                cell.setMatrixChangeListener(new PuzzleCell.MatrixChangeListener() {
                    @Override
                    public void onMatrixChanged(float[] pts, Matrix matrix) {
                        if (currentTextEntity == null) {
                            return;
                        }

                        currentTextEntity.points = pts;

                        int[] msgs = Tools.getMins(currentTextEntity.points);
                        currentTextEntity.bmp_x = msgs[0];
                        currentTextEntity.bmp_y = msgs[1];

                        msgs = Tools.getSpans(currentTextEntity.points);
                        currentTextEntity.bmp_w = msgs[0];
                        currentTextEntity.bmp_h = msgs[1];

                        cell.moveTo(currentTextEntity.offset_x, currentTextEntity.offset_y);
                        cell.setBitmapSize(currentTextEntity.bmp_w, currentTextEntity.bmp_h);

                        // On the first matrix change, the cell moves to the path or offset
                        // position for now, takes back the saved rotation at scale 1, and the
                        // entity records a scale of 1, the new cell size and the base textSize.
                        float initRotation = freePuzzleView
                                .updateRotationStart(cell);
                        currentTextEntity.rotate_init = initRotation;

                        float dx = currentTextEntity.offset_x;
                        float dy = currentTextEntity.offset_y;
                        float time = videoPlayer.getRenderTime();
                        if (currentTextEntity.moveDragList.size() > 0) {
                            FxMoveDragEntity det = findMoveEntity(currentTextEntity, time);
                            if (det != null) {
                                dx = det.posX;
                                dy = det.posY;
                            }
                        }

                        freePuzzleView.moveCellTo(dx, dy);

                        freePuzzleView.scaleAndRotateCell(1, 1, rotationDelta);
                        currentTextEntity.scale_sx = 1;
                        currentTextEntity.scale_sy = 1;

                        cell.getMatrix().getValues(currentTextEntity.matrix_value);
                        PointF pf = cell.getCellSize();
                        LogUtil.debug("FreeCell", "cellW:" + pf.x + "| cellH:"
                                + pf.y);
                        currentTextEntity.cellWidth = pf.x;
                        currentTextEntity.cellHeight = pf.y;

                        currentTextEntity.size = textSize;
                        cell.setInteractive(false);
                        Message text_msg = new Message();
                        text_msg.what = 12;
                        handler.sendMessage(text_msg);
                    }
                });
            }

        }
    }

    /**
     * Asks for confirmation. On OK the deletion is posted to the handler, and only cells of type 0
     * (text) are deleted.
     */
    public void onTokenDelete(final PuzzleCell cell) {
        DialogUtils.showOkCancelDialog(activityContext,
                getString(R.string.delete_subtitle_tips),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                switch (cell.type) {
                                case 0:
                                    if (freePuzzleView != null) {
                                        deleteSelectedText(false);
                                    }
                                    break;
                                default:
                                    break;
                                }
                            }
                        });
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * Removes the current text from the database and, unless asked to keep it, its selected cell.
     * Then the text under the render time, if any, becomes current, and its color and font become
     * the defaults for new text.
     */
    private void deleteSelectedText(boolean keepCell) {
        if (currentTextEntity != null && videoPlayer != null) {
            mediaDatabase.deleteText(currentTextEntity);
            currentTextEntity = null;
            if (!keepCell && freePuzzleView.getTokenList() != null) {
                PuzzleCell cell = freePuzzleView.getTokenList().getSelectedCell();
                if (cell != null) {
                    freePuzzleView.getTokenList().removeCell(cell);
                    freePuzzleView.setIsDrawShowAll(false);
                }
            }
            currentTextEntity = timelineView.getEntityAtTime(videoPlayer.getRenderTime());
            timelineView.setCurTextEntity(currentTextEntity);
            updateButtonsState(currentTextEntity);
            if (currentTextEntity != null && freePuzzleView.getTokenList() != null) {
                freePuzzleView.getTokenList().removeCellAt(0, currentTextEntity.TextId);
                freePuzzleView.setIsDrawShow(true);
                refreshFreePuzzleView(false);
                textColor = currentTextEntity.color;
                fontType = currentTextEntity.font_type;
            }
            Message text_msg = new Message();
            text_msg.what = 12;
            handler.sendMessage(text_msg);
        }
    }

    /**
     * One listener for the preview container, preview, add, back and next controls.
     */
    private class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.fl_preview_container_conf_text:
                // Tapping the preview while playing pauses it and selects the text under the
                // cursor, refreshing its cell.
                if (videoPlayer != null
                        && videoPlayer.isTimeAdvancing()) {
                    previewButton.setVisibility(View.VISIBLE);
                    freePuzzleView.setVisibility(View.VISIBLE);

                    videoPlayer.stopPlayback();
                    pauseServices();
                    currentTextEntity = timelineView
                            .getEntityAtCursor(true);
                    updateButtonsState(currentTextEntity);
                    if (currentTextEntity != null) {
                        freePuzzleView.getTokenList().removeCellAt(0, currentTextEntity.TextId);
                        refreshFreePuzzleView(true);

                        freePuzzleView.setIsDrawShow(true);
                        mediaDatabase
                                .updateTextSort(currentTextEntity);
                    }
                }
                break;
            case R.id.btn_preview_conf_text:
                // Preview starts playback with the overlay hidden and the services bound or
                // resumed. It does nothing if playback is already running.
                if (videoPlayer == null
                        || videoPlayer.isTimeAdvancing()) {
                    break;
                }

                previewButton.setVisibility(View.GONE);
                freePuzzleView.setVisibility(View.GONE);
                freePuzzleView.setIsDrawShowAll(false);

                durationSelectionButton.setVisibility(View.GONE);

                bindServices2();
                videoPlayer.startPlayback();
                if (videoPlayer.getRotation() != -1) {
                    videoPlayer.setRotation(-1);
                }
                timelineView.clearSelection();
                break;
            case R.id.ib_add_text_conf_text:
                if (videoPlayer == null) {
                    return;
                }

                if (videoPlayer.isTimeAdvancing()) {
                    ToastUtil.show(R.string.voice_info1);
                    break;
                }

                // Adding requires free timeline space at the cursor and fewer than 5 texts at the
                // current millisecond. Otherwise a toast explains why.
                if (mediaDatabase.requestMultipleSpace(timelineView.getMsecForTimeline(),
                        timelineView.getDurationMsec()) == false) {
                    ToastUtil.show(R.string.timeline_not_space);
                } else {
                    int count = timelineView
                            .countTextsAt((int) (videoPlayer
                                    .getRenderTime() * 1000));
                    if (count >= 5) {
                        ToastUtil.show(R.string.text_count_limit_info);
                    } else {
                        showInputTextDialog();
                    }
                }
                break;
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

    /**
     * The duration button is visible only while a text is selected. The add button is enabled on
     * the first call and stays enabled.
     */
    private void updateButtonsState(TextEntity selectedText) {
        if (selectedText != null) {
            durationSelectionButton
                    .setVisibility(View.VISIBLE);
        } else {
            durationSelectionButton.setVisibility(View.GONE);
        }

        if (!addTextButton.isEnabled()) {
            addTextButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds the player sized to the GL view and sizes the overlay container to match, so cell
     * coordinates line up with the rendered frame.
     */
    private void initPlayer() {
        if (videoPlayer != null) {
            glViewLayout.removeView(videoPlayer.getView());
            videoPlayer.releaseBackgroundView();
            videoPlayer = null;
        }
        EditorGlHelper.reset();
        clipManager = null;

        videoPlayer = new VideoPlayerView(this, handler);
        RelativeLayout.LayoutParams projectParams = new RelativeLayout.LayoutParams(
                glViewWidth, glViewHeight);
        videoPlayer.getView().setLayoutParams(projectParams);

        EditorGlHelper.setGlSize(glViewWidth, glViewHeight);

        videoPlayer.getView().setVisibility(View.VISIBLE);
        glViewLayout.removeAllViews();
        glViewLayout.addView(videoPlayer.getView());
        glViewLayout.setVisibility(View.VISIBLE);

        freePuzzleView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                glViewWidth, glViewHeight, Gravity.CENTER);
        previewContainerCommon.setLayoutParams(layoutParams);

        // clipManager was just set to null, so this branch runs on every call. The player seeks to
        // the caller's time with a range of one clip before the controller is created.
        if (clipManager == null) {
            videoPlayer.seekTo(editorRenderTime);
            videoPlayer.setClipRange(editorClipIndex, editorClipIndex + 1);
            clipManager = new MediaDataController(this,
                    videoPlayer, handler);
            Message msg = new Message();
            msg.what = 8;
            handler.sendMessage(msg);
            // Message 8 is queued before this runnable on the same handler, so the runnable runs
            // after the controller data is loaded. It then reads the total length, gives it to the
            // timeline and the length label, and enables delete.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clipManager.getFxData() != null) {
                        totalDuration = clipManager.getFxData().getTotalDuration();
                        durationMsec = (int) (totalDuration * 1000);
                        timelineView.setMediaDatabaseWithDuration(
                                mediaDatabase, durationMsec);
                        lengthText.setText(""
                                + SystemUtility.getTimeMinSecFormt(
                                        (int) (totalDuration * 1000)));
                        LogUtil.debug(
                                "FX_STATE_PLAY_RESET_MEDIABASE",
                                "changeGlViewSizeDynamic--->"
                                        + totalDuration);
                    }
                    deleteTextButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * isActivityVisible is set true on any focus change, whether focus was gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        isActivityVisible = true;
        if (firstFocus) {
            firstFocus = false;
            initPlayer();

            // Queued after initPlayer's work, so the controller exists by now. It positions the
            // decoder inside the starting clip, moves the timeline and label to the start time,
            // and rebuilds the text cells.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MediaClip currentClip = mediaDatabase
                            .getClip(editorClipIndex);

                    if (currentClip != null
                            && currentClip.mediaType == VideoEditData.VIDEO_TYPE) {

                        float temp_effect_time = clipManager
                                .getClipStartTime(editorClipIndex);
                        int renderStartTime = (int) ((editorRenderTime - temp_effect_time) * 1000);

                        videoPlayer.seekVideo(currentClip.getTrimStartTime() + renderStartTime);
                    }
                    timelineView.seekToTime(
                            (int) (editorRenderTime * 1000), false);
                    seekText.setText(SystemUtility
                            .getTimeMinSecFormt((int) (editorRenderTime * 1000)));

                    refreshTextView();
                }
            });
            // Set right after the message is queued. The handler runs message 8 only after this
            // method returns, so the flag is already true when it is checked.
            isPlaybackReady = true;
        }
    }

    /**
     * Undoes the background pause set in onResume. In HD export mode the rendered surface is
     * cleared.
     */
    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug("ConfigTextActivity", "ConfigTextActivity stopped");
        if (videoPlayer != null) {
            videoPlayer.setBackgroundPaused(false);
            if (true == FxConfig.exportHd) {
                if (null != videoPlayer.getView()) {
                    HLRenderThread.clearRenderedSurface();
                }
            }
        }
    }

    /**
     * The argument is only checked for null; the match is made against the fontType field. Returns
     * the index in the default font list, or -1.
     */
    public int indexOfFontName(String txtID) {
        if (null == txtID || fontNames == null) {
            return -1;
        }

        for (int i = 0; i < fontNames.size(); i++) {
            if (fontNames.get(i).equals(fontType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same lookup over the user font list, which starts with the more_font entry, so a match is
     * never at index 0.
     */
    public int indexOfMyFontName(String txtID) {
        if (null == txtID || myFontNames == null) {
            return -1;
        }

        for (int i = 0; i < myFontNames.size(); i++) {
            if (myFontNames.get(i).equals(fontType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds the user font list on a background thread, then sizes the grid on the main thread
     * through the handler.
     */
    public void loadMyFontNames() {
        new Thread() {
            @Override
            public void run() {
                if (myFontNames == null || myFontNames.size() >= 100) {
                    return;
                } else {
                    myFontNames = new ArrayList<String>();
                    myFontNames.add("more_font");
                    for (Object key : VideoEditorApplication.getMyFonts()
                            .keySet()) {
                        ((List) myFontNames).add(key);
                    }

                    handler.post(new Runnable() {
                        public void run() {
                            if (myFontAdapter != null && myFontGrid != null) {
                                myFontAdapter.updateFonts(myFontNames);

                                int cCount = myFontAdapter.getCount();
                                int gvw = 0;
                                // The grid has two rows, so the column count is the item count
                                // halved, rounded up, once there are more than three items.
                                // Example: 5 items give 3 columns, and on a 1080 px screen the
                                // width is 1080 * 3 * 10 / 25 = 1296 with 432 px columns.
                                if (cCount % 2 == 0) {
                                    gvw = cCount / 2;
                                } else {
                                    gvw = cCount / 2 + 1;
                                }
                                if (cCount > 3) {
                                    cCount = gvw;
                                }
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        displayMetrics.widthPixels
                                                * cCount
                                                * 10 / myFontColumnDivisor, LinearLayout.LayoutParams.MATCH_PARENT);
                                myFontGrid.setLayoutParams(params);
                                myFontGrid.setColumnWidth(
                                        displayMetrics.widthPixels * 10 / myFontColumnDivisor);
                                myFontGrid
                                        .setStretchMode(GridView.NO_STRETCH);
                                myFontGrid.setNumColumns(cCount);

                                myFontAdapter.setSelectedPosition(indexOfMyFontName(fontType));
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Confirming opens a chooser to view the fonts directory with any MIME type. Any exception
     * from that is printed and the dialog stays the only feedback.
     */
    public void showAddFontDialog() {
        String bt_text = getString(R.string.add);
        final Dialog confirmDialog = DialogUtils
                .showConfirmDialog(
                        this,
                        getString(R.string.add_font_tip_title),
                        getString(R.string.add_font_tip_content),
                        true, false, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW);
                                    intent.setDataAndType(
                                            Uri.fromFile(new File(
                                                    FileManager
                                                            .getFontsDir())),
                                            "*/*");
                                    startActivity(Intent
                                            .createChooser(
                                                    intent,
                                                    getString(R.string.choose_other_font_localapp)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, null);
        Button btAdd = (Button) confirmDialog
                .findViewById(R.id.bt_dialog_ok);
        btAdd.setText(bt_text);

        Button btnCancel = (Button) confirmDialog
                .findViewById(R.id.bt_dialog_cancel);
        btnCancel.setTextColor(getResources().getColor(
                R.color.bt_dialog_cancel_color));
    }

    /**
     * Opens the style popup for the selected text, but only while paused. The popup is built once,
     * reused while open, and set back to null on dismiss, so the next open rebuilds it.
     */
    private void showPopupMenu(View anchor) {
        if (videoPlayer == null || clipManager == null
                || currentTextEntity == null) {
            return;
        }

        if (videoPlayer.isTimeAdvancing()) {
            ToastUtil.show(R.string.voice_info1);
            return;
        }

        if (popupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.popwindow_config_text, null);
            final RadioGroup buttonToolbox = (RadioGroup) view
                    .findViewById(R.id.toolbox_group_config_text);
            okButton =
                    (Button) view.findViewById(R.id.btn_config_text_ok);

            navIndicator = (ImageView) view.findViewById(R.id.editor_nav_indicator);
            // The indicator is a quarter of the screen width, one slot for each of the four tabs.
            int indicatorW = getResources().getDisplayMetrics().widthPixels
                    / 4;
            LinearLayout.LayoutParams indicator_lp =
                    new LinearLayout.LayoutParams(indicatorW, getResources()
                            .getDimensionPixelSize(
                                    R.dimen.slider_height));
            navIndicator.setLayoutParams(indicator_lp);
            buttonToolbox
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                int checkedId) {
                            switch (checkedId) {
                            case R.id.toolbox_duration:
                                moveIndicator(0);
                                switchTab(0, true);
                                MobclickAgent.onEvent(
                                        activityContext,
                                        "CLICK_CONFIGTEXT_FONT_SET_PRECISE_TIME");
                                break;
                            case R.id.toolbox_color:
                                moveIndicator(1);
                                switchTab(1, true);
                                MobclickAgent.onEvent(
                                        activityContext,
                                        "CLICK_CONFIGTEXT_FONT_SET_COLOR");
                                break;
                            case R.id.toolbox_default_font:

                                moveIndicator(2);
                                switchTab(2, true);
                                MobclickAgent.onEvent(
                                        activityContext,
                                        "CLICK_CONFIGTEXT_FONT_SET_DEFAULT_FONT");
                                break;
                            case R.id.toolbox_my_font:
                                moveIndicator(3);
                                switchTab(3, true);
                                MobclickAgent.onEvent(
                                        activityContext,
                                        "CLICK_CONFIGTEXT_FONT_SET_MY_FONT");
                                break;
                            default:
                                break;
                            }
                        }

                        // Slides the indicator from where it last stopped to the chosen tab's left
                        // edge, and keeps it there after the animation ends.
                        private void moveIndicator(int to) {
                            TranslateAnimation translateAnimation = new TranslateAnimation(
                                    indicatorOffset, buttonToolbox
                                            .getChildAt(to).getLeft(), 0, 0);
                            translateAnimation
                                    .setInterpolator(new AccelerateDecelerateInterpolator());
                            translateAnimation.setDuration(getResources()
                                    .getInteger(R.integer.slider_anim_duration));
                            translateAnimation.setFillAfter(true);
                            navIndicator.startAnimation(translateAnimation);
                            indicatorOffset = buttonToolbox.getChildAt(to)
                                    .getLeft();
                        }
                    });

            int windowHeight = getResources().getDimensionPixelSize(
                    R.dimen.pop_config_text_height);
            popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
                    windowHeight);

            popupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popupWindow = null;
                        }
                    });

            initDurationPanel(view);
            initColorPanel(view);
            initDefaultFontPanel(view);
            initMyFontPanel(view);

            popupWindow
                    .setAnimationStyle(R.style.sticker_popup_animation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            ColorDrawable dw = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(dw);

            popupWindow
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        // Every open starts on the duration tab, which also rewires the OK button for duration
        // input.
        switchTab(0, true);
    }

    /**
     * Both adjust buttons write the current render time into the start or end fields, split into
     * minutes, seconds and a last digit. The OK handler reads that digit back as hundreds of
     * milliseconds.
     */
    private void initDurationPanel(LinearLayout view) {
        durationLayout = (LinearLayout) view
                .findViewById(R.id.layout_config_text_duration);

        beginMinEdit = (EditText) view
                .findViewById(R.id.et_duration_input_begin_min);
        beginSecEdit = (EditText) view
                .findViewById(R.id.et_duration_input_begin_sec);
        beginMsEdit = (EditText) view
                .findViewById(R.id.et_duration_input_begin_ms);
        endMinEdit = (EditText) view
                .findViewById(R.id.et_duration_input_end_min);
        endSecEdit = (EditText) view
                .findViewById(R.id.et_duration_input_end_sec);
        endMsEdit = (EditText) view
                .findViewById(R.id.et_duration_input_end_ms);

        adjustStartButton = (Button) view
                .findViewById(R.id.bt_adjust_start_time);
        adjustEndButton = (Button) view
                .findViewById(R.id.bt_adjust_end_time);

        adjustStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int curMsec = (int) (videoPlayer.getRenderTime() * 1000);
                String timeStamp = SystemUtility.getTimeMinSecMsFormt(curMsec,
                        "%02d:%02d:%01d");
                String[] strs = timeStamp.split(":");
                beginMinEdit.setText(strs[0]);
                beginSecEdit.setText(strs[1]);
                beginMsEdit.setText(strs[2]);

                showDurationTips();
            }
        });
        adjustEndButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int curMsec = (int) (videoPlayer.getRenderTime() * 1000);
                String timeStamp = SystemUtility.getTimeMinSecMsFormt(curMsec,
                        "%02d:%02d:%01d");
                String[] strs = timeStamp.split(":");
                endMinEdit.setText(strs[0]);
                endSecEdit.setText(strs[1]);
                endMsEdit.setText(strs[2]);

                showDurationTips();
            }
        });
    }

    /**
     * Shows the duration tip while its preference allows it. The image getter reads each image
     * source as a drawable resource id.
     */
    private void showDurationTips() {
        if (VideoEditorPrefs.shouldShowImageDurationTip(this) == true) {
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    Drawable d = activityContext.getResources().getDrawable(id);
                    d.setBounds(0, 0, d.getIntrinsicWidth(),
                            d.getIntrinsicHeight());
                    return d;
                }
            };

            String resString = activityContext.getString(
                    R.string.dialog_duration_adjust_tips, "<img src='2130838251'/>");

            Dialog confirmDialog = DialogUtils
                    .showMessageDialog(this, "", true);
            TextView tv = (TextView) confirmDialog
                    .findViewById(R.id.dialog_content_tip);
            tv.setText(Html.fromHtml(resString, imageGetter, null));
        }
    }

    /**
     * The picker's progress becomes the color only while the popup is showing. The setProgress
     * call during setup runs before the popup is shown, so it leaves textColor unchanged.
     */
    private void initColorPanel(LinearLayout view) {
        colorLayout = (LinearLayout) view
                .findViewById(R.id.layout_config_text_color);

        colorPicker = (ColorPickerSeekBar) view
                .findViewById(R.id.cpsb_color_picker_seekbar);
        colorPicker
                .setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int process,
                            boolean fromUser) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            textColor = process;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release, the progress is saved, and if the color changed it is
                        // applied to the selected cell and the renderer.
                        UserPrefs
                                .setFontColorProgress(
                                        activityContext,
                                        colorPicker.getProgress());
                        if (currentTextEntity != null
                                && currentTextEntity.color != textColor) {
                            currentTextEntity.color = textColor;
                            if (freePuzzleView.getTokenList() != null
                                    && freePuzzleView.getTokenList()
                                            .getSelectedCell() != null) {
                                freePuzzleView.getTokenList()
                                        .getSelectedCell()
                                        .setColor(currentTextEntity.color);
                                freePuzzleView.postInvalidate();
                            }
                            Message text_msg = new Message();
                            text_msg.what = 12;
                            handler.sendMessage(text_msg);
                        }
                    }

                });
        int progress = UserPrefs.getFontColorProgress(activityContext);
        colorPicker.setProgress(progress);
    }

    /**
     * Lays the default fonts out in two rows. Example: 10 fonts give 5 columns, which on a 1080 px
     * screen is a 1200 px wide grid with 240 px columns. Three fonts or fewer share one row.
     */
    private void initDefaultFontPanel(LinearLayout view) {
        defaultFontLayout = (LinearLayout) view
                .findViewById(R.id.layout_config_text_default_font);

        defaultFontScrollView =
                (HorizontalScrollView) view
                        .findViewById(R.id.horizontalScrollView_config_text_default_font);
        defaultFontGrid = (GridView) view
                .findViewById(R.id.gv_config_text_default_font);

        defaultFontScrollView.setHorizontalScrollBarEnabled(false);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);

        defaultFontAdapter = new FontListAdapter(activityContext);
        defaultFontAdapter.setItems(fontNames);
        int cCount = defaultFontAdapter.getCount();

        int gvw = 0;
        if (cCount % 2 == 0) {
            gvw = cCount / 2;
        } else {
            gvw = cCount / 2 + 1;
        }

        defaultFontGrid.setAdapter(defaultFontAdapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                displayMetrics.widthPixels * gvw * 10 / defaultFontColumnDivisor, LinearLayout.LayoutParams.WRAP_CONTENT);
        defaultFontGrid.setLayoutParams(params);
        defaultFontGrid.setColumnWidth(displayMetrics.widthPixels * 10 / defaultFontColumnDivisor);
        defaultFontGrid.setStretchMode(GridView.NO_STRETCH);

        if (cCount <= 3) {
            defaultFontGrid.setNumColumns(cCount);
        } else {
            defaultFontGrid.setNumColumns(gvw);
        }
    }

    private void initMyFontPanel(LinearLayout view) {
        myFontLayout = (LinearLayout) view
                .findViewById(R.id.layout_config_text_my_font);

        myFontScrollView =
                (HorizontalScrollView) view
                        .findViewById(R.id.horizontalScrollView_config_text_my_font);
        myFontGrid = (GridView) view
                .findViewById(R.id.gv_config_text_my_font);

        myFontScrollView.setHorizontalScrollBarEnabled(false);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);

        // Each user font item is 30 px narrower than its grid column.
        myFontAdapter = new MyFontAdapter(activityContext, displayMetrics.widthPixels * 10 / myFontColumnDivisor - 30, popupWindow);
        myFontGrid.setAdapter(myFontAdapter);
    }

    /**
     * Shows one panel and hides the other three. Each tab also sets what the shared OK button
     * does. Tab 0 gets its OK handler from setupDurationInputs.
     */
    private void switchTab(int tab, boolean changedFromUser) {
        currentTab = tab;
        switch (tab) {
        case 0:
            if (changedFromUser) {
                durationLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.GONE);
                defaultFontLayout.setVisibility(View.GONE);
                myFontLayout.setVisibility(View.GONE);
                setupDurationInputs();
            }
            break;
        case 1:
            if (changedFromUser) {
                colorLayout.setVisibility(View.VISIBLE);
                durationLayout.setVisibility(View.GONE);
                defaultFontLayout.setVisibility(View.GONE);
                myFontLayout.setVisibility(View.GONE);
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            break;
        case 2:
            if (changedFromUser) {
                colorLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);
                defaultFontLayout.setVisibility(View.VISIBLE);
                myFontLayout.setVisibility(View.GONE);


                defaultFontAdapter.setSelectedPosition(indexOfFontName(fontType));
                defaultFontGrid.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The tapped font becomes fontType. If it differs from the selected text's
                        // font, the cell is rebuilt through setTitle.
                        defaultFontAdapter.setSelectedPosition(position);
                        fontType = fontNames.get(position);

                        if (position < fontNameArray.length) {
                            MobclickAgent.onEvent(
                                    activityContext,
                                    "CLICK_CONFIGTEXT_FONT_TYPE_"
                                            + fontNameArray[position]);
                        } else {
                            MobclickAgent.onEvent(
                                    activityContext,
                                    "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");
                        }

                        if (currentTextEntity != null
                                && !fontType
                                        .equals(currentTextEntity.font_type)) {
                            currentTextEntity.font_type = fontType;
                            setTitle(currentTextEntity.title);
                        }
                    }
                });
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            break;
        case 3:
            if (changedFromUser) {
                colorLayout.setVisibility(View.GONE);
                durationLayout.setVisibility(View.GONE);
                defaultFontLayout.setVisibility(View.GONE);
                myFontLayout.setVisibility(View.VISIBLE);

                // An empty or missing list is rebuilt with the font cache cleared, so fonts added
                // since the last load appear.
                if (myFontNames == null
                        || myFontAdapter.getCount() == 0) {
                    myFontNames = new ArrayList<String>();
                    VideoEditorApplication.myFontsCache = null;
                    Iterator<String> it = VideoEditorApplication.getMyFonts()
                            .keySet().iterator();
                    myFontNames.add("more_font");
                    while (it.hasNext()) {
                        String key = it.next();
                        myFontNames.add(key);
                    }
                    myFontAdapter.updateFonts(myFontNames);
                }
                int cCount = myFontAdapter.getCount();
                int gvw = 0;
                if (cCount % 2 == 0) {
                    gvw = cCount / 2;
                } else {
                    gvw = cCount / 2 + 1;
                }
                if (cCount > 3) {
                    cCount = gvw;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        displayMetrics.widthPixels * cCount * 10 / myFontColumnDivisor,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                myFontGrid.setLayoutParams(params);

                myFontGrid.setColumnWidth(displayMetrics.widthPixels * 10 / myFontColumnDivisor);
                myFontGrid.setStretchMode(GridView.NO_STRETCH);
                myFontGrid.setNumColumns(cCount);

                myFontAdapter.setSelectedPosition(indexOfMyFontName(fontType));
                myFontGrid.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The first item is the "more fonts" entry
                        if (position != 0) {
                            myFontAdapter.setSelectedPosition(position);
                            fontType = myFontNames.get(position);

                            MobclickAgent.onEvent(
                                    activityContext,
                                    "CLICK_CONFIGTEXT_FONT_TYPE_OTHER");

                            if (currentTextEntity != null
                                    && !fontType
                                            .equals(currentTextEntity.font_type)) {
                                currentTextEntity.font_type = fontType;
                                setTitle(currentTextEntity.title);
                            }
                        }
                    }
                });
                okButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            break;
        default:
            break;
        }
    }

    /**
     * Fills the duration fields from the selected text and installs an OK handler that checks the
     * input and then applies it. The millisecond fields are rebuilt from the second values first.
     */
    private void setupDurationInputs() {
        if (currentTextEntity != null) {
            currentTextEntity.gVideoStartTime = (int) (currentTextEntity.startTime * 1000);
            currentTextEntity.gVideoEndTime = (int) (currentTextEntity.endTime * 1000);
            final int durationLimit = (int) (clipManager.getFxData()
                    .getTotalDuration() * 1000);

            OnClickListener applyListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean changed = false;
                    int[] duration = (int[]) v.getTag();
                    // Applies whichever edges changed. Both changing moves both, and the view
                    // seeks 1 ms into the new start. Example: start 2000 changed to 3000 with the
                    // end unchanged uses the start-only branch.
                    if (duration[0] != currentTextEntity.gVideoStartTime && duration[1] != currentTextEntity.gVideoEndTime) {
                        currentTextEntity.gVideoStartTime = duration[0];
                        currentTextEntity.startTime = currentTextEntity.gVideoStartTime / 1000f;
                        currentTextEntity.gVideoEndTime = duration[1];
                        currentTextEntity.endTime = currentTextEntity.gVideoEndTime / 1000f;
                        timelineView.seekToTime(currentTextEntity.gVideoStartTime + 1, true);
                        changed = true;
                    } else if (duration[0] != currentTextEntity.gVideoStartTime) {
                        currentTextEntity.gVideoStartTime = duration[0];
                        currentTextEntity.startTime = currentTextEntity.gVideoStartTime / 1000f;
                        timelineView.seekToTime(currentTextEntity.gVideoStartTime + 1, true);
                        changed = true;
                    } else if (duration[1] != currentTextEntity.gVideoEndTime) {
                        // A changed end is stored 1 ms later and previewed 1 ms before it, so the
                        // entered time stays inside the range.
                        currentTextEntity.gVideoEndTime = duration[1] + 1;
                        currentTextEntity.endTime = currentTextEntity.gVideoEndTime / 1000f;
                        timelineView.seekToTime(currentTextEntity.gVideoEndTime - 1, true);
                        changed = true;
                    }

                    if (changed) {
                        PuzzleCell cell = freePuzzleView.getTokenList().getSelectedCell();
                        if (cell != null) {
                            cell.setTimeRange(currentTextEntity.gVideoStartTime, currentTextEntity.gVideoEndTime);
                            refreshFreePuzzleView(false);
                        }

                        Message msg = new Message();
                        msg.what = 12;
                        handler.sendMessage(msg);
                    }
                }
            };

            String timeStamp = SystemUtility.getTimeMinSecMsFormt(currentTextEntity.gVideoStartTime,
                    "%02d:%02d:%01d");
            String[] startTimeStrs = timeStamp.split(":");

            timeStamp = SystemUtility.getTimeMinSecMsFormt(currentTextEntity.gVideoEndTime, "%02d:%02d:%01d");
            String[] endTimeStrs = timeStamp.split(":");

            beginMinEdit.setText(startTimeStrs[0]);
            beginSecEdit.setText(startTimeStrs[1]);
            beginMsEdit.setText(startTimeStrs[2]);

            endMinEdit.setText(endTimeStrs[0]);
            endSecEdit.setText(endTimeStrs[1]);
            endMsEdit.setText(endTimeStrs[2]);

            beginMinEdit.requestFocus();
            beginMinEdit.setSelection(beginMinEdit.getText().length());
            final String[] finalStartTimeStrs = startTimeStrs;
            final String[] finalEndTimeStrs = endTimeStrs;
            final OnClickListener finalApplyListener = applyListener;
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty field is filled with its zero default and focused, and nothing is
                    // applied until OK is pressed again.
                    if (TextUtils.isEmpty(beginMinEdit.getText())) {
                        ToastUtil
                                .show(R.string.input_cannot_empty);
                        beginMinEdit.requestFocus();
                        beginMinEdit.setText("00");
                        beginMinEdit.setSelection(beginMinEdit.getText()
                                .length());
                        return;
                    } else if (TextUtils.isEmpty(beginSecEdit.getText())) {
                        ToastUtil
                                .show(R.string.input_cannot_empty);
                        beginSecEdit.setText("00");
                        beginSecEdit.setSelection(beginSecEdit.getText()
                                .length());
                        beginSecEdit.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(beginMsEdit.getText())) {
                        ToastUtil
                                .show(R.string.input_cannot_empty);
                        beginMsEdit.setText("0");
                        beginMsEdit.setSelection(beginMsEdit.getText()
                                .length());
                        beginMsEdit.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(endMinEdit.getText())) {
                        ToastUtil
                                .show(R.string.input_cannot_empty);
                        endMinEdit.setText("00");
                        endMinEdit.setSelection(endMinEdit.getText()
                                .length());
                        endMinEdit.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(endSecEdit.getText())) {
                        ToastUtil
                                .show(R.string.input_cannot_empty);
                        endSecEdit.setText("00");
                        endSecEdit.setSelection(endSecEdit.getText()
                                .length());
                        endSecEdit.requestFocus();
                        return;
                    } else if (TextUtils.isEmpty(endMsEdit.getText())) {
                        ToastUtil
                                .show(R.string.input_cannot_empty);
                        endMsEdit.setText("0");
                        endMsEdit.setSelection(endMsEdit.getText()
                                .length());
                        endMsEdit.requestFocus();
                        return;
                    }

                    int newBeginTime = 0;
                    int newEndTime = 0;
                    try {
                        // If every field still shows its starting text, the popup just closes.
                        // When only one side changed, the other keeps its exact millisecond value
                        // and is not parsed back from rounded text.
                        if (beginMinEdit
                                .getText()
                                .toString()
                                .equals(finalStartTimeStrs[0])
                                && beginSecEdit
                                        .getText()
                                        .toString()
                                        .equals(
                                                finalStartTimeStrs[1])
                                && beginMsEdit
                                        .getText()
                                        .toString()
                                        .equals(
                                                finalStartTimeStrs[2])
                                && endMinEdit
                                        .getText()
                                        .toString()
                                        .equals(finalEndTimeStrs[0])
                                && endSecEdit
                                        .getText()
                                        .toString()
                                        .equals(finalEndTimeStrs[1])
                                && endMsEdit
                                        .getText()
                                        .toString()
                                        .equals(finalEndTimeStrs[2])) {
                            if (popupWindow != null
                                    && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            return;
                        } else if (beginMinEdit
                                .getText()
                                .toString()
                                .equals(finalStartTimeStrs[0])
                                && beginSecEdit
                                        .getText()
                                        .toString()
                                        .equals(
                                                finalStartTimeStrs[1])
                                && beginMsEdit
                                        .getText()
                                        .toString()
                                        .equals(
                                                finalStartTimeStrs[2])) {
                            newBeginTime = currentTextEntity.gVideoStartTime;
                            // Minutes, seconds and tenths add up to milliseconds. Example: "01",
                            // "23", "4" gives 60000 + 23000 + 400 = 83400. Non-numeric input
                            // throws and is reported as invalid.
                            newEndTime = Integer.valueOf(
                                    endMinEdit.getText().toString())
                                    .intValue()
                                    * 60
                                    * 1000
                                    + Integer
                                            .valueOf(
                                                    endSecEdit
                                                            .getText()
                                                            .toString())
                                            .intValue()
                                    * 1000
                                    + Integer
                                            .valueOf(
                                                    endMsEdit
                                                            .getText()
                                                            .toString())
                                            .intValue() * 100;
                        } else if (endMinEdit.getText().toString()
                                .equals(finalEndTimeStrs[0])
                                && endSecEdit.getText().toString()
                                        .equals(finalEndTimeStrs[1])
                                && endMsEdit.getText().toString()
                                        .equals(finalEndTimeStrs[2])) {
                            newBeginTime = Integer.valueOf(
                                    beginMinEdit.getText()
                                            .toString()).intValue()
                                    * 60
                                    * 1000
                                    + Integer
                                            .valueOf(
                                                    beginSecEdit
                                                            .getText()
                                                            .toString())
                                            .intValue()
                                    * 1000
                                    + Integer
                                            .valueOf(
                                                    beginMsEdit
                                                            .getText()
                                                            .toString())
                                            .intValue() * 100;
                            newEndTime = currentTextEntity.gVideoEndTime;
                        } else {
                            newBeginTime = Integer.valueOf(
                                    beginMinEdit.getText()
                                            .toString()).intValue()
                                    * 60
                                    * 1000
                                    + Integer
                                            .valueOf(
                                                    beginSecEdit
                                                            .getText()
                                                            .toString())
                                            .intValue()
                                    * 1000
                                    + Integer
                                            .valueOf(
                                                    beginMsEdit
                                                            .getText()
                                                            .toString())
                                            .intValue() * 100;
                            newEndTime = Integer.valueOf(
                                    endMinEdit.getText().toString())
                                    .intValue()
                                    * 60
                                    * 1000
                                    + Integer
                                            .valueOf(
                                                    endSecEdit
                                                            .getText()
                                                            .toString())
                                            .intValue()
                                    * 1000
                                    + Integer
                                            .valueOf(
                                                    endMsEdit
                                                            .getText()
                                                            .toString())
                                            .intValue() * 100;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil
                                .show(R.string.input_invalid);
                        return;
                    }

                    // The range is rejected if it starts below 0, ends past the project length, or
                    // does not end after it starts. Otherwise it reaches the apply listener
                    // through the view's tag.
                    if (newBeginTime < 0) {
                        ToastUtil
                                .show(R.string.duration_input_starttimeout_errinfo);
                        beginMinEdit.requestFocus();
                        beginMinEdit.setSelection(beginMinEdit.getText()
                                .length());
                        return;
                    } else if (newEndTime > durationLimit) {
                        ToastUtil
                                .show(R.string.duration_input_endtimeout_errinfo);
                        endMinEdit.requestFocus();
                        endMinEdit.setSelection(endMinEdit.getText()
                                .length());
                        return;
                    } else if (newBeginTime >= newEndTime) {
                        ToastUtil
                                .show(R.string.duration_input_startgtend_errinfo);
                        beginMinEdit.requestFocus();
                        beginMinEdit.setSelection(beginMinEdit.getText()
                                .length());
                        return;
                    } else {
                        if (popupWindow != null
                                && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        if (finalApplyListener != null) {
                            v.setTag(new int[] { newBeginTime, newEndTime });
                            finalApplyListener.onClick(v);
                        }
                        MobclickAgent
                                .onEvent(
                                        VideoEditorApplication.appContext,
                                        "CLICK_TRIM_DURATION_INPUT_OK");
                    }
                }
            });

        }
    }

    /**
     * Pauses whichever services are bound and skips those that are not.
     */
    private synchronized void pauseServices() {
        if (audioClipService != null) {
            audioClipService.pause();
        }
        if (voiceClipService != null) {
            voiceClipService.pause();
        }
    }

    /**
     * Stops and unbinds both services. Called on exit.
     */
    private synchronized void releaseServices() {
        unbindAudioService();
        unbindVoiceService();
    }

    private synchronized void bindAudioService() {
        if (audioClipService != null) {
            audioClipService.play();
        } else {
            // The local Intent hides the field of the same name. The field stays null until the
            // connection callback sets it.
            Intent audioClipService = new Intent(activityContext,
                    AudioClipService.class);
            bindService(audioClipService, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindVoiceService() {
        if (voiceClipService != null) {
            voiceClipService.play();
        } else {
            Intent voiceClipService = new Intent(activityContext,
                    VoiceClipService.class);

            bindService(voiceClipService, voiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    private synchronized void bindServices2() {
        bindAudioService();
        bindVoiceService();
    }

    /**
     * The service is stopped before it is unbound, and the field is cleared, so a later bind
     * starts fresh. Exceptions from unbinding are printed and otherwise ignored.
     */
    private synchronized void unbindAudioService() {
        try {
            if (audioClipService != null) {
                audioClipService.stop();
                unbindService(audioConnection);
                audioClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void unbindVoiceService() {
        try {
            if (voiceClipService != null) {
                voiceClipService.stop();
                unbindService(voiceConnection);
                voiceClipService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrubbing does nothing while playing or before the length is known. Seeking exactly to the
     * end is pulled back 1 ms. Example: a 12000 ms project seeks 11.999 s.
     */
    private void seekVideoTo(int curMsec) {
        if (videoPlayer.isTimeAdvancing() || durationMsec == 0) {
            return;
        }

        float curr_time = 0;
        if (curMsec == durationMsec) {
            curr_time = (float) (curMsec - 1) / 1000f;
        } else {
            curr_time = (float) curMsec / 1000f;
        }

        videoPlayer.seekTo(curr_time);

        ArrayList<ClipInfo> clipList = clipManager
                .getFxData().getClipList();
        if (clipList != null) {
            final ClipInfo currentClip = clipList
                    .get(clipManager.getClipIndexByTime(curr_time));
            // In a video clip, the decoder is also positioned at the source time (offset in the
            // clip plus trim start). Negative results are skipped.
            if (currentClip.type == MediaType.Video) {
                float seek_time = (curr_time - currentClip.gVideoClipStartTime)
                        + currentClip.trimStartTime;

                if (seek_time >= 0) {
                    videoPlayer.seekVideo((int) (seek_time * 1000));
                }
            }
        }
    }
}
