/*
 * WebView client for redirectMode 1 clicks. Each navigation passes through AdItem.handleUrl, and a
 * load error falls back to the store page for packageName unless the timeout already opened it.
 */
package com.dorlelor.adsdk.click;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlelor.adsdk.c.DeviceUtils;

final class FallbackWebViewClient extends WebViewClient {
    private AdItem adItem;

    FallbackWebViewClient(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (!adItem.redirectDone) {
            adItem.openUrl(adItem.context, "market://details?id=" + adItem.packageName);
            if (null != adItem.callback) {
                adItem.callback.onAdClicked();
            }
        }

        // Cancels the shared timeout so ClickTimeoutTask cannot open the store a second time after
        // this fallback.
        if (DeviceUtils.timerTask != null) {
            DeviceUtils.timerTask.cancel();
            DeviceUtils.timerTask = null;
        }

        if (DeviceUtils.timer != null) {
            DeviceUtils.timer.cancel();
            DeviceUtils.timer = null;
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!adItem.handleUrl(url)) {
            view.loadUrl(url);
        }
        // Returning true stops the WebView from loading url itself; non-store URLs are loaded
        // explicitly, so every hop of the chain returns here.
        return true;
    }
}
