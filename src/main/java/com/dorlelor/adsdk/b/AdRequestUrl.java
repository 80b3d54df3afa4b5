/*
 * Builds the GET URL that requests native ads from the ad server, which is HOST_URL plus a fixed
 * path. The constructor fixes the publisher and slot query pair, and buildUrl() then appends
 * device, locale, network and app fields as extra "&key=value" pairs. It reads from DeviceUtils,
 * AdvertisingIdHelper and AdUrlBuilder.isRooted(). The params builder is a field that is never
 * reset, so each instance should build its URL only once.
 */
package com.dorlelor.adsdk.b;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.dorlelor.adsdk.c.AdvertisingIdHelper;
import com.dorlelor.adsdk.c.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimeZone;

public class AdRequestUrl {
    private Context context;
    private ConnectivityManager connectivityManager;
    private String url = AdUrlBuilder.HOST_URL + "/v3/api/nativeads?";
    private StringBuilder params;

    public AdRequestUrl(Context context, int publisher, int slot) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        params = new StringBuilder();
        url += "publisherid=" + publisher + "&slotid=" + slot;
    }

    /**
     * If encoding fails, the result is "". appendParam then drops that key completely rather than
     * sending an empty value.
     */
    public static String urlEncode(String data) {
        String result = "";
        try {
            result = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    private void appendParam(String key, String value) {
        // Skips a pair whose key is empty or whose value is null or empty, so absent data, such as
        // a gaid not yet loaded, leaves its key out of the URL.
        if (key.length() == 0 || value == null || value.length() == 0) return;

        params.append("&");
        params.append(key);
        params.append("=");
        params.append(value);
    }

    /**
     * The result is the base URL plus all the appended pairs. Calling it a second time appends
     * every key again, because params keeps what the first call added.
     */
    public String buildUrl() {
        // If any step throws, the catch stops further appending. The URL is still returned, with
        // only the pairs added before the failure.
        try {
            appendParam("lang", urlEncode(DeviceUtils.getLanguage(context)));
            appendParam("timestamp", urlEncode(Long.toString(System.currentTimeMillis())));
            appendParam("platform", urlEncode("android"));
            appendParam("osv", urlEncode(Build.VERSION.SDK));
            // densityDpi is an int but is formatted through Float.toString, so 480 is sent as
            // "480.0".
            appendParam("dpi", urlEncode(Float.toString(context.getResources().getDisplayMetrics().densityDpi)));
            appendParam("tzone", urlEncode(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)));
            appendParam(
                    "aid",
                    DeviceUtils.getAndroidId(context));
            appendParam("gaid", AdvertisingIdHelper.getAdvertisingId());
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A missing active network and a denied ACCESS_NETWORK_STATE permission both send
                // the same value, 0x8. Otherwise the value is the platform's network type
                // constant.
                int networkInfoType = networkInfo != null ? networkInfo.getType() : 0x8;
                appendParam("nt",
                        urlEncode(String.valueOf(networkInfoType)));
            } else {
                appendParam("nt", urlEncode(String.valueOf(0x8)));
            }
            appendParam("model", urlEncode(Build.MODEL));
            appendParam("brand", urlEncode(Build.BRAND));
            // gp is "1" when the com.android.vending package is present, and "0" otherwise.
            if (DeviceUtils.isPackageInstalled(context, "com.android.vending")) {
                appendParam("gp", "1");
            } else {
                appendParam("gp", "0");
            }
            // Sends "1" or "0" from AdUrlBuilder.isRooted().
            appendParam("root", String.valueOf(AdUrlBuilder.isRooted()));
            appendParam("versioncode", "3.1.0");
            appendParam("app_versioncode", String.valueOf(DeviceUtils.getVersionCode(context)));
            appendParam("app_name", context
                    .getPackageName());
        } catch (Exception e) {
        }
        return url + params.toString();
    }
}
