/*
 * Static helpers that build an explicit Intent for a target activity, attach a Bundle when one is
 * given, and start it either plainly or for a result. Each open method only fixes the target class
 * and delegates to one of the three generic starters.
 */
package com.obsavel.videoeditor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity跳转工具类
 */
public class ActivityLauncher {

    public static void startActivity(Context context, Class<? extends Activity> target) {
        startActivityWithExtras(context, target, null);
    }

    public static void startActivityWithExtras(Context context, Class<? extends Activity> target, Bundle extras) {
        Intent intent = new Intent(context, target);
        // A null Bundle is skipped, so callers pass null when they have no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; any other Context throws
     * ClassCastException here.
     */
    public static void startActivityForResult2(Context context, Class<? extends Activity> target, Bundle extras, int requestCode) {
        Intent intent = new Intent(context, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    public static void openSettings(Context context) {
        startActivity(context, SettingActivityNew.class);
    }

    public static void openMaterialCategory(Context context, Bundle extras) {
        startActivityWithExtras(context, MaterialCategoryActivity.class, extras);
    }

    public static void openMaterialCategoryForResult(Context context, Bundle extras, int requestCode) {
        startActivityForResult2(context, MaterialCategoryActivity.class, extras, requestCode);
    }

    public static void openMaterialCategorySetting(Context context, Bundle extras) {
        startActivityWithExtras(context, MaterialCategorySettingActivity.class, extras);
    }

    public static void openAudioPicker(Context context, Bundle extras, int requestCode) {
        startActivityForResult2(context, AudioPickerActivity.class, extras, requestCode);
    }

    public static void openMaterialMusic(Context context, Bundle extras) {
        // Started for a result with request code 0, so the caller's onActivityResult sees code 0
        // for this screen.
        startActivityForResult2(context, MaterialMusicActivity.class, extras, 0);
    }

    public static void openMaterialMusicForResult(Context context, Bundle extras, int requestCode) {
        startActivityForResult2(context, MaterialMusicActivity.class, extras, requestCode);
    }
}
