package com.obsavel.videoeditor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen turns on or off, from setListener until release.
 */
public class ScreenStateMonitor {
	private final Context context;
	private ScreenListener listener;
	private BroadcastReceiver receiver;

	public interface ScreenListener {
		void onScreenOn();

		void onScreenOff();
	}

	public ScreenStateMonitor(Context context) {
		this.context = context;
	}

	public void setListener(ScreenListener listener) {
		this.listener = listener;
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (ScreenStateMonitor.this.listener == null) {
					return;
				}
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
					ScreenStateMonitor.this.listener.onScreenOn();
				} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
					ScreenStateMonitor.this.listener.onScreenOff();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(receiver, filter);
	}

	public void release() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
		listener = null;
	}
}
