/*
 * Runs a square drawing pad whose finished pictures become image clips for the video editor and
 * whose work can be kept as reusable drafts. Setup sizes the pad to the screen width on both
 * sides. It wires the bottom-bar buttons to popup panels, only one of which is open at a time, and
 * restores pen colour, pen size and eraser size from the paintpad_info preferences. Export, draft
 * save and save-on-exit each post a message to saveHandler. The handler snapshots the pad to PNG
 * files, records a draft and resets the pad, then adds the PNG as a clip and opens the editor,
 * refreshes the clip strip, or finishes. Background pictures from the camera or a picker both pass
 * through a square crop request, drafts return from a separate draft screen, and onActivityResult
 * dispatches all of these by request code.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MediaClipAdapter;
import com.obsavel.videoeditor.callback.PaintCallback;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.paintviews.ColorPickerPanelView;
import com.obsavel.videoeditor.paintviews.ColorPickerSeekBar;
import com.obsavel.videoeditor.paintviews.EraserPreviewView;
import com.obsavel.videoeditor.paintviews.PaintPadView;
import com.obsavel.videoeditor.paintviews.PenPreviewView;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.painttool.BitmapSaver;
import com.obsavel.videoeditor.painttool.PaintConstants;
import com.obsavel.videoeditor.painttool.PaintFileUtil;
import com.obsavel.videoeditor.painttool.StringValidator;
import com.obsavel.videoeditor.painttool.TimeUtils;
import com.obsavel.videoeditor.painttool.UriUtil;
import com.obsavel.videoeditor.tool.HorizontalListView;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.PaintDraftEntity;
import org.dradelor.videoeditor.database.PaintDraftHandler;

/**
 * Serves as the click listener for every bottom-bar control registered in bindBottomClicks;
 * onClick routes those clicks by view id.
 */
