package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.facebook.ads.NativeAd;

/**
 * The Facebook native ad shown among the folders of the clip picker. The ad network is not part
 * of this build, so initNativeAd loads nothing, ad stays null and the picker lists folders only.
 */
public class FaceBookNativeAdForEditorChoose {
	private static FaceBookNativeAdForEditorChoose instance;
	public NativeAd ad;
	private int placementIdVersion;

	public static FaceBookNativeAdForEditorChoose getInstace() {
		if (instance == null) {
			instance = new FaceBookNativeAdForEditorChoose();
		}
		return instance;
	}

	/**
	 * Asks for an ad of the given placement version; with no ad network nothing arrives.
	 */
	public void initNativeAd(Context context, int placementIdVersion) {
		this.placementIdVersion = placementIdVersion;
	}
}
