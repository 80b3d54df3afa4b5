package com.obsavel.videoeditor.ads;

import com.facebook.ads.NativeAd;
import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The Facebook native ad shown among the videos of My Studio. Nothing loads one in this build,
 * so ad stays null and the list shows videos only.
 */
public class FaceBookNativeAdForMyVideoList {
    private static FaceBookNativeAdForMyVideoList instance;
    public Material material;
    public NativeAd ad;
    private boolean isFirstShowAd = true;

    public static FaceBookNativeAdForMyVideoList getInstace() {
        if (instance == null) {
            instance = new FaceBookNativeAdForMyVideoList();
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
