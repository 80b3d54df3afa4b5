/*
 * Success callback for AdItem's click tracking request; the reply is discarded.
 */
package com.dorlelor.adsdk.click;

import com.android.volley.Response;

final class ClickSuccessListener implements Response.Listener {
    ClickSuccessListener(AdItem adItem) {
    }

    @Override
    public void onResponse(Object response) {
    }
}
