package com.obsavel.videoeditor.ads;

import android.app.AlertDialog;
import android.content.Context;

import com.facebook.ads.NativeAd;

/**
 * Shows the loaded shuffle-icon Facebook ad when the shuffle icon is clicked: its title, text
 * and call to action in a dialog.
 */
public class FacebookAdShuffleClickAd {
	private static FacebookAdShuffleClickAd instance;

	public static FacebookAdShuffleClickAd getInstace() {
		if (instance == null) {
			instance = new FacebookAdShuffleClickAd();
		}
		return instance;
	}

	public void show(Context context) {
		NativeAd ad = FaceBookNativeAdForShuffleIcon.getInstace().getNextNativeAd();
		if (ad == null) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(ad.getAdTitle()).setMessage(ad.getAdBody())
				.setPositiveButton(ad.getAdCallToAction(), null).show();
	}
}
