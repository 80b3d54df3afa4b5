package com.obsavel.videoeditor.ads;

import com.facebook.ads.NativeAd;
import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The Facebook native ad shown among the drafts. Nothing loads one in this build, so ad stays
 * null and the list shows drafts only.
 */
public class FaceBookNativeAdForMyDraftList {
	private static FaceBookNativeAdForMyDraftList instance;
	public Material material;
	public NativeAd ad;
	private boolean isFirstShowAd = true;

	public static FaceBookNativeAdForMyDraftList getInstace() {
		if (instance == null) {
			instance = new FaceBookNativeAdForMyDraftList();
		}
		return instance;
	}

	/** The ad to place in the list next, or null when none is loaded. */
	public NativeAd getNextNativeAd() {
		return ad;
	}

	public void setFirstShowAd(boolean isFirstShowAd) {
		this.isFirstShowAd = isFirstShowAd;
	}
}
