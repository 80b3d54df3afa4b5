package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.videomaker.videomusic.R;

import java.util.UUID;

public class VSCommunityUtils {

	/** A new id for each request, used to match server logs to it. */
	public static String getRequestID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * True when a network is connected; otherwise false, with a short toast when showTip is set.
	 */
	public static boolean isConnectNetWork(Context context, boolean showTip) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		if (showTip) {
			Toast.makeText(context, R.string.network_bad, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
