package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * The Facebook native ad of the exit dialog. initNativeAd asks for an ad of the exit placement;
 * ad holds it once it has loaded.
 */
public class FaceBookNativeAdForExitPage {
	private static FaceBookNativeAdForExitPage instance;
	public NativeAd ad;

	public static FaceBookNativeAdForExitPage getInstace() {
		if (instance == null) {
			instance = new FaceBookNativeAdForExitPage();
		}
		return instance;
	}

	public void initNativeAd(Context context, int placementIdVersion) {
		final NativeAd nativeAd = new NativeAd(context, "exit_page_" + placementIdVersion);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad a, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad a) {
				ad = nativeAd;
			}

			@Override
			public void onAdClicked(Ad a) {
			}
		});
		nativeAd.loadAd();
	}
}
