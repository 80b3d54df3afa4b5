package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook native ads shown on the sticker pages of the emoji panel. initNativeAd asks for an ad;
 * each ad that loads joins the list. stickerAppLastIndex is the index of the last ad the panel
 * has shown, so the next page continues after it.
 */
public class FaceBookNativeAdForStickerSelect {
	private static FaceBookNativeAdForStickerSelect instance;
	private final List<NativeAd> nativeAds = new ArrayList<NativeAd>();
	private int stickerAppLastIndex;

	public static FaceBookNativeAdForStickerSelect getInstace() {
		if (instance == null) {
			instance = new FaceBookNativeAdForStickerSelect();
		}
		return instance;
	}

	public List<NativeAd> getNativeAds() {
		return nativeAds;
	}

	public int getStickerAppLastIndex() {
		return stickerAppLastIndex;
	}

	public void setStickerAppLastIndex(int index) {
		stickerAppLastIndex = index;
	}

	/** Requests an ad of the sticker-select placement of the given version. */
	public void initNativeAd(Context context, int placementIdVersion) {
		final NativeAd ad = new NativeAd(context, "sticker_select_" + placementIdVersion);
		ad.setAdListener(new AdListener() {
			@Override
			public void onError(Ad a, AdError error) {
			}

			@Override
			public void onAdLoaded(Ad a) {
				if (!nativeAds.contains(ad)) {
					nativeAds.add(ad);
				}
			}

			@Override
			public void onAdClicked(Ad a) {
			}
		});
		ad.loadAd();
	}
}
