// Stand-in for the Umeng analytics agent (com.umeng.analytics.MobclickAgent), which is outside
// code that the build cannot have. It keeps only the calls the app makes and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
	}

	public static void onEvent(Context context, String eventId, int count) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
