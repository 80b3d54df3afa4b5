package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user presses the home key or the recent-apps key, which the system
 * announces by closing its dialogs with a reason.
 */
public class HomeKeyWatcher {
	private static final String KEY_REASON = "reason";
	private static final String REASON_HOME = "homekey";
	private static final String REASON_RECENT_APPS = "recentapps";

	private final Context context;
	private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private HomeKeyListener listener;
	private BroadcastReceiver receiver;

	public interface HomeKeyListener {
		void onHomePressed();

		void onRecentAppsPressed();
	}

	public HomeKeyWatcher(Context context) {
		this.context = context;
	}

	public void setListener(HomeKeyListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String reason = intent.getStringExtra(KEY_REASON);
				if (reason == null || listener == null) {
					return;
				}
				if (reason.equals(REASON_HOME)) {
					listener.onHomePressed();
				} else if (reason.equals(REASON_RECENT_APPS)) {
					listener.onRecentAppsPressed();
				}
			}
		};
		context.registerReceiver(receiver, filter);
	}

	public void stop() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
