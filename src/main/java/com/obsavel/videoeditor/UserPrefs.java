/*
 * Reads and writes app flags, ad channel names, content version codes and timestamps in one
 * private SharedPreferences file named user_info. Each setter opens the file, puts one key and
 * commits synchronously, ignoring commit's boolean result. Each getter returns a fixed default
 * when its key is absent. The user and shuffle first-run keys carry the app version code, so they
 * reset with each version; the app first-run key does not.
 */
package com.obsavel.videoeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.util.DeviceUtil;

public class UserPrefs {

    private static final String USER_INFO_FILENAME = "user_info";
    private static final String KEY_IS_APP_FIRST_RUN = "is_app_first_run_v2";
    private static final String KEY_IS_FIRST_RUN = "is_first_run";
    private static final String KEY_IS_SHUFFLE_FIRST_RUN = "is_shuffle_first_run";
    private static final String KEY_IS_MOBVISTA_WALL_PRELOAD_TIME = "mobvista_app_wall_preload_time";
    private static final String KEY_IS_THEME_HOLIDAY_LOCK = "is_theme_holiday_lock";
    private static final String KEY_IS_SHOW_SOLO = "is_show_solo";

    /**
     * putBoolean unboxes the Boolean, so a null value throws a NullPointerException before
     * anything is saved.
     */
    public static void setFirstRun(Context context, Boolean value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putBoolean(KEY_IS_APP_FIRST_RUN, value);
        // commit writes to disk on the calling thread before returning, so the value is stored by
        // the time the method ends.
        editor.commit();
    }

    public static Boolean isFirstRun(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as first run until setFirstRun(false) is
        // stored.
        return userInfo.getBoolean(KEY_IS_APP_FIRST_RUN, true);
    }

    public static void setUserFirstRun(Context context, Boolean value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        // The key gets the app version code appended; for example, version code 57 stores
        // is_first_run57, so each new version starts with no stored value.
        editor.putBoolean(KEY_IS_FIRST_RUN + DeviceUtil.getVersionCode(context), value);
        editor.commit();
    }

    public static Boolean isUserFirstRun(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        // Must build the same suffixed key as setUserFirstRun; with no entry for the current
        // version it returns true.
        return userInfo.getBoolean(KEY_IS_FIRST_RUN
                + DeviceUtil.getVersionCode(context), true);
    }

    public static void setShuffleFirstRun(Context context, Boolean value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        // Uses the same per-version suffix as the user first-run flag, under the
        // is_shuffle_first_run prefix.
        editor.putBoolean(KEY_IS_SHUFFLE_FIRST_RUN + DeviceUtil.getVersionCode(context), value);
        editor.commit();
    }

    public static Boolean isShuffleFirstRun(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        return userInfo.getBoolean(KEY_IS_SHUFFLE_FIRST_RUN
                + DeviceUtil.getVersionCode(context), true);
    }

    public static void setV7Md5(Context context, String value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        // The key is a literal rather than one of the constants above, so the setter and getter
        // must spell it the same way.
        editor.putString("v7_md5", value);
        editor.commit();
    }

