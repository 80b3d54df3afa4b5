/*
 * WebView client for clicks whose redirectMode is not 1. It walks the click URL's redirects
 * through AdItem.handleUrl and has no error fallback, since the store page was opened beforehand.
 */
package com.dorlelor.adsdk.click;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class UrlOverrideWebViewClient extends WebViewClient {
    private AdItem adItem;

    UrlOverrideWebViewClient(AdItem adItem) {
        this.adItem = adItem;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!adItem.handleUrl(url)) {
            view.loadUrl(url);
        }
        return true;
    }
}
