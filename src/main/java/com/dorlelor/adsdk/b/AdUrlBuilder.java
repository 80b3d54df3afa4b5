/*
 * Holds the server base URL and builds two more request URLs. One is the config URL, which carries
 * a flag, the publisher, the slot and root status. The other is the per-platform ad URL.
 * buildAdUrl reads the placement ids that AdConfigLoader.applyLoadOrder stored in Prefs, and it
 * returns an empty string when no base URL is given.
 */
package com.dorlelor.adsdk.b;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.c.DeviceUtils;
import com.dorlelor.adsdk.c.Logger;
import com.dorlelor.adsdk.c.Prefs;
import com.dorlelor.adsdk.c.AdvertisingIdHelper;

import java.io.File;

public class AdUrlBuilder {
    /** The ad server: a setting that points at this machine (system property "videoeditor.server"). */
    public static String HOST_URL = System.getProperty("videoeditor.server", "http://127.0.0.1:8765") + "/adsdk";

    /**
     * Returns 1 if su exists at either of the two paths, and 0 otherwise. It also returns 0 when
     * the file check throws.
     */
    public static int isRooted() {
        int mRoot = 0;
        try {
            mRoot = ((new File("/system/bin/su").exists()) || (new File(
                    "/system/xbin/su").exists())) ? 1 : 0;
        } catch (Exception e) {

        }
        return mRoot;
    }

    public static String buildConfigUrl(int facebook, int publisher, int slot) {
        // The flag always gets ",1" appended. For example, (1, 5, 7) with no su gives
        // ".../platform/config?facebook=1,1&publisherid=5&slotid=7&root=0".
        return HOST_URL + "/platform/config?facebook=" + facebook + ",1"
                + "&publisherid=" + publisher + "&slotid=" + slot + "&root="
                + isRooted();
    }

    public static String buildAdUrl(String baseUrl, Context context, int platform,
                                    int adtype, int publisher, int slot) {
        StringBuilder urlString = new StringBuilder();
        // A null or empty baseUrl skips all appending, so the method logs and returns "".
        if (!TextUtils.isEmpty(baseUrl)) {
            urlString.append(baseUrl);
            urlString.append("?");
            // platform 1 is Facebook, 2 is the own ad network
            if (platform == 1) {
                urlString.append("platform=facebook&");
            } else if (platform == 2) {
                urlString.append("platform=pingstart&");
            }
            urlString.append("publisherid=" + publisher);
            urlString.append("&");
            urlString.append("slotid=" + slot);
            urlString.append("&");
            // ad type 100 is a banner, 200 a native ad
            if (platform == 1 && adtype == 100) {
                // These keys are written by AdConfigLoader.applyLoadOrder. Until a config has been
                // applied, the placeholder defaults are sent as adsid.
                String bannerId = Prefs.getString(context,
                        "key_fb_banner_adsid",
                        "YOUR_FB_BANNER_PLACEMENT_ID");
                urlString.append("adsid=" + bannerId);
            } else if (platform == 1
                    && adtype == 200) {
                String nativeId = Prefs.getString(context,
                        "key_fb_native_adsid",
                        "YOUR_FB_NATIVE_PLACEMENT_ID");
                urlString.append("adsid=" + nativeId);
            }
            urlString.append("&aid=" + DeviceUtils.getAndroidId(context));
            urlString.append("&gaid=" + AdvertisingIdHelper.getAdvertisingId());
            urlString.append("&versioncode=3.1.0");
        }
        // Logger.log has no body, so this line has no effect.
        Logger.log("AdManager", "   " + urlString.toString());
        return urlString.toString();
    }
}
