package com.dorlelor.adsdk.c;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to the platform config (fetchConfig, or loadFromUrl from a url): {"ads":[{"platform","weight","adsId":{"banner","native"}}]}; the ads
 * give the load order.
 */
final class ConfigResponseListener implements Response.Listener<String> {
    private AdConfigLoader loader;

    ConfigResponseListener(AdConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONArray ads = new JSONObject(response).optJSONArray("ads");
            if (ads != null) {
                loader.applyLoadOrder(ads);
            }
        } catch (Exception e) {
            Logger.log("AdManager", "   bad config " + e);
        }
    }
}
