/*
 * Returns the fixed Play Store URL parts (scheme and hosts) and the SDK config URL. That URL is
 * HOST_URL plus the device country from DeviceUtils.getCountryCode, for example
 * ".../adsdk/v1/sdk_config?campaign=us".
 */
package com.dorlelor.adsdk.c;

import android.content.Context;

public class UrlProvider {

    public String getMarketScheme() {
        return "market";

    }

    public String getPlayStoreHost() {
        return "play.google.com";
    }

    public String getMarketHost() {
        return "market.android.com";
    }

    /**
     * config url
     */
    public String getConfigUrl(Context context){
        String url = com.dorlelor.adsdk.b.AdUrlBuilder.HOST_URL + "/v1/sdk_config?campaign="+DeviceUtils.getCountryCode(context);
        return url;
    }
}
