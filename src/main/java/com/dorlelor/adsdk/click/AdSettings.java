/*
 * Holds settings parsed from a JSON response: an app link, a package name, a click URL and two
 * numeric values kept as strings. The getters for the "f" and "g" values store and return
 * defaults, "2" and "14400000", when the response left them empty.
 */
package com.dorlelor.adsdk.click;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdSettings {

    private String appLink;
    private String pingStartClickUrl;
    private String packageName;
    private String maxRetries;
    private String cacheExpiry;

    public AdSettings(){

    }
    /**
     * response must be a JSONObject: another type throws ClassCastException and null throws on the
     * first optString. Missing keys become "".
     */
    public AdSettings(Object response){
        JSONObject jsonObject = (JSONObject) response;
        appLink = jsonObject.optString("app_link");
        packageName = jsonObject.optString("packageName");
        pingStartClickUrl = jsonObject.optString("pingStart_click_url");
        maxRetries = jsonObject.optString("f");
        cacheExpiry = jsonObject.optString("g");
    }

    public String getCacheExpiry() {
        if (TextUtils.isEmpty(cacheExpiry)){
            cacheExpiry = "14400000";
        }
        return cacheExpiry;
    }

    public String getMaxRetries() {
        if (TextUtils.isEmpty(maxRetries)){
            maxRetries = "2";
        }
        return maxRetries;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppLink() {
        return appLink;
    }

    public String getPingStartClickUrl() {
        return pingStartClickUrl;
    }
}
