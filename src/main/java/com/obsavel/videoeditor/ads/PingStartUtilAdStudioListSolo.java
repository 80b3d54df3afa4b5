/*
 * Keeps one helper that hands out native ads to the studio list one at a time. It uses ad_number,
 * the count still unshown from the latest batch, and a static list of every loaded ad.
 * PingStartStudioListAdListener fills both. getNextNativeAd returns the next ad once
 * AdTrafficControl's shared show interval has passed, and after the batch is spent it asks a set
 * manager to force a reload. A separate first-show flag is kept for callers.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.dorlelor.adsdk.NativeAdsManager;
import com.dorlelor.adsdk.click.AdItem;
import com.obsavel.videoeditor.gsonentity.Material;

import java.util.ArrayList;

public class PingStartUtilAdStudioListSolo {
    private static PingStartUtilAdStudioListSolo pingStartUtil;
    public Material material;
    private static final String TAG = "PingStartUtilAdBanner";
    private final int APP_ID = 1012;
    private final int SLOT_ID_LAB = 1772;
    private final int SLOT_ID_MAIN = 1776;
    private final String PLACEMENT_ID_LABS = "YOUR_STUDIO_LIST_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_MAIN = "YOUR_STUDIO_LIST_PLACEMENT_ID_MAIN";
    private String placement_id = PLACEMENT_ID_MAIN;
    private int SLOT_ID = SLOT_ID_MAIN;

    static ArrayList<AdItem> nativeAdsList = new ArrayList<AdItem>();
    /**
     * A boxed flag that starts true and is changed only through setFirstShowAd.
     */
    private Boolean isFirstShowAd = true;
    public AdItem ad;
    public NativeAdsManager nativeAdsManager;
    int ad_number = 0;

    public static PingStartUtilAdStudioListSolo getInstace() {

        if (pingStartUtil == null) {
            pingStartUtil = new PingStartUtilAdStudioListSolo();
        }
        return pingStartUtil;
    }

    public void initNativeAd(Context context) {
    }

    public void destoryAd() {
        if (nativeAdsManager != null) {
            nativeAdsManager.destroy();
        }
    }

    public AdItem getNextNativeAd() {
        AdItem nextNativeAd = null;
        if (ad_number > 0) {
            // AdTrafficControl.ad_show_time is static and is also updated by the material list
            // helper, so the interval applies across both lists.
            if ((System.currentTimeMillis() - AdTrafficControl.ad_show_time) > AdTrafficControl.interval_time) {
                AdTrafficControl.ad_show_time = System.currentTimeMillis();
                ad_number--;

                if (ad != null) {
                    ad = null;
                }
                if (nativeAdsList != null && nativeAdsList.size() > 0) {
                    // After the decrement, size minus ad_number minus one walks the newest batch
                    // from its start. A batch of 2 loaded after 3 earlier ads gives indices 3,
                    // then 4.
                    ad = nativeAdsList.get(nativeAdsList.size() - ad_number - 1);
                    if (ad != null) {
                        nextNativeAd = ad;
                    }
                } else {
                    if (nativeAdsManager != null) {
                        nativeAdsManager.setForceLoad(true);
                        nativeAdsManager.loadAds();
                    }
                }

            }
        } else {
            // When no ads remain, each call returns null and triggers a forced load, if a manager
            // has been set.
            if (nativeAdsManager != null) {
                nativeAdsManager.setForceLoad(true);
                nativeAdsManager.loadAds();
            }

        }
        return nextNativeAd;
    }

    /**
     * Returns the value just stored, so the caller can set and read it in one call.
     */
    public Boolean setFirstShowAd(Boolean isFirstShowAd) {
        this.isFirstShowAd = isFirstShowAd;
        return this.isFirstShowAd;
    }

    public Boolean getFirstShowAd() {
        return isFirstShowAd;
    }
}
