/*
 * Error callback for AdItem's click tracking request; the error and the AdItem are ignored.
 */
package com.dorlelor.adsdk.click;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ClickErrorListener implements Response.ErrorListener {
    ClickErrorListener(AdItem adItem) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