    public static String getV7Md5(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE)
                .getString("v7_md5", "");
    }

    public static void setAdIntervalTime(Context context, long value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putLong("ad_intervaltime", value);
        editor.commit();
    }

    /**
     * Returns 0 when no interval has been stored.
     */
    public static long getAdIntervalTime(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getLong(
                "ad_intervaltime", 0);
    }

    /**
     * Channel setters store the name as given; it is not checked against the ShareActivity arrays
     * the getters fall back on.
     */
    public static void setShuffleChannel(Context context, String value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putString("shuffleChannel", value);
        editor.commit();
    }

    /**
     * An unset channel falls back to the first entry of ShareActivity.pingstartChannels, read at
     * call time.
     */
    public static String getShuffleChannel(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getString(
                "shuffleChannel", ShareActivity.pingstartChannels[0]);
    }

    public static void setAppBannerChannel(Context context, String value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putString("appBannerChannel", value);
        editor.commit();
    }

    /**
     * Defaults to the first element of mobileCoreChannels.
     */
    public static String getAppBannerChannel(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getString(
                "appBannerChannel", ShareActivity.mobileCoreChannels[0]);
    }

    public static void setStickerSelectChannel(Context context, String value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putString("stickerSelectChannel", value);
        editor.commit();
    }

    /**
     * Defaults to the first element of pingstartFacebookChannels.
     */
    public static String getStickerSelectChannel(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getString(
                "stickerSelectChannel", ShareActivity.pingstartFacebookChannels[0]);
    }

    public static void setEditorChooseChannel(Context context, String value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putString("editorChooseChannel", value);
        editor.commit();
    }

    /**
     * This getter and getExitPageChannel default to index 1 of their arrays, unlike the other
     * channel getters, so those arrays need at least two entries.
     */
    public static String getEditorChooseChannel(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getString(
                "editorChooseChannel", ShareActivity.admobFacebookChannels[1]);
    }

    public static void setExitPageChannel(Context context, String value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putString("exitPageChannel", value);
        editor.commit();
    }

    /**
     * Defaults to admobFacebookChannelsCopy[1], an array separate from the one the editor-choose
     * default uses.
     */
    public static String getExitPageChannel(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getString(
                "exitPageChannel", ShareActivity.admobFacebookChannelsCopy[1]);
    }

    public static void setFontColorProgress(Context context, int value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putInt("fontColorProgress", value);
        editor.commit();
    }

    /**
     * Returns 1791 when no progress has been saved.
     */
    public static int getFontColorProgress(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getInt(
                "fontColorProgress", 1791);
    }

    /****theme********/
    public static void setThemeVerCode(Context context, int value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putInt("themeVerCode", value);
        editor.commit();
    }

    /**
     * The theme, sticker, sound and music version codes each use their own key and all default to
     * 0 when never stored.
     */
    public static int getThemeVerCode(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE)
                .getInt("themeVerCode", 0);
    }

    /********sticker**********/
    public static void setStickerVerCode(Context context, int value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putInt("stickerVerCode", value);
        editor.commit();
    }

    public static int getStickerVerCode(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getInt(
                "stickerVerCode", 0);
    }

    /**
     * 音效版本
     *
     * @param context
     * @param value
     */
    public static void setSoundVerCode(Context context, int value) {
        // Sound and music version codes are kept under separate keys, so updating one leaves the
        // other untouched.
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putInt("soundVerCode", value);
        editor.commit();
    }

    public static int getSoundVerCode(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getInt(
                "soundVerCode", 0);
    }

    /**
     * 编辑器音乐版本
     *
     * @param context
     * @param value
     */
    public static void setMusicVerCode(Context context, int value) {
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putInt("musicVerCode", value);
        editor.commit();
    }

    public static int getMusicVerCode(Context context) {
        return context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE).getInt(
                "musicVerCode", 0);
    }

    /**
     * 记录mobvista app wall预加载时间
     *
     * @param context
     * @param value
     */
    public static void setMobvistaWallPreloadTime(Context context, long value) {
        // The time is stored as given, and the getter does not compare it with the current time.
        SharedPreferences userInfo = context.getSharedPreferences(
                USER_INFO_FILENAME, Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putLong(KEY_IS_MOBVISTA_WALL_PRELOAD_TIME, value);
        editor.commit();
    }

    /**
     * Returns 0 until a preload time has been stored.
     */
    public static long getMobvistaWallPreloadTime(Context context) {
        return context.getSharedPreferences(USER_INFO_FILENAME,
                Context.MODE_PRIVATE).getLong(KEY_IS_MOBVISTA_WALL_PRELOAD_TIME, 0);
    }

    /**
     * 记录主题锁定信息
     *
     * @param context
     * @param value
     */
    public static void setThemeHolidayLock(Context context, Boolean value) {
        // Stores the flag, but isThemeHolidayLock below never reads it.
        SharedPreferences userInfo = context.getSharedPreferences(USER_INFO_FILENAME,
                Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putBoolean(KEY_IS_THEME_HOLIDAY_LOCK, value);
        editor.commit();
    }

    public static Boolean isThemeHolidayLock(Context context) {
        // Always returns true; the context is not used and the stored lock value is not consulted.
        return true;
    }

    /**
     * 记录是否显示solo
     *
     * @param context
     * @param value
     */
    public static void setShowSolo(Context context, Boolean value) {
        SharedPreferences userInfo = context.getSharedPreferences(USER_INFO_FILENAME,
                Context.MODE_PRIVATE);
        Editor editor = userInfo.edit();
        editor.putBoolean(KEY_IS_SHOW_SOLO, value);
        editor.commit();
    }

    /**
     * Reads false until setShowSolo(true) has been committed.
     */
    public static Boolean isShowSolo(Context context) {
        return context.getSharedPreferences(USER_INFO_FILENAME,
                Context.MODE_PRIVATE).getBoolean(KEY_IS_SHOW_SOLO, false);
    }

}
