/*
 * Keeps one helper that hands out native ads to the material list one at a time. It uses a count
 * of ads not yet shown from the latest batch and a static list of all loaded ads.
 * PingStartMaterialListAdListener sets ad_number and appends to nativeAdsList. getNextNativeAd
 * returns the next ad only after AdTrafficControl's shared show time is older than its interval,
 * and once the count is spent it asks a set manager to force a reload.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.dorlelor.adsdk.NativeAdsManager;
import com.dorlelor.adsdk.click.AdItem;
import com.obsavel.videoeditor.gsonentity.Material;

import java.util.ArrayList;

public class PingStartUtilAdMaterialListSolo {

    public Material material;
    private static final String TAG = "PingStartUtilAdBanner";
    private final int APP_ID = 1012;
    private final int SLOT_ID_LAB = 1773;
    private final int SLOT_ID_MAIN = 1777;
    private int SLOT_ID = SLOT_ID_MAIN;
    private final String PLACEMENT_ID_LABS = "YOUR_MATERIAL_LIST_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_MAIN = "YOUR_MATERIAL_LIST_PLACEMENT_ID_MAIN";
    private String placement_id = PLACEMENT_ID_MAIN;
    static ArrayList<AdItem> nativeAdsList = new ArrayList<AdItem>();
    private static PingStartUtilAdMaterialListSolo pingStartUtil;

    public AdItem ad;
    public NativeAdsManager nativeAdsManager;
    /**
     * Ads from the latest batch not yet returned. Set by the listener and counted down by
     * getNextNativeAd.
     */
    int ad_number = 0;

    public static PingStartUtilAdMaterialListSolo getInstace() {

        if (pingStartUtil == null) {
            pingStartUtil = new PingStartUtilAdMaterialListSolo();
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
            // The show time is a static on AdTrafficControl that the studio list helper also
            // updates, so an ad shown by either one delays the other.
            if ((System.currentTimeMillis() - AdTrafficControl.ad_show_time) > AdTrafficControl.interval_time) {
                AdTrafficControl.ad_show_time = System.currentTimeMillis();
                ad_number--;

                if (ad != null) {
                    ad = null;
                }
                if (nativeAdsList != null && nativeAdsList.size() > 0) {
                    // Counting from the tail picks the latest batch in order. With 3 older ads
                    // plus a new batch of 2 (size 5, ad_number 2), the next calls use indices
                    // 5-1-1=3 and 5-0-1=4.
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
            // Once every ad of the batch is spent, each call returns null and asks for a forced
            // reload, if a manager has been set.
            if (nativeAdsManager != null) {
                nativeAdsManager.setForceLoad(true);
                nativeAdsManager.loadAds();
            }

        }
        return nextNativeAd;
    }
}
