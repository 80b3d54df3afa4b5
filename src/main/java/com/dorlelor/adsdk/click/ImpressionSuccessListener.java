/*
 * Success callback for AdItem.trackImpression's request; the reply is discarded.
 */
package com.dorlelor.adsdk.click;

import com.android.volley.Response;

final class ImpressionSuccessListener implements Response.Listener {
    ImpressionSuccessListener(AdItem adItem) {
    }

    @Override
    public void onResponse(Object response) {
    }
}
