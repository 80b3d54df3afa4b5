package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.util.Locale;

/**
 * The language the user picked in the settings (0 follows the system, 1 is English) and whether
 * it changed since the screens were last built.
 */
public class LanguageSettings {
	private static final String PREFS_NAME = "language_settings";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getLanguageIndex(Context context) {
		return prefs(context).getInt("language_index", 0);
	}

	public static void setLanguageIndex(Context context, int index) {
		prefs(context).edit().putInt("language_index", index).commit();
	}

	public static void setLanguageChanged(Context context, boolean changed) {
		prefs(context).edit().putBoolean("language_changed", changed).commit();
	}

	/**
	 * Applies the stored language to the app and to the given context (the app at its start, the
	 * home screen when the language screen's broadcast "SETTING_LANGUAGE_BROADER" arrives).
	 */
	public static void applyLanguage(Context context) {
		Locale locale = getLanguageIndex(context) == 1 ? Locale.ENGLISH
				: Resources.getSystem().getConfiguration().locale;
		Locale.setDefault(locale);
		updateLocale(context.getApplicationContext().getResources(), locale);
		updateLocale(context.getResources(), locale);
		VideoEditorApplication.language = DeviceUtil.getLanguage();
		setLanguageChanged(context, false);
	}

	private static void updateLocale(Resources resources, Locale locale) {
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
