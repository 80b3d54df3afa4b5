/*
 * Receives native ad callbacks for the banner helper. Each loaded batch is appended to the
 * helper's static ad list, and the whole list is then turned into the helper's app info list.
 * Errors, opens and clicks are only logged.
 */
package com.obsavel.videoeditor.ads;

import android.widget.ImageView;

import com.dorlelor.adsdk.NativeAdsManager;
import com.dorlelor.adsdk.click.AdItem;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;

// Collects loaded ads, loads their icons and rebuilds the banner's app info list.
class PingStartBannerAdListener implements NativeAdsManager.NativeAdListener {
    /**
     * The helper whose activity is used for icon views and whose app info list is rebuilt on each
     * load.
     */
    final PingStartUtilAdBannerSolo outer;

    PingStartBannerAdListener(PingStartUtilAdBannerSolo outer) {
        this.outer = outer;

    }

    @Override
    public void onAdError() {
        LogUtil.info("PingStartUtilAdBanner", "==========onAdError");
    }

    @Override
    public void onAdLoaded(ArrayList<AdItem> arg0) {
        for (int i = 0; i < arg0.size(); i++) {
            ImageView frameImg = new ImageView(outer.mActivity);
            AdItem item = arg0.get(i);
            // The icon is loaded into a new view that is not stored or attached, so only the
            // effects of the loadIcon call remain.
            item.loadIcon(frameImg);
            PingStartUtilAdBannerSolo.nativeAdsList.add(arg0.get(i));
        }
        // The whole static list is passed, not just arg0, so every load rebuilds the infos from
        // all batches so far: batches of 2 and then 3 give 5 entries.
        outer.parseAdAppInfosFormCampaigns(PingStartUtilAdBannerSolo.nativeAdsList);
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
