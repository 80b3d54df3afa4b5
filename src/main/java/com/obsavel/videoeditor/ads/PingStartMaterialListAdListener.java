/*
 * Receives native ad callbacks for the material list helper. On load it records the batch size as
 * the helper's count of ads still to show and appends the ads to the helper's static list. It also
 * replaces the helper's material with a new one of ad type 2. The other callbacks only log.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.widget.ImageView;

import com.dorlelor.adsdk.NativeAdsManager;
import com.dorlelor.adsdk.click.AdItem;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;

// Stores the loaded ads and marks the material entry as an ad item.
class PingStartMaterialListAdListener implements NativeAdsManager.NativeAdListener {
    final PingStartUtilAdMaterialListSolo outer;
    final Context context;

    PingStartMaterialListAdListener(PingStartUtilAdMaterialListSolo outer, Context context) {
        this.outer = outer;

        this.context = context;
    }

    @Override
    public void onAdLoaded(ArrayList<AdItem> arg0) {
        // The count is overwritten with this batch's size, not added to it, while the static list
        // keeps growing. getNextNativeAd depends on this to index into the newest batch at the
        // list's tail.
        outer.ad_number = arg0.size();

        for (int i = 0; i < outer.ad_number; i++) {
            // The view only receives the icon and is dropped after the loop step.
            ImageView frameImg = new ImageView(context);
            AdItem item = arg0.get(i);
            item.loadIcon(frameImg);
            PingStartUtilAdMaterialListSolo.nativeAdsList.add(arg0.get(i));
        }
        outer.material = new Material();
        outer.material.setAdType(2);
    }

    @Override
    public void onAdError() {
        LogUtil.info("PingStartUtilAdBanner", "==========onAdError");
    }


    @Override
    public void onAdOpened() {
        LogUtil.info("PingStartUtilAdBanner", "==========onAdOpened");
    }

    @Override
    public void onAdClicked() {
        LogUtil.info("PingStartUtilAdBanner", "==========onAdClicked====");

    }
}
