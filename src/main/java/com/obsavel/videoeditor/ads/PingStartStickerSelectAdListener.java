/*
 * Receives native ad callbacks for the sticker select helper. Loaded ads are appended to its
 * static list, and the whole list is rebuilt into app infos. Opening or clicking an ad logs and
 * shows the loading toast.
 */
package com.obsavel.videoeditor.ads;

import android.widget.ImageView;

import com.dorlelor.adsdk.NativeAdsManager;
import com.dorlelor.adsdk.click.AdItem;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;

import java.util.ArrayList;

// Collects loaded ads, loads their icons and rebuilds the sticker list's app info list.
class PingStartStickerSelectAdListener implements NativeAdsManager.NativeAdListener {
    final PingStartUtilAdStickerSelectSolo outer;

    PingStartStickerSelectAdListener(PingStartUtilAdStickerSelectSolo outer) {
        this.outer = outer;
    }

    @Override
    public void onAdError() {
        LogUtil.info("PingStartUtilAdStickerSelectSolo", "==========onAdError");

    }

    @Override
    public void onAdLoaded(ArrayList<AdItem> arg0) {
        for (int i = 0; i < arg0.size(); i++) {
            // The helper's constructor sets mActivity before init creates this listener, so it is
            // already set when ads arrive.
            ImageView frameImg = new ImageView(outer.mActivity);
            AdItem item = arg0.get(i);
            item.loadIcon(frameImg);
            PingStartUtilAdStickerSelectSolo.nativeAdsList.add(arg0.get(i));
        }
        // This rebuilds from every ad loaded so far, not only this batch, so earlier batches stay
        // in the sticker list.
        outer.parseAdAppInfosFormCampaigns(PingStartUtilAdStickerSelectSolo.nativeAdsList);
    }

    @Override
    public void onAdOpened() {
        LogUtil.info("PingStartUtilAdStickerSelectSolo", "==========onAdOpened");
        // The same loading toast is shown for both open and click callbacks.
        ToastUtil.show(R.string.loading);
    }

    @Override
    public void onAdClicked() {
        LogUtil.info("PingStartUtilAdStickerSelectSolo", "==========onAdClicked====");
        ToastUtil.show(R.string.loading);
    }
}
