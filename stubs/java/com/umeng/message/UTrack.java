/*
 * Stand-in for the Umeng push SDK's UTrack, which reports message events to the push server
 * (the push service cannot be had here): the event is only logged.
 */
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgDismissed(UMessage message) {
		Log.i("UTrack", "dismissed " + message.msg_id);
	}
}
