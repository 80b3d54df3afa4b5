/*
 * Error callback for AdItem.trackImpression's request; the error and the AdItem are ignored.
 */
package com.dorlelor.adsdk.click;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ImpressionErrorListener implements Response.ErrorListener {
    ImpressionErrorListener(AdItem adItem) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
