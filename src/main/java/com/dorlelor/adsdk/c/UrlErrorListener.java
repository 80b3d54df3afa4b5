package com.dorlelor.adsdk.c;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The config read from a url (loadFromUrl) failed (no server, bad reply): the stored load order stays.
 */
final class UrlErrorListener implements Response.ErrorListener {
    UrlErrorListener(AdConfigLoader loader) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.log("AdManager", "   config failed " + error);
    }
}
