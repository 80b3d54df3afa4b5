package com.dorlelor.adsdk.c;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public Prefs() {
    }

    public static int getInt(Context context, String key, int value) {
        SharedPreferences preferences = Prefs.getPreferences(context);
        int getInt = preferences.getInt(key, value);
        return getInt;
    }

    public static long getLong(Context context, String key, long value) {
        SharedPreferences preferences = Prefs.getPreferences(context);
        long getLong = preferences.getLong(key, value);
        return getLong;
    }

    public static SharedPreferences getPreferences(
            Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                "com.dorlelor.adsdk.preference", Context.MODE_PRIVATE);
        return preferences;
    }

    public static void putString(Context context, String key,
                                 String value) {
        if (context != null) {
            SharedPreferences.Editor editor = Prefs.edit(context);
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static SharedPreferences.Editor edit(Context context) {
        SharedPreferences.Editor editor = Prefs.getPreferences(context)
                .edit();
        return editor;
    }

    public static String getString(Context context, String key, String value) {
        SharedPreferences preferences = Prefs.getPreferences(context);
        String getString = preferences.getString(key, value);
        return getString;
    }

    public static void putInt(Context context, String key,
                              int value) {
        SharedPreferences.Editor editor = Prefs.edit(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key,
                               long value) {
        SharedPreferences.Editor editor = Prefs.edit(context);
        editor.putLong(key, value);
        editor.commit();
    }
}
