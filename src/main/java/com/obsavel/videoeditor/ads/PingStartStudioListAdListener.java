/*
 * Receives native ad callbacks for the studio list helper. On load it sets the helper's
 * remaining-ad count to the batch size, appends the ads to the helper's static list and gives the
 * helper a new material of ad type 2. Errors, opens and clicks are only logged.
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
class PingStartStudioListAdListener implements NativeAdsManager.NativeAdListener {
    final PingStartUtilAdStudioListSolo outer;

    final Context context;

    PingStartStudioListAdListener(PingStartUtilAdStudioListSolo outer, Context context) {
        this.outer = outer;

        this.context = context;
    }

    @Override
    public void onAdError() {
        LogUtil.info("PingStartUtilAdBanner", "==========onAdError");
    }

    @Override
    public void onAdLoaded(ArrayList<AdItem> arg0) {
        // The count is replaced, not added to, so getNextNativeAd hands out only this batch, which
        // sits at the end of the growing static list.
        outer.ad_number = arg0.size();

        for (int i = 0; i < outer.ad_number; i++) {
            ImageView frameImg = new ImageView(context);
            AdItem item = arg0.get(i);
            item.loadIcon(frameImg);
            PingStartUtilAdStudioListSolo.nativeAdsList.add(arg0.get(i));
        }
        outer.material = new Material();
        outer.material.setAdType(2);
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