public class PaintPadActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private PaintPadView paintView = null;
	private LinearLayout paintViewLayout = null;
	/**
	 * Pen painter type that is restored whenever the eraser (type 2) is left; it is also passed to
	 * both size previews.
	 */
	private int painterType = 1;
	private int screenWidth;
	/**
	 * Path of the current background picture, or the sentinel "transparent" when the background is
	 * a plain colour; the save code compares against that exact string.
	 */
	private String bgImagePath = "transparent";
	/**
	 * Written by createCameraUri as tempDir plus "temp.png", so every camera shot reuses the same
	 * file.
	 */
	private String tempImagePath;
	/**
	 * Draft construct directory; crop output files are created here, so a cropped background
	 * already sits inside it when a draft is saved.
	 */
	private String draftDirPath;
	/**
	 * "Temp/" subfolder of the draft directory, which holds camera shots before they are cropped.
	 */
	private String tempDir;
	/**
	 * Set to 1 after a crop sets the background and to 2 after a draft with a background picture
	 * is loaded; only 2 makes a save copy the picture into the draft directory under a new name.
	 */
	private int bgSource = 1;
	private File tempImageFile;
	private File bgImageFile;
	/**
	 * Destination of the last camera shot; case 5 of onActivityResult crops from it.
	 */
	private Uri cameraUri;
	/**
	 * Last URI handed out as EXTRA_OUTPUT, first for the camera file and then for the crop file;
	 * case 4 of onActivityResult decodes the crop result from it.
	 */
	private Uri outputUri;
	/**
	 * Initial values match the defaults read from preferences in initPenSize and initEraserSize.
	 */
	private int penSize = 12;
	private int eraserSize = 40;
	/**
	 * Set in onCreate from the "type" extra; it decides whether a successful export starts
	 * EditorActivity or returns result code 5 to the caller.
	 */
	private boolean fromMainActivity;
	private int penColor = PaintConstants.PEN_COLORS_INIT_COLOR;
	/**
	 * Updated live by the background colour dialog and overwritten from the pad at the start of
	 * each save, so a draft stores the pad's actual colour.
	 */
	private int bgColor = PaintConstants.PEN_COLORS_INIT_COLOR;

	//底部menu控件
	private RelativeLayout backLayout;
	private RelativeLayout nextLayout;
	private RadioButton worksButton;
	private RadioButton newDraftButton;
	private RadioGroup worksDraftGroup;
	private RadioGroup btnListGroup;
	private RadioButton colorSelectButton;
	private RadioButton penSizeButton;
	private RadioButton eraserSizeButton;
	private RadioButton undoButton;
	private RadioButton redoButton;
	private RadioButton bgSelectButton;

	//编辑界面控件
	private LinearLayout newDraftLayout;
	private RelativeLayout newPaintLayout;
	private RelativeLayout draftPaintLayout;

	//画笔尺寸控件
	private LinearLayout penSettingLayout;
	private RelativeLayout penSizeShowLayout;
	private SeekBar penSizeSeekBar;
	private PenPreviewView penSizePreview;

	//橡皮擦尺寸控件
	private LinearLayout eraserSettingLayout;
	private RelativeLayout eraserSizeShowLayout;
	private SeekBar eraserSizeSeekBar;
	private EraserPreviewView eraserSizePreview;

	//背景选择界面
	private LinearLayout bgMenuLayout;
	private RelativeLayout bgColorLayout;
	private RelativeLayout takePhotoLayout;
	private RelativeLayout selectPictureLayout;

	//颜色选择界面
	private RelativeLayout colorPickerLayout;
	private ColorPickerPanelView oldColorPanel;
	private ColorPickerPanelView newColorPanel;
	private ColorPickerSeekBar colorPickerSeekBar;

	//相册界面控件
	private HorizontalListView clipListView;
	private MediaClipAdapter clipAdapter;
	/**
	 * Clip list built in initClipList; exports add their PNG to it, and the whole object goes to
	 * EditorActivity as a serializable extra.
	 */
	private MediaDatabase mediaDatabase = null;

	/**
	 * Read from the "clips_number" extra (0 when absent) and passed to addClip with each exported
	 * PNG.
	 */
	private int clipsNumber = 0;
	/**
	 * True after a draft is loaded and false again at the start of every save; it lets a loaded
	 * but unedited draft still count as something to save in export and in the new-pad dialog.
	 */
	private boolean hasDraft = false;
	/**
	 * Created in a field initialiser, so the no-argument Handler binds to the looper of the thread
	 * that constructs the activity, the main thread, and handleMessage can touch views directly.
	 * msg.what picks the flow: 1 exports to the editor and finishes, 2 saves a draft and keeps
	 * working, 3 saves a draft and finishes.
	 */
	@SuppressLint("HandlerLeak")
	public Handler saveHandler = new Handler() {
		// Per-save scratch values, recomputed at the top of every handleMessage call.
		long timestamp;
		// Fetched once when the handler is built; cases 2 and 3 fetch it again before use.
		private PaintDraftHandler draftHandler = VideoEditorApplication.getInstance().getPaintDraftHandler();
		String timeText;
		String saveDir;
		String pngPath;
		String thumbPath;
		String fgPath;

		@Override
		public void handleMessage(Message msg) {
			// Cleared first, because every flow below resets the pad to a blank, unmodified state.
			hasDraft = false;
			bgColor = paintView.getBackGroundColor();
			// One time text names every file of this save, so the PNG, thumbnail, foreground and
			// background copies share the same suffix.
			timestamp = TimeUtils.getCurrentTime();
			timeText = TimeUtils.formatTime(timestamp, false);
			saveDir = getSaveDirPath();
			// The exported PNG goes to the public save folder; the thumbnail and foreground files
			// go to the draft directory.
			pngPath = saveDir + timeText + ".png";
			thumbPath = PaintDraftHandler.getPaintDraftConstructDirPath() +
					"thumbnail"
					+ timeText
					+ ".png";
			fgPath =  PaintDraftHandler.getPaintDraftConstructDirPath() +
					"fg"
					+ timeText
					+ ".png";

			switch (msg.what) {
				case 1:
					//导出后退出
					Bitmap pngShot = paintView.getSnapShoot();
					BitmapSaver.saveBitmap(
							pngPath,
							pngShot);
					// The thumbnail is a byte copy of the composite rather than a second snapshot.
					PaintFileUtil.copyFile(
							pngPath,
							thumbPath);
					// A transparent colour and the transparent drawable scaled to the pad size
					// replace the background, so the next snapshot holds the foreground without
					// the chosen background.
					paintView.setBackGroundColor(getResources().getColor(
							R.color.transparent));
					Bitmap newbgBitmap3 = Bitmap.createScaledBitmap(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.paintpad_bg_transparent))
									.getBitmap(),
							screenWidth,
							screenWidth,
							false);
					paintView.setBackgroundBitmap(newbgBitmap3);

					Bitmap fgShot3 = paintView.getSnapShoot();
					BitmapSaver.saveBitmap(
							fgPath,
							fgShot3);

					// Only a picture loaded from a draft (bgSource 2) is copied into the draft
					// directory under a name with this save's time; bgImagePath then points at the
					// copy so the new draft refers to its own file.
					if (!bgImagePath.equals("transparent")
							&& bgSource == 2) {
						String bgPath =  PaintDraftHandler.getPaintDraftConstructDirPath() +
								"bg"
								+ timeText
								+ ".png";
						PaintFileUtil.copyFile(
								bgImagePath,
								bgPath);
						bgImagePath = bgPath;
					}
					// The draft record stores the background colour read at the start of this
					// save, the background path or sentinel, and the two PNG paths.
					draftHandler
							.savePaintDraftData(
									timeText,
									bgColor,
									bgImagePath,
									fgPath,
									thumbPath);
					new MediaScanner(
							PaintPadActivity.this,
							new File(
									pngPath));
					//重置画板状态
					bgImagePath = "transparent";
					// Reset to a blank pad: history cleared, undo and redo buttons resynced from
					// the view, default view colour and the transparent drawable as background.
					paintView.clearAll(true);
					paintView.refresh();
					refreshUndoRedo();
					paintView.setBackGroundColor(getResources().getColor(
							R.color.paintpad_view_bg));
					Bitmap newbgBitmap4 = Bitmap.createScaledBitmap(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.paintpad_bg_transparent))
									.getBitmap(),
							screenWidth,
							screenWidth,
							false);
					paintView.setBackgroundBitmap(newbgBitmap4);

					//导入MediaDatabase
					int mediaDBflag2 = mediaDatabase
							.addClip(
									pngPath,
									clipsNumber,
									2);
					// addClip result codes: 1 means too big, 2 and 3 mean an unrecognised format,
					// 4 means the clip limit is reached, and any other value is success. On
					// failure only a toast is shown and the activity stays open with the reset
					// pad.
					switch (mediaDBflag2) {
						case 1:
							ToastUtil.show(
									PaintPadActivity.this.getResources().getString(
											R.string.too_big_video),
									-1,
									1);
							break;
						case 2:
							ToastUtil.show(
									PaintPadActivity.this.getResources().getString(
											R.string.unregnizeformat),
									-1,
									1);
							break;
						case 3:
							ToastUtil.show(
									PaintPadActivity.this.getResources().getString(
											R.string.unregnizeformat),
									-1,
									1);
							break;
						case 4:
							ToastUtil.show(
									R.string.exceed_cliplimit,
									-1,
									1);
							break;
						default:
							Intent intent1 = new Intent(
									PaintPadActivity.this,
									EditorActivity.class);
							Bundle b1 = new Bundle();
							b1.putSerializable(
									"serializableImgData",
									mediaDatabase);
							intent1.putExtras(b1);
							// Raises the static dataChanged flag on EditorChooseActivityNew before
							// the editor receives the clip list.
							EditorChooseActivityNew.dataChanged = true;
							// When opened from the main screen the editor is started here;
							// otherwise the data goes back to the caller with result code 5.
							if (!fromMainActivity) {
								setResult(
										5,
										intent1);
							} else {
								startActivity(intent1);
							}
							MobclickAgent.onEvent(PaintPadActivity.this, "SUCCESS_SAVE_DRAW_INTO_EDITOR");
							finish();
							break;
					}
					break;
				// Same file and draft steps as case 1, but on success the activity stays open and
				// only the works strip is refreshed.
				case 2:
					// 保存当前草稿到草稿箱
					Bitmap pngShot2 = paintView.getSnapShoot();
					BitmapSaver.saveBitmap(
							pngPath,
							pngShot2);
					PaintFileUtil.copyFile(
							pngPath,
							thumbPath);
					paintView.setBackGroundColor(getResources().getColor(
							R.color.transparent));
					Bitmap newbgBitmap = Bitmap.createScaledBitmap(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.paintpad_bg_transparent))
									.getBitmap(),
							screenWidth,
							screenWidth,
							false);
					paintView.setBackgroundBitmap(newbgBitmap);

					Bitmap fgShot2 = paintView.getSnapShoot();
					BitmapSaver.saveBitmap(
							fgPath,
							fgShot2);

					draftHandler = VideoEditorApplication.getInstance().getPaintDraftHandler();
					if (!bgImagePath.equals("transparent")
							&& bgSource == 2) {
						String bgPath =  PaintDraftHandler.getPaintDraftConstructDirPath() +
								"bg"
								+ timeText+ ".png";
						PaintFileUtil.copyFile(
								bgImagePath,
								bgPath);
						bgImagePath = bgPath;
					}
					draftHandler
							.savePaintDraftData(
									timeText,
									bgColor,
									bgImagePath,
									fgPath,
									thumbPath);
					new MediaScanner(
							PaintPadActivity.this,
							new File(
									pngPath));
					//重置画板状态
					bgImagePath = "transparent";
					paintView.clearAll(true);
					paintView.refresh();
					refreshUndoRedo();
					paintView.setBackGroundColor(getResources().getColor(
							R.color.paintpad_view_bg));
					Bitmap newbgBitmap2 = Bitmap.createScaledBitmap(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.paintpad_bg_transparent))
									.getBitmap(),
							screenWidth,
							screenWidth,
							false);
					paintView.setBackgroundBitmap(newbgBitmap2);

					//导入mediaDatabase
					int mediaDBflag1 = mediaDatabase
							.addClip(
									pngPath,
									clipsNumber,
									2);
					switch (mediaDBflag1) {
						case 1:
							ToastUtil.show(
									PaintPadActivity.this.getResources().getString(
											R.string.too_big_video),
									-1,
									1);
							break;
						case 2:
							ToastUtil.show(
									PaintPadActivity.this.getResources().getString(
											R.string.unregnizeformat),
									-1,
									1);
							break;
						case 3:
							ToastUtil.show(
									PaintPadActivity.this.getResources().getString(
											R.string.unregnizeformat),
									-1,
									1);
							break;
						case 4:
							ToastUtil.show(
									R.string.exceed_cliplimit,
									-1,
									1);
							break;
						default:
							// Same clip-strip sync as onDeleteFinished: an empty list disables the
							// works button and hides the strip, otherwise the works tab is checked
							// and the strip shown.
							if (mediaDatabase.getClipArray().size() == 0) {
								worksButton.setEnabled(false);
								if (clipListView.getVisibility() == View.VISIBLE) {
									clipListView.setVisibility(View.INVISIBLE);
								}
							} else {
								worksButton.setEnabled(true);
								worksButton.setChecked(true);
								if (clipListView.getVisibility() == View.INVISIBLE) {
									clipListView.setVisibility(View.VISIBLE);
								}
							}
							clipAdapter.setClips(mediaDatabase.getClipArray());
							break;
					}
					break;
				// Save on exit: the composite goes only to thumbPath, and nothing is exported to
				// the save folder, passed to MediaScanner or added as a clip. The activity
				// finishes right after the draft is recorded and the pad reset.
				case 3:
					//保存当前草稿后退出
					Bitmap pngShot3 = paintView.getSnapShoot();
					BitmapSaver.saveBitmap(
							thumbPath,
							pngShot3);
					paintView.setBackGroundColor(getResources().getColor(
							R.color.transparent));
					Bitmap newbgBitmap5 = Bitmap.createScaledBitmap(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.paintpad_bg_transparent))
									.getBitmap(),
							screenWidth,
							screenWidth,
							false);
					paintView.setBackgroundBitmap(newbgBitmap5);

					Bitmap fgShot5 = paintView.getSnapShoot();
					BitmapSaver.saveBitmap(
							fgPath,
							fgShot5);

					draftHandler = VideoEditorApplication.getInstance().getPaintDraftHandler();
					if (!bgImagePath.equals("transparent")
							&& bgSource == 2) {
						String bgPath =  PaintDraftHandler.getPaintDraftConstructDirPath() +
								"bg"
								+ timeText
								+ ".png";
						PaintFileUtil.copyFile(
								bgImagePath,
								bgPath);
						bgImagePath = bgPath;
					}
					draftHandler
							.savePaintDraftData(
									timeText,
									bgColor,
									bgImagePath,
									fgPath,
									thumbPath);
					//重置画板状态
					bgImagePath = "transparent";
					paintView.clearAll(true);
					paintView.refresh();
					refreshUndoRedo();
					paintView.setBackGroundColor(getResources().getColor(
							R.color.paintpad_view_bg));
					Bitmap newbgBitmap6 = Bitmap.createScaledBitmap(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.paintpad_bg_transparent))
									.getBitmap(),
							screenWidth,
							screenWidth,
							false);
					paintView.setBackgroundBitmap(newbgBitmap6);
					finish();
					break;
			}
		}
	};

	/**
	 * screenWidth and the draft paths must be set before initViews, which sizes the pad and the
	 * background menu from screenWidth. The launching intent must carry a "type" extra, since
	 * equals is called on it directly; only "isFromMainActivity" sets fromMainActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paintpad);
		//获取画板宽度，（高度同宽度）
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		draftDirPath = PaintDraftHandler.getPaintDraftConstructDirPath();
		// Camera shots are kept in a "Temp/" folder inside the draft construct directory.
		tempDir =PaintDraftHandler.getPaintDraftConstructDirPath() +
				"Temp/";
		initViews();
		if (getIntent().getStringExtra("type").equals("isFromMainActivity")) {
			fromMainActivity = true;
		} else {
			fromMainActivity = false;
		}
		clipsNumber = getIntent().getIntExtra(
				"clips_number",
				0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The order follows dependencies. The layout exists before the pad is added to it, the undo
	 * and redo buttons exist before the pad callback toggles them, and the pad exists before the
	 * colour, pen and eraser setups configure it.
	 */
	private void initViews() {
		initPaintLayout();
		initBottomBar();
		initPaintView();
		initPaintCallback();
		initColorPicker();
		initPenSize();
		initEraserSize();
		initBgMenu();
		initDraftButtons();
		initClipList();
	}

	/**
	 * Every value the custom seek bar reports is used directly as a colour int for the pad's pen
	 * and for the new-colour panel. The stored progress, 1386 when none was saved, is applied
	 * after the listener is attached.
	 */
	public void initColorPicker() {
		colorPickerLayout = (RelativeLayout) findViewById(R.id.rl_color_picker);
		oldColorPanel = (ColorPickerPanelView) findViewById(R.id.old_color_panel);
		newColorPanel = (ColorPickerPanelView) findViewById(R.id.new_color_panel);
		colorPickerSeekBar = (ColorPickerSeekBar) findViewById(R.id.cpsb_color_picker_seekbar);
		colorPickerSeekBar
				.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {

					@Override
					public void onProgressChanged(
							SeekBar colorSeekBar,
							int progress,
							boolean fromUser) {
						penColor = progress;
						paintView.setPenColor(progress);
						newColorPanel.setColor(progress);
						LogUtil.debug("pencolor", paintView.getPenColor()
								+ "onColorChanged");
					}

					@Override
					public void onStopTrackingTouch(SeekBar colorSeekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar colorSeekBar) {
					}
				});
		SharedPreferences sPreferences = getSharedPreferences(
				"paintpad_info",
				Context.MODE_PRIVATE);
		int penColorProgress = sPreferences.getInt(
				"penColorProgress",
				1386);
		colorPickerSeekBar.setProgress(penColorProgress);
	}

	/**
	 * mediaDatabase starts empty here, built from the DCIM directory for storage 3 and the
	 * application's temp dir. The strip allows deletion, and after each delete the works button
	 * and strip visibility follow whether any clips remain.
	 */
	public void initClipList() {
		String dcimPath = FileManager.getDcimDirForStorage(3);
		String appName = VideoEditorApplication.getTempDir();
		mediaDatabase = new MediaDatabase(
				dcimPath,
				appName);

		clipListView = (HorizontalListView) findViewById(R.id.horizontalListView_paintpad);
		clipAdapter = new MediaClipAdapter(
				PaintPadActivity.this,
				0,
				clipListView);
		clipListView.setAdapter(clipAdapter);
		clipListView.setMediaDB(mediaDatabase);
		clipListView.setDelete(true);
		clipListView
				.setDeleteListener(new com.obsavel.videoeditor.tool.HorizontalListView.DeleteListener() {

					@Override
					public void onDeleting(
							int position,
							String SavePath) {
					}


					/** 删除Item事件 */
					@Override
					public void onDeleteFinished() {
						LogUtil.debug("cxs", "tx_allClip_time = "
								+ mediaDatabase.getTotalDuration());
						LogUtil.debug("cxs", "mMediaDB.getClipArray() = "
								+ mediaDatabase.getClipArray().size());
						if (mediaDatabase.getClipArray().size() == 0) {
							worksButton.setEnabled(false);
							if (clipListView.getVisibility() == View.VISIBLE) {
								clipListView.setVisibility(View.INVISIBLE);
							}
						} else {
							worksButton.setEnabled(true);
							worksButton.setChecked(true);
							if (clipListView.getVisibility() == View.INVISIBLE) {
								clipListView.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		// Returning false leaves long presses unconsumed, so the list view handles them as it
		// would with no listener.
		clipListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(
							AdapterView<?> parent,
							View view,
							int position,
							long id) {
						return false;
					}
				});
	}

	/**
	 * Progress is restored before the listener is attached, so the pad size is pushed once
	 * explicitly below. After that each slider move updates penSize, the preview and the pad
	 * together.
	 */
	public void initPenSize() {
		penSettingLayout = (LinearLayout) findViewById(R.id.ll_setpenlayout);
		penSizeShowLayout = (RelativeLayout) findViewById(R.id.ll_pensizeshowLayout);
		penSizeSeekBar = (SeekBar) findViewById(R.id.sb_penSizeSeekBar);
		SharedPreferences sPreferences = getSharedPreferences(
				"paintpad_info",
				Context.MODE_PRIVATE);
		penSize = sPreferences.getInt(
				"penSizeProgress",
				12);
		penSizeSeekBar.setProgress(penSize);
		penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(
					SeekBar seekBar,
					int progress,
					boolean fromUser) {
				PaintPadActivity.this.penSize = progress;
				updatePenPreview();
			}
		});

		paintView.setPenSize(penSize);
		penSizePreview = new PenPreviewView(this);
		penSizePreview.updatePreview(paintView.getPenSize(),
				PaintConstants.PREVIEW_BACKGROUND_COLOR,
				painterType);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		penSizePreview.setLayoutParams(lp);
		// A fixed 530 by 196 pixel box, centred in the settings panel, holds the preview, which is
		// itself centred in the box.
		LinearLayout.LayoutParams ll_LayoutParams = new LinearLayout.LayoutParams(
				530,
				196);
		ll_LayoutParams.gravity = Gravity.CENTER;
		penSizeShowLayout.setLayoutParams(ll_LayoutParams);
		penSizeShowLayout.addView(penSizePreview);
	}

	private void updatePenPreview() {
		// Refreshes penColor from the pad as a side effect; the preview call below uses only size,
		// background colour and painter type.
		penColor = paintView.getPenColor();
		penSizePreview.updatePreview(penSize,
				PaintConstants.PREVIEW_BACKGROUND_COLOR,
				painterType);
		paintView.setPenSize(penSize);
	}

	/**
	 * Mirrors initPenSize for the eraser: the stored size (default 40) is restored before the
	 * listener, pushed to the pad, and shown in an identical 530 by 196 preview box.
	 */
	public void initEraserSize() {
		eraserSettingLayout = (LinearLayout) findViewById(R.id.ll_seteraserlayout);
		eraserSizeShowLayout = (RelativeLayout) findViewById(R.id.ll_erasersizeshowLayout);
		eraserSizeSeekBar = (SeekBar) findViewById(R.id.sb_eraserSizeSeekBar);
		SharedPreferences sPreferences = getSharedPreferences(
				"paintpad_info",
				Context.MODE_PRIVATE);
		eraserSize = sPreferences.getInt(
				"eraserSizeProgress",
				40);
		eraserSizeSeekBar.setProgress(eraserSize);
		eraserSizeSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(
							SeekBar seekBar,
							int progress,
							boolean fromUser) {
						PaintPadActivity.this.eraserSize = progress;
						updateEraserPreview();
					}
				});

		paintView.setEraserSize(eraserSize);
		eraserSizePreview = new EraserPreviewView(this);
		eraserSizePreview.updatePreview(eraserSize,
				PaintConstants.ERASER_PREVIEW_BACKGROUND_COLOR,
				painterType);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		eraserSizePreview.setLayoutParams(lp);
		LinearLayout.LayoutParams ll_LayoutParams = new LinearLayout.LayoutParams(
				530,
				196);
		ll_LayoutParams.gravity = Gravity.CENTER;
		eraserSizeShowLayout.setLayoutParams(ll_LayoutParams);
		eraserSizeShowLayout.addView(eraserSizePreview);
	}

	/**
	 * Called on every eraser slider move, so the preview and the pad's eraser size never drift
	 * apart.
	 */
	private void updateEraserPreview() {
		eraserSizePreview.updatePreview(eraserSize,
				PaintConstants.ERASER_PREVIEW_BACKGROUND_COLOR,
				painterType);
		paintView.setEraserSize(eraserSize);
	}

	/**
	 * Wires the two entries of the new-or-draft panel: a fresh pad, with an offer to save the
	 * current one, or the draft list screen.
	 */
	private void initDraftButtons() {
		newDraftLayout = (LinearLayout) findViewById(R.id.ll_new_draft_paintpad);
		newPaintLayout = (RelativeLayout) findViewById(R.id.rl_new_paintpad);
		draftPaintLayout = (RelativeLayout) findViewById(R.id.rl_draft_paintpad);
		newPaintLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAllMenus();
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_NEW_PAINTPAD");
				// The pad has nothing to save when it has no undo or redo history and no loaded
				// draft. Otherwise a what 2 save runs, which keeps the activity open and leaves a
				// reset pad.
				final View.OnClickListener saveClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!paintView.canUndo()
								&& !paintView.canRedo()
								&& !hasDraft) {
							ToastUtil.show(
									getResources().getString(
											R.string.paintpad_no_operation),
									-1,
									1);
							return;
						}
						ToastUtil.show(
								getResources().getString(
										R.string.paintdraft_saving),
								-1,
								0);
						sendSaveMessage(2);
					}
				};
				// Discards the current drawing without saving and leaves the pad in the same blank
				// state a save does.
				final View.OnClickListener cancelClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//重置画板状态
						bgImagePath = "transparent";
						paintView.clearAll(true);
						paintView.refresh();
						refreshUndoRedo();
						paintView.setBackGroundColor(getResources().getColor(
								R.color.paintpad_view_bg));
						Bitmap newbgBitmap2 = Bitmap.createScaledBitmap(
								((BitmapDrawable) getResources().getDrawable(
										R.drawable.paintpad_bg_transparent))
										.getBitmap(),
								screenWidth,
								screenWidth,
								false);
						paintView.setBackgroundBitmap(newbgBitmap2);
						return;
					}
				};
				DialogUtils.showConfirmDialog(
						PaintPadActivity.this,
						getString(
								R.string.editor_exit_title),
						getString(
								R.string.paintpad_save_current_draft),
						true,
						false,
						saveClickListener,
						cancelClickListener);
			}
		});
		// Opens the draft list with request code 3; the chosen draft comes back in case 3 of
		// onActivityResult.
		draftPaintLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideAllMenus();
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_INTO_DRAFT_PAINTPAD");
				Intent intent = new Intent();
				intent.setClass(
						PaintPadActivity.this,
						PaintDraftActivity.class);
				startActivityForResult(
						intent,
						3);
			}
		});
	}

	/**
	 * The menu is one sixth of the screen width, for example 180 pixels on a 1080 pixel wide
	 * screen, anchored at the bottom right of its frame.
	 */
	private void initBgMenu() {
		bgMenuLayout = (LinearLayout) findViewById(R.id.ll_bg_menu_list_paintpad);
		FrameLayout.LayoutParams bgMenuLayoutLayoutParams = new FrameLayout.LayoutParams(
				screenWidth / 6,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bgMenuLayoutLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		bgMenuLayout.setLayoutParams(bgMenuLayoutLayoutParams);
		bgColorLayout = (RelativeLayout) findViewById(R.id.rl_bg_color_paintpad);
		takePhotoLayout = (RelativeLayout) findViewById(R.id.rl_take_photo_paintpad);
		selectPictureLayout = (RelativeLayout) findViewById(R.id.rl_bg_select_picture_paintpad);
		bgColorLayout.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_COLOR_SET_DRAW_BACKGROUND");
				hideAllMenus();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View bgColorDialogView = inflater.inflate(
						R.layout.dialog_colorpicker_paintpad,
						null,
						false);
				// 创建dialog对象
				final Dialog dialog = new Dialog(
						PaintPadActivity.this,
						R.style.Transparent);
				dialog.setContentView(bgColorDialogView);
				ColorPickerPanelView oldColorPanelDialog = (ColorPickerPanelView) dialog
						.findViewById(R.id.old_color_panel_dialog);
				// The old panel shows the pad's current background colour for comparison with the
				// new choice.
				oldColorPanelDialog.setColor(paintView.getBackGroundColor());
				final ColorPickerPanelView newColorPanelDialog = (ColorPickerPanelView) dialog
						.findViewById(R.id.new_color_panel_dialog);
				ColorPickerSeekBar colorSeekbar = (ColorPickerSeekBar) dialog
						.findViewById(R.id.cpsb_color_picker_seekbar);
				colorSeekbar
						.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.ColorChangeListener() {

							@Override
							public void onStartTrackingTouch(SeekBar colorSeekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar colorSeekBar) {
							}

							@Override
							public void onProgressChanged(
									SeekBar colorSeekBar,
									int progress,
									boolean fromUser) {
								// bgColor changes on every slider move, even if the dialog is
								// later cancelled; a save rereads the colour from the pad, so only
								// a confirmed choice reaches a draft.
								bgColor = progress;
								newColorPanelDialog.setColor(progress);
							}
						});
				Button BtnCancel = (Button) dialog
						.findViewById(R.id.btn_cancel_dialog);
				Button BtnConfirm = (Button) dialog
						.findViewById(R.id.btn_ok_dialog);
				BtnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Confirming replaces any background picture with the transparent drawable,
				// applies bgColor and resets bgImagePath to the sentinel, so a later save records
				// no picture.
				BtnConfirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Bitmap newbgBitmap = Bitmap.createScaledBitmap(
								((BitmapDrawable) getResources().getDrawable(
										R.drawable.paintpad_bg_transparent))
										.getBitmap(),
								screenWidth,
								screenWidth,
								false);
						paintView.setBackgroundBitmap(newbgBitmap);
						newbgBitmap.recycle();
						paintView.setBackGroundColor(bgColor);
						bgImagePath = "transparent";
					}
				});
				dialog.show();
			}
		});
		// Camera and picker both end in cropImage: camera result code 5 and picker result code 6
		// each start a crop with request code 4.
		takePhotoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_CAMERA_SET_DRAW_BACKGROUND");
				hideAllMenus();
				openCamera();
			}
		});
		selectPictureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PaintPadActivity.this, "CLICK_PICTURE_SET_DRAW_BACKGROUND");
				hideAllMenus();
				pickImage();
			}
		});

	}

	/**
	 * A new stroke enables undo and disables redo; a touch on the pad closes whichever panel is
	 * open.
	 */
	private void initPaintCallback() {
		paintView.setCallBack(new PaintCallback() {

			@Override
			public void onStrokeDrawn() {
				enableUndo();
				disableRedo();
				return;
			}

			@Override
			public void onTouchDown() {
				hideAllMenus();
				return;
			}
		});
	}

	/**
	 * The pad is square, screenWidth pixels on each side, and starts with the default view colour.
	 */
	private void initPaintView() {
		paintView = new PaintPadView(
				this,
				screenWidth,
				screenWidth);
		paintViewLayout.addView(paintView);
		paintView.setBackGroundColor(getResources().getColor(
				R.color.paintpad_view_bg));
	}

	private void initPaintLayout() {
		paintViewLayout = (LinearLayout) findViewById(R.id.paintViewLayout);
		LinearLayout.LayoutParams ll_LayoutParams = new LinearLayout.LayoutParams(
				screenWidth,
				screenWidth);
		paintViewLayout.setLayoutParams(ll_LayoutParams);
	}

	// 当前为橡皮擦时切回画笔
	private void syncPainterType() {
		// Painter type 2 is the eraser; only then is the pen type restored, so other types are
		// left as they are.
		if (paintView.getCurrentPainter() == 2) {
			paintView.setCurrentPainterType(painterType);
		}
	}

	private void initBottomBar() {
		findBottomViews();
		bindBottomClicks();
	}

	private void findBottomViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
		worksDraftGroup = (RadioGroup) findViewById(R.id.rg_works_draft_paintpad);
		worksButton = (RadioButton) findViewById(R.id.rb_works_paintpad);
		newDraftButton = (RadioButton) findViewById(R.id.rb_new_draft_paintpad);
		btnListGroup = (RadioGroup) findViewById(R.id.rg_btnlist_paintpad);
		colorSelectButton = (RadioButton) findViewById(R.id.rb_color_select_paintpad);
		penSizeButton = (RadioButton) findViewById(R.id.rb_pen_size_paintpad);
		eraserSizeButton = (RadioButton) findViewById(R.id.rb_eraser_size_paintpad);
		undoButton = (RadioButton) findViewById(R.id.rb_undo_paintpad);
		redoButton = (RadioButton) findViewById(R.id.rb_redo_paintpad);
		bgSelectButton = (RadioButton) findViewById(R.id.rb_bg_select_paintpad);
	}

	/**
	 * Undo, redo and works start disabled until a stroke, undo or redo, or a successful draft save
	 * enables them.
	 */
	private void bindBottomClicks() {
		undoButton.setEnabled(false);
		redoButton.setEnabled(false);
		worksButton.setEnabled(false);
		colorSelectButton.setOnClickListener(this);
		penSizeButton.setOnClickListener(this);
		eraserSizeButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		bgSelectButton.setOnClickListener(this);
		worksButton.setOnClickListener(this);
		newDraftButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Every bottom-bar control registered in bindBottomClicks arrives here; an id with no case is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				confirmExit();
				break;
			case R.id.rl_next:
				exportAndFinish();
				break;
			case R.id.rb_works_paintpad:
				showWorksMenu();
				break;
			case R.id.rb_new_draft_paintpad:
				showNewDraftMenu();
				break;
			case R.id.rb_color_select_paintpad:
				showColorPicker();
				break;
			case R.id.rb_pen_size_paintpad:
				showPenSizeMenu();
				break;
			case R.id.rb_eraser_size_paintpad:
				showEraserMenu();
				break;
			case R.id.rb_undo_paintpad:
				undo();
				break;
			case R.id.rb_redo_paintpad:
				redo();
				break;
			case R.id.rb_bg_select_paintpad:
				showBgMenu();
				break;
		}
	}

	/**
	 * The back key always goes through the exit dialog and is consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		}
		return super.onKeyUp(keyCode,event);
	}

	/**
	 * Each show method toggles. A press while its panel is open closes everything through
	 * hideAllMenus; otherwise it shows its panel, hides the others and unchecks the other radio
	 * group.
	 */
	private void showBgMenu() {
		Log.e("aaa", "" + paintView.getBackGroundColor());
		if (bgMenuLayout.isShown()) {
			hideAllMenus();
		} else {
			MobclickAgent.onEvent(this, "CLICK_PAINTPAD_BACKGROUND_PICKER");
			bgMenuLayout.setVisibility(View.VISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSettingLayout.setVisibility(View.INVISIBLE);
			eraserSettingLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);

			worksDraftGroup.clearCheck();
		}
	}

	private void showNewDraftMenu() {
		if (newDraftLayout.isShown()) {
			hideAllMenus();
		} else {
			newDraftLayout.setVisibility(View.VISIBLE);
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSettingLayout.setVisibility(View.INVISIBLE);
			eraserSettingLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);

			btnListGroup.clearCheck();
			MobclickAgent.onEvent(this, "CLICK_NEW_DRAFT_PAINTPAD");
		}
	}

	/**
	 * The tool group is cleared in both branches, so no tool button stays checked while the works
	 * strip is toggled.
	 */
	private void showWorksMenu() {
		btnListGroup.clearCheck();
		if (clipListView.isShown()) {
			hideAllMenus();
		} else {
			clipListView.setVisibility(View.VISIBLE);
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSettingLayout.setVisibility(View.INVISIBLE);
			eraserSettingLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);

			btnListGroup.clearCheck();
		}
	}

	/**
	 * The camera writes to the file from createCameraUri, and its result returns with request code
	 * 5.
	 */
	private void openCamera() {
		final Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				createCameraUri());
		startActivityForResult(
				intent,
				5);
	}

	/**
	 * Creates the Temp folder if needed. With storage not mounted it shows a toast and returns
	 * null.
	 */
	private Uri createCameraUri() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File tempFileDiskFolder = new File(tempDir);
			if (!tempFileDiskFolder.exists()) {
				tempFileDiskFolder.mkdirs();
			}

			tempImagePath = tempDir
					+ "temp"
					+ ".png";
			tempImageFile = new File(tempImagePath);
			outputUri = Uri.fromFile(tempImageFile);
			cameraUri = outputUri;
			return outputUri;
		}
		else {
			ToastUtil.show(
					getResources().getString(
							R.string.unvailable_sd),
					-1,
					1);
			return null;
		}
	}

	/**
	 * Any openable image may be chosen; the result returns with request code 6 and is cropped
	 * next.
	 */
	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent,
				"Choose a picture"),
				6);
	}

	/**
	 * Asks for a square crop (aspect 1:1) scaled to screenWidth on each side and written to the
	 * file from createCropOutputUri rather than returned as data; the result arrives with request
	 * code 4.
	 */
	private void cropImage(Uri source) {
		Intent intent = new Intent(
				"com.android.camera.action.CROP");
		intent.setDataAndType(
				source,
				"image/*");
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT,
				createCropOutputUri(source));
		intent.putExtra(
				"crop",
				"true");
		intent.putExtra(
				"aspectX",
				1);
		intent.putExtra(
				"aspectY",
				1);
		intent.putExtra(
				"outputX",
				screenWidth);
		intent.putExtra(
				"outputY",
				screenWidth);
		intent.putExtra(
				"scale",
				true);
		intent.putExtra(
				"scaleUpIfNeeded",
				true);
		intent.putExtra(
				"return-data",
				false);
		intent.putExtra(
				"outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(
				"noFaceDetection",
				true);
		startActivityForResult(
				intent,
				4);
	}

	/**
	 * Builds the crop target in the draft directory as "bg", a yyyyMMddHHmmss time, a dot and the
	 * source extension, or "png" when none is found. For example, a source ending in ".jpg" gives
	 * bg followed by fourteen digits and ".jpg".
	 */
	private Uri createCropOutputUri(Uri imageUri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dirFile = new File(draftDirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			String timestamp = new SimpleDateFormat(
					"yyyyMMddHHmmss").format(new Date());
			// The path is taken from the URI first, with a content-resolver query as the fallback.
			String sourcePath = UriUtil.getFilePath(imageUri);
			if (StringValidator.isEmpty(sourcePath)) {
				sourcePath = UriUtil.queryFilePath(
						PaintPadActivity.this,
						imageUri);
			}
			String sourceExtension = PaintFileUtil.getExtension(sourcePath);
			String sourceFileName = "bg"
					+ timestamp
					+ "."
					+ (StringValidator.isEmpty(sourceExtension) ? "png"
					: sourceExtension);
			// bgImagePath is set now, when the crop is requested, not when it completes.
			bgImagePath = draftDirPath + sourceFileName;
			bgImageFile = new File(bgImagePath);
			outputUri = Uri.fromFile(bgImageFile);
			return outputUri;
		} else
		{
			return null;
		}
	}

	private void showColorPicker() {
		if (colorPickerLayout.isShown()) {
			hideAllMenus();
		} else {
			MobclickAgent.onEvent(this, "CLICK_PAINTPAD_PEN_COLOR_PICKER");
			// Switches the eraser back to the pen, so a colour picked now is drawn with.
			syncPainterType();
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.VISIBLE);
			oldColorPanel.setColor(paintView.getPenColor());
			penSettingLayout.setVisibility(View.INVISIBLE);
			eraserSettingLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);

			worksDraftGroup.clearCheck();
		}
	}

	private void redo() {
		hideAllMenus();
		paintView.redo();
		refreshUndoRedo();

	}

	private void undo() {
		hideAllMenus();
		paintView.undo();
		refreshUndoRedo();
		return;
	}

	/**
	 * Syncs both buttons from the pad's own history, after undo, redo, clearing or loading.
	 */
	private void refreshUndoRedo() {
		if (paintView.canUndo()) {
			enableUndo();
		} else {
			disableUndo();
		}
		if (paintView.canRedo()) {
			enableRedo();
		} else {
			disableRedo();
		}
	}

	private void enableRedo() {
		redoButton.setEnabled(true);
	}

	private void disableUndo() {
		undoButton.setEnabled(false);
	}

	/**
	 * Selects the pen type on every press, including the press that closes the panel.
	 */
	private void showPenSizeMenu() {
		paintView.setCurrentPainterType(painterType);
		if (penSettingLayout.isShown()) {
			hideAllMenus();
		} else {
			penSizePreview.updatePreview(paintView.getPenSize(),
					PaintConstants.PREVIEW_BACKGROUND_COLOR,
					painterType);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSettingLayout.setVisibility(View.VISIBLE);
			bgMenuLayout.setVisibility(View.INVISIBLE);
			eraserSettingLayout.setVisibility(View.INVISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);

			worksDraftGroup.clearCheck();
		}
	}

	/**
	 * Closes every panel and unchecks both radio groups; it also runs on any touch of the pad
	 * through the paint callback.
	 */
	private void hideAllMenus() {
		btnListGroup.clearCheck();
		worksDraftGroup.clearCheck();
		bgMenuLayout.setVisibility(View.INVISIBLE);
		penSettingLayout.setVisibility(View.INVISIBLE);
		eraserSettingLayout.setVisibility(View.INVISIBLE);
		colorPickerLayout.setVisibility(View.INVISIBLE);
		newDraftLayout.setVisibility(View.INVISIBLE);
		clipListView.setVisibility(View.INVISIBLE);

		return;
	}

	private void showEraserMenu() {
		if (eraserSettingLayout.isShown()) {
			hideAllMenus();
		} else {
			bgMenuLayout.setVisibility(View.INVISIBLE);
			colorPickerLayout.setVisibility(View.INVISIBLE);
			penSettingLayout.setVisibility(View.INVISIBLE);
			eraserSettingLayout.setVisibility(View.VISIBLE);
			newDraftLayout.setVisibility(View.INVISIBLE);
			clipListView.setVisibility(View.INVISIBLE);

			worksDraftGroup.clearCheck();
		}
		// Runs after either branch, so closing the eraser panel keeps the eraser active until the
		// pen size or colour panel is opened.
		paintView.setCurrentPainterType(2);
	}

	/**
	 * Export needs mounted external storage, since the PNG goes there.
	 */
	private void exportAndFinish() {
		hideAllMenus();
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ToastUtil.show(
					getResources().getString(
							R.string.error_sd),
					-1,
					1);
			return;
		}
		// With no history and no loaded draft there is nothing new to export. If clips already
		// exist they go to the editor unchanged and preferences are saved; otherwise only a toast
		// is shown.
		if (!paintView.canUndo()
				&& !paintView.canRedo()
				&& !hasDraft) {
			if (mediaDatabase.getClipArray().size() == 0) {
				ToastUtil.show(
						getResources().getString(
								R.string.paintpad_no_operation),
						-1,
						1);
			} else {
				Intent intent = new Intent(
						PaintPadActivity.this,
						EditorActivity.class);
				Bundle b = new Bundle();
				b.putSerializable(
						"serializableImgData",
						mediaDatabase);
				intent.putExtras(b);
				EditorChooseActivityNew.dataChanged = true;
				if (!fromMainActivity) {
					setResult(
							5,
							intent);
				} else {
					startActivity(intent);
				}

				// 保存偏好配置
				SharedPreferences sPreferences = getSharedPreferences(
						"paintpad_info",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sPreferences.edit();
				editor.putInt(
						"penColorProgress",
						colorPickerSeekBar.getProgress());
				editor.putInt(
						"penSizeProgress",
						penSizeSeekBar.getProgress());
				editor.putInt(
						"eraserSizeProgress",
						eraserSizeSeekBar.getProgress());
				editor.commit();
				MobclickAgent.onEvent(this, "SUCCESS_SAVE_DRAW_INTO_EDITOR");
				finish();
			}
			return;
		}

		// 保存偏好配置
		SharedPreferences sPreferences = getSharedPreferences(
				"paintpad_info",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putInt(
				"penColorProgress",
				colorPickerSeekBar.getProgress());
		editor.putInt(
				"penSizeProgress",
				penSizeSeekBar.getProgress());
		editor.putInt(
				"eraserSizeProgress",
				eraserSizeSeekBar.getProgress());
		editor.commit();
		ToastUtil.show(
				getResources().getString(
						R.string.paintdraft_saving),
				-1,
				0);
		sendSaveMessage(1);
		return;
	}

	/**
	 * A short-lived thread only posts the message; handleMessage itself runs on the handler's
	 * looper thread.
	 */
	private void sendSaveMessage(final int what) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = what;
				// The 50 ms delay puts the save on a later looper turn than the toast the caller
				// has just requested.
				saveHandler.sendMessageDelayed(
						msg,
						50);
				return;
			}
		}).start();
	}

	/**
	 * Request codes: 1 sets a picked image as the foreground, 3 loads a draft, 4 applies a crop
	 * result as background, 5 crops a camera shot, and 6 crops a picked image. Results other than
	 * RESULT_OK are only passed to the superclass.
	 */
	@Override
	protected void onActivityResult(
			int requestCode,
			int resultCode,
			Intent intent) {

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (intent != null) {
						Uri uri = intent.getData();
						ContentResolver resolver = getContentResolver();
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(
									resolver.openInputStream(uri),
									null,
									opts);
							// Ratios compare the image bounds with the pad size; for example, a
							// 2160 pixel wide image on a 1080 pixel pad gives ceil(2.0) = 2. A
							// sample size is set only when both ratios exceed 1, and the larger
							// ratio is used.
							int wRatio = (int) Math
									.ceil(opts.outWidth
											/ (float) paintView.getWidth());
							int hRatio = (int) Math
									.ceil(opts.outHeight
											/ (float) paintView.getHeight());
							if (wRatio > 1
									&& hRatio > 1) {
								if (wRatio > hRatio) {
									opts.inSampleSize = wRatio;
								} else {
									opts.inSampleSize = hRatio;
								}
							}
							opts.inJustDecodeBounds = false;
							BitmapFactory.decodeStream(
									resolver.openInputStream(uri),
									null,
									opts);
							Bitmap bitmap = BitmapFactory.decodeStream(resolver
									.openInputStream(uri));
							paintView.setForeBitMap(bitmap);
							paintView.refresh();
							refreshUndoRedo();
							if (bitmap != null
									&& !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						} catch (Exception e) {
							return;
						}
					}
					break;
				// Expects the returned intent to carry a PaintDraftEntity under "paintDraft"; the
				// pad is cleared before the draft's layers are applied.
				case 3:
					paintView.clearAll(true);
					paintView.refresh();
					refreshUndoRedo();
					PaintDraftEntity paintDraftEntity = (PaintDraftEntity) intent
							.getSerializableExtra("paintDraft");
					// If the draft's picture file is gone, the draft's stored colour and the
					// transparent drawable are used instead; otherwise the picture is shown over
					// the default view colour and marked as bgSource 2, so the next save copies
					// it.
					if (!FileUtil.exists(paintDraftEntity
							.getBackgroundPicturePath())) {
						paintView.setBackGroundColor(paintDraftEntity
								.getBackgroundColor());
						Bitmap newbgBitmap2 = Bitmap.createScaledBitmap(
								((BitmapDrawable) getResources().getDrawable(
										R.drawable.paintpad_bg_transparent))
										.getBitmap(),
								screenWidth,
								screenWidth,
								false);
						paintView.setBackgroundBitmap(newbgBitmap2);
						bgImagePath = "transparent";
					} else {
						paintView.setBackGroundColor(getResources().getColor(R.color.paintpad_view_bg));
						Bitmap bgBitmap = BitmapFactory
								.decodeFile(paintDraftEntity
										.getBackgroundPicturePath());
						paintView.setBackgroundBitmap(bgBitmap);
						bgSource = 2;
						bgImagePath = paintDraftEntity.getBackgroundPicturePath();
					}
					// A missing foreground file leaves the pad empty, but hasDraft is still set,
					// so the draft counts as something to save.
					if (FileUtil.exists(paintDraftEntity
							.getFroegroundPciturePath())) {
						Bitmap fgBitmap = BitmapFactory
								.decodeFile(paintDraftEntity
										.getFroegroundPciturePath());
						paintView.setForeBitMap(fgBitmap);
						if (fgBitmap != null
								&& !fgBitmap.isRecycled()) {
							fgBitmap.recycle();
						}
					}
					hasDraft = true;
					break;
				// The crop writes to outputUri, so the bitmap is decoded from that file; a null
				// decode leaves the background unchanged.
				case 4:
					if (outputUri != null
							&& intent != null) {
						Bitmap bm = decodeUri(outputUri);
						if (bm != null) {
							bgSource = 1;
							paintView.setBackgroundBitmap(bm);
						}
					}
					break;
				case 5:
					if (cameraUri != null) {
						cropImage(cameraUri);
					}
					break;
				case 6:
					if (intent != null
							&& intent.getData() != null) {
						cropImage(intent.getData());
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(
				requestCode,
				resultCode,
				intent);
	}

	/**
	 * Returns null when the URI cannot be opened, after printing the stack trace, or when
	 * BitmapFactory cannot decode the stream.
	 */
	private Bitmap decodeUri(Uri selectedImage) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(selectedImage));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Creates the PaintPad folder under the external DCIM directory when missing. A failed mkdirs
	 * only shows a toast, and the path is returned anyway.
	 */
	private String getSaveDirPath() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/DCIM/1Videoshow/PaintPad/";
		File saveDir = new File(path);
		if (!saveDir.exists()) {
			if (!saveDir.mkdirs()) {
				ToastUtil.show(
						getResources().getString(
								R.string.error_sd),
						-1,
						1);
			}
		}
		return path;
	}

	private void enableUndo() {
		undoButton.setEnabled(true);
	}

	private void disableRedo() {
		redoButton.setEnabled(false);
	}

	/**
	 * On confirmation, preferences are saved first and the activity always ends, either at once or
	 * after a what 3 draft save.
	 */
	private void confirmExit() {
		DialogUtils.showTipDialog(
				PaintPadActivity.this,
				getString(
						R.string.editor_exit_title),
				getString(
						R.string.confirm_exit_editor),
				true,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 保存偏好配置
						SharedPreferences sPreferences = getSharedPreferences(
								"paintpad_info",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.putInt(
								"penColorProgress",
								colorPickerSeekBar.getProgress());
						editor.putInt(
								"penSizeProgress",
								penSizeSeekBar.getProgress());
						editor.putInt(
								"eraserSizeProgress",
								eraserSizeSeekBar.getProgress());
						editor.commit();
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							ToastUtil.show(
									getResources().getString(
											R.string.error_sd),
									-1,
									1);
							finish();
							return;
						}
						// Unlike export, this test ignores hasDraft, so a loaded but unedited
						// draft exits without being saved again.
						if (!paintView.canUndo()
								&& !paintView.canRedo()) {
							finish();
							return;
						}
						ToastUtil.show(
								getResources().getString(
										R.string.paintdraft_saving),
								-1,
								0);
						sendSaveMessage(3);
					}
				});
	}
}
