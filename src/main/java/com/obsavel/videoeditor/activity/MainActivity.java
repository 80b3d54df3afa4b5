package com.obsavel.videoeditor.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.material.HomeItemFragment;
import com.obsavel.videoeditor.tool.LanguageSettings;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;

/**
 * The home screen that the splash screen opens: the adverts and the grid of tools
 * (HomeItemFragment) under a title bar whose button opens the settings. Other screens leave
 * state for it in the static fields.
 */
public class MainActivity extends BaseActivity {
	/** The home screen while it exists, for the ad code. */
	public static MainActivity instance;
	/** Set when clips or exported videos changed, so the media lists load again. */
	public static boolean isFirstLaunch = true;
	/** The file the camera app was asked to record into, kept until the recording is opened. */
	public static Uri pendingUri;
	/** Tag of the media list last shown; "" makes the lists start over. */
	public static String currentTag = "";
	/** Path of the video last exported to the studio, "" once handled. */
	public static String studioPath = "";
	/** Set when the studio's videos changed. */
	public static boolean studioChanged = false;
	/** Ad networks that the ad server picked for the clip chooser and the exit page. */
	public static String adType = "";
	public static String doubleClickAdType = "";
	/** Ad mode asked for by the last screen, 1 after an export. */
	public static int adMode = 0;

	public static void initAdMode(Context context, int mode) {
		adMode = mode;
	}

	/** The language screen's broadcast: the chosen language applies and the screens are built again. */
	private final BroadcastReceiver languageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LanguageSettings.applyLanguage(MainActivity.this);
			recreate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		// Screens opened from outside (push, settings) start the home screen when this is "false".
		VideoEditorPrefs.setAppRunning(this, "true");
		findViewById(R.id.iv_main_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityLauncher.openSettings(MainActivity.this);
			}
		});
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_content, new HomeItemFragment()).commit();
		}
		IntentFilter languageFilter = new IntentFilter("SETTING_LANGUAGE_BROADER");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(languageReceiver, languageFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(languageReceiver, languageFilter);
		}
	}

	/**
	 * The tool box of the home grid: the video tools open the clip picker for one video (its
	 * "editortype" picks the tool's screen), the paint tools open their pads as started from here.
	 */
	public void showToolBox() {
		final String[] editorTypes = { "mp3", "compress", "split", "screenshot" };
		String[] titles = { getString(R.string.main_mp3), getString(R.string.toolbox_compress),
				getString(R.string.toolbox_split), getString(R.string.toolbox_screenshot),
				getString(R.string.toolbox_paint), getString(R.string.toolbox_paint_clip) };
		new AlertDialog.Builder(this).setTitle(R.string.home_tool_box)
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						if (which < editorTypes.length) {
							intent.setClass(MainActivity.this, EditorChooseActivityNew.class);
							intent.putExtra("type", "input");
							intent.putExtra("load_type", "video");
							intent.putExtra("bottom_show", "false");
							intent.putExtra("editortype", editorTypes[which]);
						} else {
							intent.setClass(MainActivity.this,
									which == 4 ? PaintPadActivity.class : PaintNewClipActivity.class);
							intent.putExtra("type", "isFromMainActivity");
						}
						startActivity(intent);
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		VideoEditorPrefs.setAppRunning(this, "false");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(languageReceiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
