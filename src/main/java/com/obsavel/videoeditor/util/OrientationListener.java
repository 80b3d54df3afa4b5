package com.obsavel.videoeditor.util;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Passes the device orientation in degrees (0-359) to its callback while enabled; readings taken
 * while the device lies flat are dropped.
 */
public class OrientationListener extends OrientationEventListener {
	private final OrientationCallback callback;

	public interface OrientationCallback {
		void onOrientationChanged(int orientation);
	}

	public OrientationListener(Context context, OrientationCallback callback) {
		super(context);
		this.callback = callback;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN || callback == null) {
			return;
		}
		callback.onOrientationChanged(orientation);
	}
}
