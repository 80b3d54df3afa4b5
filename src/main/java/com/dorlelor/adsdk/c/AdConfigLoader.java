/*
 * Fetches the ad platform configuration and turns it into stored preferences. getConfigUrl and
 * fetchConfig build the config URL and queue a GET through the shared Volley queue.
 * ConfigResponseListener and ConfigErrorListener receive the reply. applyLoadOrder turns a JSON
 * array of entries into platform codes (1 and 2) and writes them, plus the placement ids for code
 * 1, into Prefs. AdUrlBuilder.buildAdUrl later reads those ids back.
 */
package com.dorlelor.adsdk.c;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorlelor.adsdk.click.AdConfig;
import com.dorlelor.adsdk.b.AdUrlBuilder;

public class AdConfigLoader {
    private Context context;

    public AdConfigLoader(Context context) {
        this.context = context;
    }

    public String getConfigUrl(int publisher, int slot) {
        int fbFlag = 0;
        // The flag is 1 only when the com.facebook.katana package is installed. It becomes the
        // first value of the config URL's flag pair.
        if (DeviceUtils.isPackageInstalled(context, "com.facebook.katana")) {
            // facebook installed
            fbFlag = 1;
        }
        String configUrl = AdUrlBuilder.buildConfigUrl(fbFlag, publisher, slot);
        return configUrl == null ? null : configUrl;
    }

    public void loadFromUrl(String url) {
        // Method 0 is Volley's GET. The "data" tag groups these requests so they can be cancelled
        // together by tag.
        TextRequest request = new TextRequest(0, url,
                new ConfigResponseListener(this), new ConfigErrorListener(this));
        request.setTag((Object) "data");
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Returns false and writes nothing if any element fails to parse as a JSONObject. An empty
     * array returns true and stores nothing.
     */
    public boolean applyLoadOrder(JSONArray ads) {
        ArrayList<Integer> loadOrder = new ArrayList<Integer>();
        List<AdConfig> adConfigList = new ArrayList<AdConfig>();
        for (int i = 0; i < ads.length(); i++) {
            try {
                JSONObject object = ads.getJSONObject(i);
                adConfigList.add(new AdConfig(object));
            } catch (JSONException e) {
                return false;
            }
        }
        try {
            // Entries are ordered by LoadOrderComparator before codes are assigned, so list
            // position sets the load priority.
            Collections.sort(adConfigList, new LoadOrderComparator(this));
            for (int i = 0; i < adConfigList.size(); i++) {
                AdConfig config = adConfigList.get(i);
                // Platform strings other than the two matched here are skipped and get no code.
                if (config.getPlatform().equals("pingstart")) {
                    loadOrder.add(2);
                } else if (config.getPlatform().equals("facebook")) {
                    // facebook ids
                    Prefs.putString(context, "key_fb_banner_adsid", config.getBannerId());
                    Prefs.putString(context, "key_fb_native_adsid", config.getNativeId());
                    loadOrder.add(1);
                }
            }
            if (loadOrder.size() != 0) {
                Logger.log("AdManager", "   loadorder(1 for fb,2 for ps) " + loadOrder.get(0)
                        + "-----" + (loadOrder.size() > 1 ? loadOrder.get(1) : ""));
                // Only the first two codes are stored. For example, a sorted [pingstart, facebook]
                // gives [2, 1], so loadorder_first=2 and loadorder_second=1. With a single code,
                // an earlier loadorder_second value is left in place.
                Prefs.putInt(context, "loadorder_first", loadOrder.get(0));
                if (loadOrder.size() > 1) {
                    Prefs.putInt(context, "loadorder_second", loadOrder.get(1));
                }
            }
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Same as loadFromUrl, but the URL comes from getConfigUrl, so the installed-package flag and
     * root status are included.
     */
    public void fetchConfig(int publisher, int slot) {
        TextRequest request = new TextRequest(0, getConfigUrl(publisher, slot),
                new ConfigResponseListener(this), new ConfigErrorListener(this));
        request.setTag((Object) "data");
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }
}
