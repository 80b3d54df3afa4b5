package com.obsavel.videoeditor.tool;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * Toasts from any thread, shown on the main thread with the application context.
 * gravity -1 keeps the default place; duration 0 (Toast.LENGTH_SHORT) or 1 (Toast.LENGTH_LONG),
 * or milliseconds, where 3000 and more mean long.
 */
public class ToastUtil {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void show(int resId) {
		show(resId, -1, Toast.LENGTH_SHORT);
	}

	public static void show(String text) {
		show(text, -1, Toast.LENGTH_SHORT);
	}

	public static void show(int resId, int duration) {
		show(resId, -1, duration);
	}

	public static void show(String text, int duration) {
		show(text, -1, duration);
	}

	public static void show(int resId, int gravity, int duration) {
		show(VideoEditorApplication.appContext.getString(resId), gravity, duration);
	}

	public static void show(final String text, final int gravity, int duration) {
		final int length = (duration == Toast.LENGTH_LONG || duration >= 3000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(VideoEditorApplication.appContext, text, length);
				if (gravity != -1) {
					toast.setGravity(gravity, 0, 0);
				}
				toast.show();
			}
		});
	}
}
