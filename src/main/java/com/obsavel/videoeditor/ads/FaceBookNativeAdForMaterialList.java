package com.obsavel.videoeditor.ads;

import com.facebook.ads.NativeAd;
import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The Facebook native ad placed among the rows of the material store lists: ad is the loaded ad
 * and material the list row (ad type 1) the lists insert for it. Nothing in this build requests
 * one, so both stay null and the lists show materials only.
 */
public class FaceBookNativeAdForMaterialList {
	private static FaceBookNativeAdForMaterialList instance;
	public Material material;
	public NativeAd ad;

	public static FaceBookNativeAdForMaterialList getInstace() {
		if (instance == null) {
			instance = new FaceBookNativeAdForMaterialList();
		}
		return instance;
	}

	/** The ad to place in the list next, or null when none is loaded. */
	public NativeAd getNextNativeAd() {
		return ad;
	}
}
