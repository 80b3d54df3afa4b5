package com.dorlelor.adsdk.c;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The platform config (fetchConfig, or loadFromUrl from a url) failed (no server, bad reply): the stored load order stays.
 */
final class ConfigErrorListener implements Response.ErrorListener {
    ConfigErrorListener(AdConfigLoader loader) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.log("AdManager", "   config failed " + error);
    }
}
