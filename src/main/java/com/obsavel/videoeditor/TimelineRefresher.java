package com.obsavel.videoeditor;

import android.os.Handler;

import com.obsavel.videoeditor.entity.FxDataSet;

/**
 * Holds the data set the player shows now and the handler of the screen that shows it, taken
 * again after every rebuild of the data.
 */
public class TimelineRefresher {
	private static FxDataSet fxData = null;
	private static Handler handler = null;

	public static synchronized void init(FxDataSet data, Handler uiHandler) {
		fxData = data;
		handler = uiHandler;
	}
}
