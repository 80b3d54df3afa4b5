package com.dorlelor.adsdk.c;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to the config read from a url (loadFromUrl): {"ads":[{"platform","weight","adsId":{"banner","native"}}]}; the ads
 * give the load order.
 */
final class UrlResponseListener implements Response.Listener<String> {
    private AdConfigLoader loader;

    UrlResponseListener(AdConfigLoader loader) {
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
