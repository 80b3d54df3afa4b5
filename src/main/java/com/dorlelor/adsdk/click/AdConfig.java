/*
 * Reads one ad placement's settings from a JSON object: the banner and native IDs from the nested
 * "adsId" object, plus a platform name and an integer weight, all exposed through getters.
 */
package com.dorlelor.adsdk.click;

import org.json.JSONObject;

public class AdConfig {
    private String bannerId;
    private String nativeId;
    private String platform;
    private int weight;
    public AdConfig(JSONObject jsonObject){
        // optJSONObject returns null when "adsId" is missing or not an object, so the chained
        // optString would then throw; other missing keys give "" or 0.
        bannerId = jsonObject.optJSONObject("adsId").optString("banner");
        nativeId = jsonObject.optJSONObject("adsId").optString("native");
        platform = jsonObject.optString("platform");
        weight = jsonObject.optInt("weight");
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getPlatform() {
        return platform;
    }

    public int getWeight() {
        return weight;
    }
}
