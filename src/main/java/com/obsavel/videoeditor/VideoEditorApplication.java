package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

public class VideoEditorApplication extends Application {

	public static VideoEditorApplication instance;
	public static Context appContext;
	public static int screenWidth;
	public static int screenHeight;
	public static String versionName = "";
	public static int versionCode;
	public static String language = "en";
	public static String packageName = "";

	public static VideoEditorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		packageName = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Locale locale = Locale.getDefault();
		language = locale.getLanguage();
		if (locale.getCountry().length() > 0) {
			language += "-" + locale.getCountry();
		}
	}
}
