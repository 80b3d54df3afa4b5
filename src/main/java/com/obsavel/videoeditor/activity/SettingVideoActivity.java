/*
 * Shows the video settings screen for a project passed in as a serialized MediaDatabase, where the
 * user picks the aspect mode and the background color through single-choice dialogs. onCreate
 * reads the screen width and language, then loadIntentData fills the mode, origin flags and clip
 * type before initViews writes the two labels from them. Choices go straight into the shared
 * MediaDatabase, and background choices also go into FxConfig static fields and prefs, so other
 * screens see them. finishSetting ends the flow in one of two ways: opened from the editor, it
 * returns result code 13 with the mode and color; otherwise it adds a default theme and, if its
 * file is present, a preset music track, then starts EditorActivity with the project.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.util.Map;

import hl.productor.fxlib.FxConfig;
import org.dradelor.videoeditor.database.MediaDatabase;

public class SettingVideoActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private RelativeLayout backLayout;
	private RelativeLayout resolutionLayout;
	private RelativeLayout backgroundLayout;
	private Context context;
	/**
	 * Dialog position 0 to 2 of the last background pick. The stored background_color and prefs
	 * value is always this plus 1.
	 */
	private int backgroundChoice = 0;
	/**
	 * Index into modeNames of the last mode pick. It always equals the mode number that the same
	 * pick set.
	 */
	private int resolutionChoice = 0;
	/**
	 * Mode shown and returned: 0 widescreen, 1 square, 2 vertical, matching the labels in
	 * initViews. After loadIntentData it can differ from mediaDatabase.videoMode.
	 */
	private int videoMode = 0;
	/**
	 * Set in onCreate before loadIntentData, which uses it as the fallback for both glView sizes.
	 */
	private int screenWidth = 0;
	private TextView backgroundLabel;
	private TextView resolutionLabel;
	private MediaDatabase mediaDatabase;
	private boolean isFromEditor = false;
	private String loadType;
	private boolean isFromEditorChoose = false;
	private int glViewWidth;
	private int glViewHeight;
	/**
	 * First entry of the project's clip types. The value 2 is the only one that adds vertical mode
	 * to the resolution dialog.
	 */
	private int clipType;
	private String language;
	private boolean wasGauzeBackground=false;
	/**
	 * Rebuilt each time the resolution dialog opens. The listener reads the field when a pick is
	 * made, so the label always comes from the list last shown.
	 */
	private String[] modeNames;
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_setting);
		context = this;

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		language = DeviceUtil.getLanguage();
		// loadIntentData must run after screenWidth is set and before initViews, which reads
		// videoMode and mediaDatabase.
		loadIntentData();
		initViews();
	}

	private void loadIntentData() {
		isFromEditor = getIntent().getBooleanExtra(
				"is_from_editoractivity", false);
		mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra(
				"serializableImgData");
		videoMode = mediaDatabase.videoMode;
		System.out.println("SettingVideo--->"+videoMode);
		// A themed project (fxThemeId above 1) in square or vertical mode is shown by the shape of
		// the editor's export size instead. Equal width and height give square (1), and anything
		// else gives widescreen (0). For example, mode 2 with an export of 1280 by 720 shows
		// widescreen. Only the local videoMode changes here, and finishSetting restores the
		// project's value.
		if (mediaDatabase != null
				&& (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1)
				&& mediaDatabase.getFxThemeU3DEntity() != null
				&& (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)) {
			if(EditorActivity.exportHeight==EditorActivity.exportWidth){
				videoMode = 1;
			}else{
				videoMode = 0;
			}
			System.out.println("SettingVideo2--->"+videoMode);
		}
		wasGauzeBackground = FxConfig.enableAudio;
		if (!isFromEditor) {
			loadType = getIntent().getStringExtra("load_type");
			isFromEditorChoose = getIntent().getBooleanExtra(
					"is_from_editor_choose", false);
		} else {
			// If these extras are missing, both sizes fall back to the screen width, so the
			// default view size is square.
			glViewWidth = getIntent().getIntExtra("glViewWidth", screenWidth);
			glViewHeight = getIntent()
					.getIntExtra("glViewHeight", screenWidth);
		}
		// Only the first entry of getClipType is kept. It decides which modes the resolution
		// dialog offers.
		clipType = (Integer) mediaDatabase.getClipType()[0];
	}

	@Override
	public void onResume(){
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
	}

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }


	public void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getText(R.string.video_setting));

		resolutionLayout = (RelativeLayout) findViewById(R.id.setting_resolution);
		backgroundLayout = (RelativeLayout) findViewById(R.id.setting_background);
		backgroundLabel = (TextView) findViewById(R.id.label_background);
		resolutionLabel = (TextView) findViewById(R.id.label_resolution);
		resolutionLayout.setOnClickListener(this);
		backgroundLayout.setOnClickListener(this);

		String videoModeString = "";
		// A mode outside 0 to 2 leaves the label empty.
		switch (videoMode) {
		case 0:
			videoModeString = getString(R.string.video_setting_widescreen_mode);
			break;
		case 1:
			videoModeString = getString(R.string.video_setting_square_mode);
			break;
		case 2:
			videoModeString = getString(R.string.video_setting_vertical_mode);
			break;
		default:
			break;
		}
		resolutionLabel.setText(videoModeString);
		String videoBkColor="";
        // background_color 1, 2 and 3 map to white, black and gauze. Any other value leaves the
        // label unchanged.
        setBackgroundGlobals(mediaDatabase.background_color);
        if(mediaDatabase.background_color==1){

            videoBkColor=getString(R.string.setting_video_background_white);
        }else if(mediaDatabase.background_color==2){

            videoBkColor=getString(R.string.setting_video_background_black);
        }else if(mediaDatabase.background_color==3){

            videoBkColor=getString(R.string.setting_video_background_gause);
        }

		backgroundLabel.setText(videoBkColor);
	}

	/**
	 * Sets the renderer's background globals from a project's background_color: 1, 2 and 3 are
	 * written into FxConfig.retryCount, and enableAudio is true only for gauze (3). Any other value
	 * leaves both globals unchanged. The editor calls this when it opens a project.
	 */
	public static void setBackgroundGlobals(int backgroundColor) {
        if(backgroundColor==1){

            FxConfig.enableAudio = false;
            FxConfig.retryCount = 1;
        }else if(backgroundColor==2){

            FxConfig.enableAudio = false;
            FxConfig.retryCount = 2;
        }else if(backgroundColor==3){

            FxConfig.enableAudio = true;
            FxConfig.retryCount = 3;
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When opened from the editor, back first sets the result through finishSetting; otherwise
		// it only closes. The back button view behaves differently: it always runs finishSetting,
		// so when not opened from the editor it starts the editor.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromEditor) {
				finishSetting();
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 完成设置
	 */
	private void finishSetting() {
		//是否是从编辑页面进入
		if (isFromEditor) {

			if(language.equals("zh-CN"))
			{

			}
			// These events report the current choices. The background is read from
			// FxConfig.retryCount, which initViews and the dialog keep at 1 to 3.
			if (videoMode==0) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_WIDESCREEN");
			}else if (videoMode==1) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_SQUARE");
			}else if (videoMode==2) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_MODE_VERTICAL");
			}

			if (FxConfig.retryCount==1) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_WHITE");
			} else if (FxConfig.retryCount==2) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_BLACK");
			} else if (FxConfig.retryCount==3) {
				MobclickAgent.onEvent(context, "CLICK_VIDEO_SETTING_BACKGROUND_COLOR_GAUSE");
			}

			//编辑页面修改视频比例
			if (mediaDatabase != null
					&& (mediaDatabase.videoMode == 2 || mediaDatabase.videoMode == 1)
					&& mediaDatabase.getFxThemeU3DEntity() != null
					&& (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)) {
				// This undoes the override from loadIntentData, so a project still in square or
				// vertical mode with a theme above 1 returns its stored mode. Picking widescreen
				// in the dialog sets mediaDatabase.videoMode to 0, so the check then fails and 0
				// is returned.
				videoMode = mediaDatabase.videoMode;
			}
			Intent returnIntent = new Intent();
			returnIntent.putExtra("is_complete_setting_video", true);
			returnIntent.putExtra("videoMode", videoMode);
			returnIntent.putExtra("background_color", mediaDatabase.background_color);
			// Result code 13 carries the completion flag, the mode and the project's background
			// color back to the caller.
			setResult(13, returnIntent);
		} else {

			if(language.equals("zh-CN"))
			{


			}
			//选择比例之后添加默认主题
			mediaDatabase.addThemeDefault(false, videoMode, "video");
			//预设音乐
			Map<String,String> musicMap = VideoEditorApplication.getPreloadMusicMap().get("music_new_york_love.aac");
			if(musicMap!=null){
				String dst = FileManager.getMusicPreloadDir()+musicMap.get("fileName");
				if(new File(dst).exists()){
					// duration is stored in the map as text and is parsed here. totalDuration is
					// read after addThemeDefault has run.
					int duration = Integer.valueOf(musicMap.get("duration"));
					int totalDuration = mediaDatabase.getTotalDuration();
					mediaDatabase.addClipAudio(musicMap.get("musicName"), dst, 0, duration, duration, true, 0,
							totalDuration, false, true);
				}else{
					// When the file is not on disk, the saved-music flag is reset for the current
					// version code and the preload starts again. This project then opens without
					// the track.
					VideoEditorPrefs.setSaveMusicThemeRaw(context, false, DeviceUtil.getVersionCode(context));
					((VideoEditorApplication) getApplicationContext()).preparePreloadMusic(true,false);
				}
			}
			
			// The editor gets the updated project with is_from_editor_choose set. This activity is
			// not finished here, so each caller finishes it itself.
			Intent intent = new Intent(context, EditorActivity.class);
			intent.putExtra("load_type", loadType);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("is_from_editor_choose", true);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button view runs finishSetting whatever the origin, then closes the screen.
		case R.id.rl_back: {
			finishSetting();
			finish();
			break;
		}

		// Closes the screen without setting a result or starting the editor.
		case R.id.rl_next: {
			finish();
			break;
		}
		// 背景
		case R.id.setting_background: {
			String backgroundDialogTitle = getString(R.string.video_setting_backgroundcolor);
			final String[] backgroundDialogItems = {
					getString(R.string.setting_video_background_white),
					getString(R.string.setting_video_background_black),
					getString(R.string.setting_video_background_gause) };
			// Radio ids rb_0 to rb_2 map to choice 0 to 2. Each choice is stored in prefs and in the
			// project's background_color as choice + 1 and sets the same globals that initViews
			// derives from background_color.
			RadioGroup.OnCheckedChangeListener selectBackgroundOk = new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					switch (checkedId) {
					case R.id.rb_0: {
						backgroundChoice = 0;
						break;
					}
					case R.id.rb_1: {
						backgroundChoice = 1;
						break;
					}
					case R.id.rb_2: {
						backgroundChoice = 2;
						break;
					}
					}

					switch (backgroundChoice) {
					case 0:
						VideoEditorPrefs.setVideoBackground(context, 1);
						FxConfig.enableAudio = false;
						FxConfig.retryCount = 1;
						break;
					case 1:
						VideoEditorPrefs.setVideoBackground(context, 2);
						FxConfig.enableAudio = false;
						FxConfig.retryCount = 2;
						break;
					case 2:
						VideoEditorPrefs.setVideoBackground(context, 3);
						FxConfig.enableAudio = true;
						FxConfig.retryCount = 3;
						break;
					}
					// backgroundChoice indexes the label array directly, because the items are
					// listed as white, black, gauze in radio order.
					mediaDatabase.background_color = backgroundChoice + 1;
					backgroundLabel
							.setText(backgroundDialogItems[backgroundChoice]);
				}
			};
			// The project's background_color, or for a project without one the prefs, hold 1 to 3
			// and the dialog uses 0 to 2, so 1 is subtracted. With no saved value the default 3
			// selects gauze, at position 2.
			int backgroundDefaultPos = (mediaDatabase.background_color > 0 ? mediaDatabase.background_color
					: VideoEditorPrefs.getVideoBackground(context, 3)) - 1;
			DialogUtils.showSingleChoiceDialog(this, backgroundDialogTitle, "",
					backgroundDialogItems, backgroundDefaultPos,
					selectBackgroundOk);
			break;
		}
		// 分辨率
		case R.id.setting_resolution: {
			String resolutionDialogTitle = getString(R.string.video_setting_ratio);
			int defaultPosition = videoMode;
			// A theme above 1 allows only widescreen. Otherwise widescreen and square are offered,
			// with vertical added for clip type 2. List positions match mode numbers, so the
			// listener can set videoMode from the radio index.
			if (mediaDatabase.getFxThemeU3DEntity() != null
					&& (mediaDatabase.getFxThemeU3DEntity().fxThemeId > 1)) {
				modeNames = new String[1];
				modeNames[0] = getString(R.string.video_setting_widescreen_mode);
			} else {
				if (clipType != 2) {
					modeNames = new String[2];
					modeNames[0] = getString(R.string.video_setting_widescreen_mode);
					modeNames[1] = getString(R.string.video_setting_square_mode);
				} else {
					modeNames = new String[3];
					modeNames[0] = getString(R.string.video_setting_widescreen_mode);
					modeNames[1] = getString(R.string.video_setting_square_mode);
					modeNames[2] = getString(R.string.video_setting_vertical_mode);
				}
			}
			RadioGroup.OnCheckedChangeListener selectResolutionOk = new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.rb_0: {
						videoMode = 0;
						resolutionChoice = 0;
						break;
					}
					case R.id.rb_1: {
						videoMode = 1;
						resolutionChoice = 1;
						break;
					}
					case R.id.rb_2: {
						videoMode = 2;
						resolutionChoice = 2;
						break;
					}
					}
					// The pick goes into the project at once, so finishSetting sees it in
					// mediaDatabase.videoMode.
					mediaDatabase.videoMode = videoMode;
					resolutionLabel.setText(modeNames[resolutionChoice]);
				}
			};
			DialogUtils.showSingleChoiceDialog(this, resolutionDialogTitle, "",
					modeNames, defaultPosition, selectResolutionOk);
			break;
		}
		}
	}
}
