package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Background export shows its progress in a window over other apps, which needs the user's leave
 * to draw over other apps.
 */
public class ExportPermissionUtil {

	public static boolean hasPermission(Context context) {
		return Settings.canDrawOverlays(context);
	}

	/**
	 * Opens the system screen where the user grants the permission to the given package.
	 */
	public static void requestPermission(Activity activity, String packageName) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + packageName));
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
