package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.material.HomeItemFragment;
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
	}

	@Override
	public void onBackPressed() {
		VideoEditorPrefs.setAppRunning(this, "false");
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
