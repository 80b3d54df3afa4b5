package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.content.SharedPreferences;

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
}
