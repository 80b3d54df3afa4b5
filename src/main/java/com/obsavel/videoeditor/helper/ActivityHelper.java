package com.obsavel.videoeditor.helper;

import android.app.Activity;

/**
 * Helper bound to one screen; holds the activity it serves.
 */
public class ActivityHelper {

	private final Activity activity;

	public ActivityHelper(Activity activity) {
		this.activity = activity;
	}
}
