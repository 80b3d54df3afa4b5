/*
 * Lets the user draw a sticker over a captured video frame, saves the drawing as a PNG, and
 * returns its path and canvas size to the caller. onCreate decodes the capture to size the canvas,
 * then initPaintPad builds the pad, the toolbar and three popup panels for color, pen size and
 * eraser size. Progress for the color, pen-size and eraser-size bars is stored in the
 * "drawsticker_info" preferences: it is read at startup and written on save or on a confirmed
 * exit. A save passes from a worker thread to saveHandler, which swaps in a transparent
 * background, snapshots the pad, writes the file and finishes with RESULT_OK. A confirmed exit
 * finishes with result code 100 and no path.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.callback.PaintCallback;
import com.obsavel.videoeditor.painttool.BitmapSaver;
import com.obsavel.videoeditor.painttool.PaintConstants;
import com.obsavel.videoeditor.painttool.TimeUtils;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.paintviews.ColorPickerPanelView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.paintviews.EraserPreviewView;
import com.obsavel.videoeditor.paintviews.PaintPadView;
import com.obsavel.videoeditor.paintviews.PenPreviewView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;

public class DrawStickerActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /** 涂鸦画板View */
    private PaintPadView paintPadView = null;
    /** 涂鸦画板所在容器 */
    private LinearLayout paintContainer = null;
    /** 当前画笔类型 */
    private int painterType = 1;
    
    private String backgroundColorName = "transparent";// 背景颜色名称
    private int initialPainterType = 1;// 初始画笔类型
    
    /**
     * Always the pen seek-bar progress plus 6, e.g. the default progress 12 gives a size of 18.
     */
    private int penSize = 10;// 画笔大小
    /**
     * Unlike the pen size, this equals the seek-bar progress with no offset.
     */
    private int eraserSize = 40;// 橡皮大小
    private int penColor = PaintConstants.PEN_COLORS_INIT_COLOR;// 画笔颜色
    /**
     * Captured from the pad at the moment of saving, before the background is replaced.
     */
    private int backgroundColor = PaintConstants.PEN_COLORS_INIT_COLOR;// 保存前画板的背景颜色
    
    // 标题标识栏
    private TextView titleView;
    // 返回按钮所在容器
    private RelativeLayout backLayout;
    // 下一步按钮所在容器
    private RelativeLayout nextLayout;
    /** 底部功能按钮：取色、画笔粗细、橡皮、撤销、重做 */
    private RadioGroup toolRadioGroup;
    /** 选择色彩 */
    private RadioButton colorSelectButton;
    /** 粗细[画笔] */
    private RadioButton penSizeButton;
    /** 粗细[橡皮] */
    private RadioButton eraserSizeButton;
    /** 返回（上一步） */
    private RadioButton undoButton;
    /** 前进（下一步） */
    private RadioButton redoButton;
    
    /** 画布宽度 */
    private int paintWidth;
    /** 画布高度 */
    private int paintHeight;
    
    /** 底部画笔设置弹出面板容器 */
    private LinearLayout penSettingsLayout;
    /** 画笔粗细大小调整容器及预览所在容器 */
    private RelativeLayout penSizeLayout;
    /** 底部编辑画板弹出面板中的画笔粗细拖动条，调整画笔粗细 */
    private SeekBar penSizeSeekBar;
    /** 画笔粗细，设置时预览的画笔 View */
    private PenPreviewView penPreviewView;
    /** 画笔颜色选择器面板 */
    private RelativeLayout colorPickerLayout;
    /** 底部编辑画板弹出面板，颜色选择Panel */
    private ColorPickerPanelView oldColorPanel;
    /** 底部编辑画板弹出面板，颜色选择Panel */
    private ColorPickerPanelView newColorPanel;
    /** 底部编辑画板弹出面板，调整画笔颜色的拖动条 */
    private ColorPickerSeekBar colorPickerSeekBar;
    /** 底部橡皮设置弹出面板 */
    private LinearLayout eraserSettingsLayout;
    /** 橡皮粗细调整容器及预览所在容器 */
    private RelativeLayout eraserSizeLayout;
    /** 底部编辑画板弹出面板中的橡皮粗细拖动条，调整橡皮粗细 */
    private SeekBar eraserSizeSeekBar;
    /** 橡皮粗细，设置时预览的橡皮笔刷 View */
    private EraserPreviewView eraserPreviewView;
    
    // 截图尺寸
    private int bitmapWidth;
    /**
     * Size of the decoded video frame, or a screen-width square when decoding fails. initPaintSize
     * derives the canvas size from it.
     */
    private int bitmapHeight;
    
    // 获取屏幕的像素点宽度,用于设置画布的排版
    private int screenWidth;
    
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on the main thread even though sendSaveMessage posts from a worker
     * thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler saveHandler = new Handler() {
        // Kept between messages but rewritten on every save; only the formatted text and the path
        // built from it are used.
        private long saveTime;
        private String saveTimeText;
        private String savePath;

        @Override
        public void handleMessage(Message msg) {
            // 保存贴纸图片并返回结果
            backgroundColor = paintPadView.getBackGroundColor();
            saveTime = TimeUtils.getCurrentTime();
            // The formatted time goes into the file name, e.g. "sticker" + time text + ".png", so
            // saves at different times get different files.
            saveTimeText = TimeUtils.formatTime(saveTime, false);
            String imageSavingFolder = FileManager.getMaterialDir()+File.separator+"UserSticker"+File.separator;
            // Storage is checked again here because the state can change between the click and
            // this delayed message.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dirPublic = new File(imageSavingFolder);
                if (!dirPublic.exists()) {
                    // Creates the folder and any missing parents before the PNG is written into
                    // it.
                    dirPublic.mkdirs();
                }
                savePath = imageSavingFolder+"sticker"+saveTimeText+".png";
                // Only what == 1, sent by saveSticker, saves. Any other value just returns after
                // the folder is created.
                switch (msg.what) {
                    case 1:// 保存图片到本地SD卡
                        // 埋点统计：画板贴纸保存成功
                        com.umeng.analytics.MobclickAgent.onEvent(DrawStickerActivity.this, "DRAW_STICKER_SAVE_SUCCESS");
                        //set background transparent
                        paintPadView.setBackGroundColor(getResources().getColor(R.color.transparent));
                        
                        // 快照的时候，设置为透明的背景图
                        Bitmap bmp = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(
                                R.drawable.paintpad_bg_transparent)).getBitmap(), paintWidth, paintHeight, false);
                        paintPadView.setBackgroundBitmap(bmp, paintWidth, paintHeight);
                        // The snapshot has to come after the background swap; taken earlier, it
                        // would include the captured frame.
                        Bitmap snapShoot = paintPadView.getSnapShoot();
                        BitmapSaver.saveBitmap(savePath, snapShoot);
                        // The caller gets the canvas size (paintWidth/paintHeight), which can be
                        // smaller than the decoded frame; see initPaintSize.
                        Intent intent = new Intent();
                        intent.putExtra("draw_sticker_path", savePath);
                        intent.putExtra("draw_sticker_width", paintWidth);
                        intent.putExtra("draw_sticker_height", paintHeight);
                        setResult(RESULT_OK, intent);
                        DrawStickerActivity.this.finish();

                        break;
                    default:
                        break;
                }
            } else {
                // With storage unmounted, nothing is written and the activity stays open.
                ToastUtil.show(getResources().getString(R.string.error_sd));
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawsticker);
        //获取屏幕的像素点宽度,用于设置画布的排版
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Full screen width in pixels. It caps square canvases and serves as the fallback size
        // when no frame can be decoded.
        screenWidth = metrics.widthPixels;
        
        // decodeFile returns null when the file is missing or cannot be decoded, which selects the
        // screen-width fallback below.
        Bitmap bitmap = BitmapFactory.decodeFile(FileManager.getVideoCapturePath());
        File screenCapture = new File(FileManager.getVideoCapturePath());
        // This existence check only feeds analytics; the decode result alone decides the flow.
        if(!screenCapture.exists()){
            // 埋点统计：没有截取到视频关键帧
            com.umeng.analytics.MobclickAgent.onEvent(this, "DRAW_STICKER_CAPTURE_FAILED");
        }
        if(bitmap!=null){
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }else{
            // default
            bitmapWidth = screenWidth;
            bitmapHeight = screenWidth;
        }
        // 初始化画布
        initPaintPad();
        
        LogUtil.debug("DrawSticker", "FileManager.getVideoCapturePath()=="+FileManager.getVideoCapturePath());
        if(bitmap!=null){
        // Only a decoded frame becomes the background. Otherwise the pad keeps the color set in
        // initPaintPadView.
        paintPadView.setBackgroundBitmap(bitmap, paintWidth, paintHeight);
        }
        VideoEditorApplication.editorStateFlag = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    // 初始化画布
    private void initPaintPad() {
        // Order matters. initPaintSize sets the canvas size and container that initPaintPadView
        // uses to create and attach the pad. The callback, color-picker, pen and eraser steps all
        // dereference paintPadView, so they must come after it.
        initPaintSize();
        initTitleAndButtons();
        initPaintPadView();
        initPaintCallback();
        initColorPicker();
        initPenSettings();
        initEraserSettings();
    }
    
    /**
     * 初始化颜色选择器模块
     */
    public void initColorPicker() {
        colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker_drawsticker);
        oldColorPanel = (ColorPickerPanelView) findViewById(R.id.old_color_panel_drawsticker);
        newColorPanel = (ColorPickerPanelView) findViewById(R.id.new_color_panel_drawsticker);
        colorPickerSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
        // The listener is registered before the saved progress is restored below.
        colorPickerSeekBar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar p_View) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar p_View) {
            }

            /**
             * 拖动颜色条时，更新画笔颜色
             */
            @Override
            public void onProgressChanged(SeekBar p_View, int p_Progress, boolean p_IsFromUser) {
                // The progress value from this custom bar is handed to the pad unchanged as the
                // color int.
                penColor = p_Progress;
                paintPadView.setPenColor(p_Progress);// 设置画笔颜色
                // 当改变颜色时，显示颜色面板颜色改变的正是画笔颜色
                newColorPanel.setColor(p_Progress);
                
                LogUtil.info("pencolor", paintPadView.getPenColor() + "onColorChanged");
            }
        });
        SharedPreferences settings1 = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
        int penColorProgress = settings1.getInt("penColorProgress", 1386);
        // Restores the last saved color progress, defaulting to 1386 on first use.
        colorPickerSeekBar.setProgress(penColorProgress);

    }
    
    /**
     * 初始化画笔参数模块
     */
    public void initPenSettings() {
        penSettingsLayout = (LinearLayout) findViewById(R.id.ll_setpenlayout_drawsticker);// 画笔弹出层
        penSizeLayout = (RelativeLayout) findViewById(R.id.ll_pensizeshowLayout_drawsticker);// 动态显示画笔粗细
        penSizeSeekBar = (SeekBar) findViewById(R.id.sb_penSizeSeekBar_drawsticker);// 调节画笔粗细拖动条

        // 画笔大小为拖动条进度加 6
        SharedPreferences settings = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
        // Default progress 12 gives pen size 18 via the +6 offset. The same offset is applied in
        // the listener, so size and bar stay in step.
        int penSizeProgress = settings.getInt("penSizeProgress", 12);
        penSize = penSizeProgress + 6;
        penSizeSeekBar.setProgress(penSizeProgress);

        penSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
                // For example, progress 0 gives size 6, so the pen never drops below 6.
                penSize = arg1 + 6;// 设置画笔大小：进度加 6
                updatePenSizePreview();
            }
        });

        // Pushes the restored size to the pad; the bar alone does not reach the pad until the user
        // drags it.
        paintPadView.setPenSize(penSize);

        penPreviewView = new PenPreviewView(this);// 动态显示画笔粗细
        // The preview is drawn from the pad's current pen size, so it matches what will actually
        // be drawn.
        penPreviewView.updatePreview(paintPadView.getPenSize(), PaintConstants.PREVIEW_BACKGROUND_COLOR, painterType);
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);// 居中
        penPreviewView.setLayoutParams(previewParams);

        // 设置预览容器尺寸
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(530,
                196);
        frameLayoutParams.gravity = Gravity.CENTER;
        penSizeLayout.setLayoutParams(frameLayoutParams);
        penSizeLayout.addView(penPreviewView);
    }
    
    /**
     * 功能：弹出层动态显示画笔粗细
     */
    private void updatePenSizePreview() {
        // Refreshes the cached pen color from the pad each time the size changes.
        penColor = paintPadView.getPenColor();// 记录画笔颜色
        penPreviewView.updatePreview(penSize, PaintConstants.PREVIEW_BACKGROUND_COLOR, painterType);
        paintPadView.setPenSize(penSize);// 设置画笔大小
    }
    
    /**
     * 初始化橡皮笔刷模块
     */
    public void initEraserSettings() {
        eraserSettingsLayout = (LinearLayout) findViewById(R.id.ll_seteraserlayout_drawsticker);// 橡皮笔刷弹出层
        eraserSizeLayout = (RelativeLayout) findViewById(R.id.ll_erasersizeshowLayout_drawsticker);// 动态显示橡皮粗细
        eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraserSizeSeekBar_drawsticker);// 调节橡皮粗细拖动条

        // 默认值
        SharedPreferences settings1 = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
        // The stored progress doubles as the eraser size (default 40), with no offset.
        eraserSize = settings1.getInt("eraserSizeProgress", 40);
        // Set before the listener is attached, so it does not trigger updateEraserSizePreview.
        eraserSizeSeekBar.setProgress(eraserSize);

        eraserSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
                eraserSize = arg1;// 设置橡皮大小
                updateEraserSizePreview();
            }
        });

        // Pushes the restored eraser size to the pad before any drag happens.
        paintPadView.setEraserSize(eraserSize);

        eraserPreviewView = new EraserPreviewView(this);// 动态显示橡皮粗细
        eraserPreviewView.updatePreview(eraserSize, PaintConstants.ERASER_PREVIEW_BACKGROUND_COLOR, painterType);
        RelativeLayout.LayoutParams previewParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        previewParams1.addRule(RelativeLayout.CENTER_IN_PARENT);// 居中
        eraserPreviewView.setLayoutParams(previewParams1);

        // 设置预览容器尺寸
        LinearLayout.LayoutParams frameLayoutParams1 = new LinearLayout.LayoutParams(530,
                196);
        frameLayoutParams1.gravity = Gravity.CENTER;
        eraserSizeLayout.setLayoutParams(frameLayoutParams1);
        eraserSizeLayout.addView(eraserPreviewView);
    }
    
    /**
     * 功能：弹出动态显示橡皮大小
     */
    private void updateEraserSizePreview() {
        eraserPreviewView.updatePreview(eraserSize, PaintConstants.ERASER_PREVIEW_BACKGROUND_COLOR, painterType);
        // Keeps the pad's eraser size equal to the previewed size on every drag step.
        paintPadView.setEraserSize(eraserSize);
    }
    
    /**
     * 画板模块 设置绘画回调函数
     */
    private void initPaintCallback() {
        // 画板模块 设置绘画回调函数
        paintPadView.setCallBack(new PaintCallback() {

            @Override
            public void onStrokeDrawn() {
                // A new stroke enables undo and turns redo off. The buttons are set directly here
                // rather than through canUndo/canRedo.
                DrawStickerActivity.this.enableUndoButton();
                DrawStickerActivity.this.disableRedoButton();
            }

            @Override
            public void onTouchDown() {
                // Touching the canvas closes any open popup and clears the toolbar selection.
                DrawStickerActivity.this.hidePopupPanels();
            }
        });
    }
    
    /**
     * 初始化画板模块
     */
    private void initPaintPadView() {
        // 初始化画布View
        paintPadView = new PaintPadView(this, paintWidth, paintHeight);
        paintContainer.addView(paintPadView);
        // This color shows only when no frame was decoded, because onCreate sets the frame bitmap
        // over it afterwards.
        paintPadView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
    }
    
    /**
     * 画布参数设置模块
     */
    private void initPaintSize() {
        // 设置画布尺寸
        paintWidth = bitmapWidth;
        paintHeight = bitmapHeight;
        // Only square frames wider than the screen are shrunk. For example, 1080x1080 on a 720 px
        // screen becomes 720x720, while 1920x1080 keeps its full size.
        if(paintWidth==paintHeight && paintWidth>screenWidth){
            // 设置画板大小为手机屏幕宽度
            paintWidth = screenWidth;
            paintHeight = screenWidth;
        }
        paintContainer = (LinearLayout) findViewById(R.id.paintViewLayout_drawsticker);
        // The container is sized exactly to the canvas, so the pad created afterwards fills it.
        android.view.ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(paintWidth, paintHeight);

        paintContainer.setLayoutParams(params);
    }
    
    /**
     * 功能：如果当前是橡皮，则切换回画笔
     */
    private void switchFromEraserToPainter() {
        // Type 2 is the eraser, as set by toggleEraserSettings; any other painter is left as is.
        if (paintPadView.getCurrentPainter() == 2) {// 当前是橡皮时，切换为画笔
            paintPadView.setCurrentPainterType(painterType);
        }
    }
    
    /**
     * 用户点击事件注册
     */
    private void initTitleAndButtons() {
        // 标题栏初始化
        findTitleAndButtonViews();
        // 取色、粗细、橡皮、撤销、重做及标题栏按钮的点击事件
        initButtonListeners();

    }
    
    // 初始化标题栏及底部按钮
    private void findTitleAndButtonViews() {
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        findViewById(R.id.iv_back_cross).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_next_tick).setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getText(R.string.editor_draw));

        toolRadioGroup = (RadioGroup) findViewById(R.id.rg_btnlist_drawsticker);// 底部工具栏
        colorSelectButton = (RadioButton) findViewById(R.id.rb_color_select_drawsticker);// 取色按钮
        penSizeButton = (RadioButton) findViewById(R.id.rb_pen_size_drawsticker);// 画笔大小
        eraserSizeButton = (RadioButton) findViewById(R.id.rb_eraser_size_drawsticker);// 橡皮大小
        undoButton = (RadioButton) findViewById(R.id.rb_undo_drawsticker);// 撤销
        redoButton = (RadioButton) findViewById(R.id.rb_redo_drawsticker);// 重做
    }
    
    // 取色、粗细、橡皮、撤销、重做及标题栏按钮的点击事件
    private void initButtonListeners() {
        // 默认不可用
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        colorSelectButton.setOnClickListener(this);// 取色按钮
        penSizeButton.setOnClickListener(this);// 画笔大小
        eraserSizeButton.setOnClickListener(this);// 橡皮大小
        undoButton.setOnClickListener(this);// 撤销
        redoButton.setOnClickListener(this);// 重做

        // 后退
        backLayout.setOnClickListener(this);

        // 下一步
        nextLayout.setOnClickListener(this);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View p_View) {
        switch (p_View.getId()) {
        case R.id.rb_color_select_drawsticker:
            // 埋点统计：点击取色模块
            com.umeng.analytics.MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_COLORLAYOUT");
            toggleColorPicker();
            break;
        case R.id.rb_pen_size_drawsticker:
            // 埋点统计：点击画笔大小模块
            com.umeng.analytics.MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_PEN");
            togglePenSettings();
            break;
        case R.id.rb_eraser_size_drawsticker:
            // 埋点统计：点击橡皮大小模块
            com.umeng.analytics.MobclickAgent.onEvent(this, "CLICK_DRAW_STICKER_ERASER");
            toggleEraserSettings();
            break;
        case R.id.rb_undo_drawsticker:
            undo();
            break;
        case R.id.rb_redo_drawsticker:
            redo();
            break;
        case R.id.rl_back:// 后退
            showExitDialog();
            break;
        case R.id.rl_next:
            saveSticker();
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed and asks for confirmation instead of finishing right away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * 功能：用户点击颜色选择器按钮（处理弹出的颜色选择面板，切换【显示|消失】）
     */
    private void toggleColorPicker() {
        // isShown is true only when the panel and all its ancestors are visible.
        if (colorPickerLayout.isShown()) {
            hidePopupPanels();
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
            // Opening the color picker leaves the eraser, so the chosen color applies to the pen.
            switchFromEraserToPainter();
            colorPickerLayout.setVisibility(View.VISIBLE);
            // Records the pen color in effect when the picker opens, for comparison with the new
            // panel.
            oldColorPanel.setColor(paintPadView.getPenColor());

            // 如果其它也打开了，则关闭
            penSettingsLayout.setVisibility(View.INVISIBLE);
            eraserSettingsLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 功能：向前，重做，前进一步
     */
    private void redo() {
        // Panels close first, then both buttons are recomputed from the pad's history.
        hidePopupPanels();
        paintPadView.redo();
        updateUndoRedoButtons();
    }
    
    /**
     * 功能：向后，撤销，上一步
     */
    private void undo() {
        // 撤销操作，取消之前的底部弹出层
        hidePopupPanels();
        paintPadView.undo();
        updateUndoRedoButtons();
    }
    
    /**
     * 功能：检测是否可以撤销或者重做，分别启用按钮，否则分别禁用
     */
    private void updateUndoRedoButtons() {
        // Each button mirrors the pad's state, so undoing the last stroke disables undo and leaves
        // redo enabled.
        if (paintPadView.canUndo()) {// 撤销
            enableUndoButton();
        } else {
            disableUndoButton();
        }

        if (paintPadView.canRedo()) {// 重做
            enableRedoButton();
        } else {
            disableRedoButton();
        }
    }
    
    /**
     * 功能：启用重做按钮
     */
    private void enableRedoButton() {
        redoButton.setEnabled(true);
    }
    
    // 禁止单选按钮：撤销(上一步)
    private void disableUndoButton() {
        undoButton.setEnabled(false);
    }
    
    /**
     * 功能：选择画笔大小
     */
    private void togglePenSettings() {
        // Switches to the pen even when this click closes the panel.
        paintPadView.setCurrentPainterType(painterType);// 切换为画笔

        if (penSettingsLayout.isShown()) {
            hidePopupPanels();
        } else {
            // 每次打开时，设置缺省值
            penPreviewView.updatePreview(paintPadView.getPenSize(), PaintConstants.PREVIEW_BACKGROUND_COLOR, painterType);

            // 如果其它也打开了，则关闭
            colorPickerLayout.setVisibility(View.INVISIBLE);
            penSettingsLayout.setVisibility(View.VISIBLE);
            eraserSettingsLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 功能：关闭绘制底部弹出面板
     */
    private void hidePopupPanels() {
        // Clearing the check leaves no toolbar button selected, so the next tap on the same button
        // registers again.
        toolRadioGroup.clearCheck();
        penSettingsLayout.setVisibility(View.INVISIBLE);
        eraserSettingsLayout.setVisibility(View.INVISIBLE);
        colorPickerLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * 功能：选择橡皮缺省大小
     */
    private void toggleEraserSettings() {
        if (eraserSettingsLayout.isShown()) {
            hidePopupPanels();
        } else {
            // 如果其它也打开了，则关闭
            colorPickerLayout.setVisibility(View.INVISIBLE);
            penSettingsLayout.setVisibility(View.INVISIBLE);
            eraserSettingsLayout.setVisibility(View.VISIBLE);
        }
        // Selects the eraser whether this click opens or closes the panel.
        paintPadView.setCurrentPainterType(2);
    }
    
    /**
     * 功能：下一步，贴纸保存到本地SD卡
     */
    private void saveSticker() {
        // 保存前先将面板折叠
        hidePopupPanels();
        // Storage is checked here and again in saveHandler, because the save itself runs later.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.show(getResources().getString(R.string.error_sd), -1, 1);
        } else {
            // Saving needs some pad history. After every stroke is undone, canRedo is still true,
            // so an empty canvas can still be saved.
            if (paintPadView.canUndo() || paintPadView.canRedo()) {// 有可撤销或可重做的操作才保存，否则提示没有操作
                SharedPreferences settings = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("penColorProgress", colorPickerSeekBar.getProgress());
                editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
                editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
                // commit writes synchronously, so the settings are stored before the activity
                // finishes in the handler.
                editor.commit();

                ToastUtil.show(getResources().getString(R.string.paintdraft_saving), -1, 0);
                // what = 1 is the only value saveHandler acts on.
                sendSaveMessage(1);
            } else {
                ToastUtil.show(getResources().getString(R.string.paintpad_no_operation), -1, 0);
            }
        }
    }
    
    // 在新线程中向保存 Handler 延迟发送消息
    private void sendSaveMessage(final int what) {
        // The worker thread only queues the message, with a 50 ms delay; the save runs later on
        // the main thread, after the current click handling returns.
        new Thread(new Runnable() {

            public void run() {
                Message msg = Message.obtain();
                msg.what = what;
                saveHandler.sendMessageDelayed(msg, 50);

            }
        }).start();
    }
    
    // 启用撤销(上一步)
    private void enableUndoButton() {
        undoButton.setEnabled(true);
    }
    
    // 禁用重做(向前)
    private void disableRedoButton() {
        redoButton.setEnabled(false);
    }
    
    /**
     * 功能：后退
     */
    private void showExitDialog() {
        // Confirming stores the same three progress values as a save, then finishes with result
        // code 100 instead of RESULT_OK, so no sticker path is returned.
        DialogUtils.showTipDialog(this, getString(R.string.editor_exit_title), getString(R.string.confirm_exit_editor), true, new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("drawsticker_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("penColorProgress", colorPickerSeekBar.getProgress());
                editor.putInt("penSizeProgress", penSizeSeekBar.getProgress());
                editor.putInt("eraserSizeProgress", eraserSizeSeekBar.getProgress());
                editor.commit();
                setResult(100);
                DrawStickerActivity.this.finish();
            }
        });
    }

}
