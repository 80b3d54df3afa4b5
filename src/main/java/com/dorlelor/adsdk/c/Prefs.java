/*
 * Wraps one private SharedPreferences file, "com.dorlelor.adsdk.preference", that all SDK settings
 * share. This includes the placement ids and load order written by AdConfigLoader and the period
 * read by RefreshScheduler. The put methods use commit(), so each write is finished on disk before
 * it returns.
 */
package com.dorlelor.adsdk.c;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    public Prefs() {
    }

    /**
     * The third argument of each getter is the default returned when the key is absent.
     */
    public static int getInt(Context context, String key, int value) {
        return Prefs.getPreferences(context).getInt(key, value);
    }

    public static long getLong(Context context, String key, long value) {
        return Prefs.getPreferences(context).getLong(key, value);
    }

    public static SharedPreferences getPreferences(
            Context context) {
        return context.getSharedPreferences(
                "com.dorlelor.adsdk.preference", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key,
                                 String value) {
        // A null context makes putString do nothing. putInt and putLong have no such check.
        if (context != null) {
            SharedPreferences.Editor editor = Prefs.edit(context);
            editor.putString(key, value);
            // commit() writes synchronously on the calling thread, rather than in the background
            // as apply() does.
            editor.commit();
        }
    }

    public static SharedPreferences.Editor edit(Context context) {
        return Prefs.getPreferences(context)
                .edit();
    }

    public static String getString(Context context, String key, String value) {
        return Prefs.getPreferences(context).getString(key, value);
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
