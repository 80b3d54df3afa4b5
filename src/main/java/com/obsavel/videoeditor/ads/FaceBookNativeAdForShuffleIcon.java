package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The Facebook native ad behind the shuffle icon. initNativeAd asks for an ad of the shuffle
 * placement; once one loads, material marks an ad as ready and getNextNativeAd hands it out.
 */
public class FaceBookNativeAdForShuffleIcon {
	private static FaceBookNativeAdForShuffleIcon instance;
	public Material material;
	private NativeAd ad;

	public static FaceBookNativeAdForShuffleIcon getInstace() {
		if (instance == null) {
			instance = new FaceBookNativeAdForShuffleIcon();
		}
		return instance;
	}

	/** The loaded ad, or null when none has loaded. */
	public NativeAd getNextNativeAd() {
		return ad;
	}

	public void initNativeAd(Context context, int placementIdVersion) {
		final NativeAd nativeAd = new NativeAd(context, "shuffle_icon_" + placementIdVersion);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad a, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad a) {
				ad = nativeAd;
				material = new Material();
				material.setAdType(1);
			}

			@Override
			public void onAdClicked(Ad a) {
			}
		});
		nativeAd.loadAd();
	}
}
