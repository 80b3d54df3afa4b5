package com.dorlelor.adsdk;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlelor.adsdk.b.AdRequestUrl;
import com.dorlelor.adsdk.c.Logger;
import com.dorlelor.adsdk.c.TextRequest;
import com.dorlelor.adsdk.c.VolleyHelper;
import com.dorlelor.adsdk.callback.AdCallback;
import com.dorlelor.adsdk.click.AdItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads native ads of one publisher slot from the ad server (AdRequestUrl, reply
 * {"ads":[ad record as AdItem reads it...]}) and wires an ad's
 * view for impressions and clicks. The listener hears the loaded ads, or onAdError when no ad
 * server answers or the reply can't be read.
 */
public class NativeAdsManager {

    public interface NativeAdListener {
        void onAdLoaded(ArrayList<AdItem> ads);

        void onAdError();

        void onAdOpened();

        void onAdClicked();
    }

    private Context context;
    private int publisher;
    private int slot;
    private int count;
    private boolean forceLoad;
    private boolean loading;
    private ArrayList<AdItem> ads = new ArrayList<AdItem>();
    private WebView webView;
    private NativeAdListener listener;

    public NativeAdsManager(Context context, int publisher, int slot, int count, String bannerId, String nativeId) {
        this.context = context;
        this.publisher = publisher;
        this.slot = slot;
        this.count = count;
    }

    /** Hears each loaded list of ads, or the failure of a load. */
    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** With force set, loadAds asks the server again even when ads are held. */
    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    public void loadAds() {
        if (loading || (!forceLoad && !ads.isEmpty())) {
            return;
        }
        loading = true;
        String url = new AdRequestUrl(context, publisher, slot).buildUrl() + "&num=" + count;
        TextRequest request = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading = false;
                forceLoad = false;
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("ads");
                    ads.clear();
                    for (int i = 0; i < array.length(); i++) {
                        ads.add(new AdItem(array.getJSONObject(i), context));
                    }
                } catch (Exception e) {
                    Logger.log("AdManager", "   bad ads reply " + e);
                    if (listener != null) {
                        listener.onAdError();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onAdLoaded(ads);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                Logger.log("AdManager", "   ads failed " + error);
                if (listener != null) {
                    listener.onAdError();
                }
            }
        });
        request.setTag(this);
        VolleyHelper.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Reports the ad's impression and makes a click on the view follow the ad's click url.
     */
    public void registerNativeView(final AdItem ad, View view) {
        ad.trackImpression();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView == null) {
                    webView = new WebView(context);
                    webView.setTag(false);
                }
                ad.setClickPending(true);
                ad.click(context, new AdCallback() {
                    @Override
                    public void onAdClicked() {
                        Logger.log("AdManager", "   clicked " + ad.getTitle());
                    }
                }, webView);
            }
        });
    }

    public void destroy() {
        VolleyHelper.getRequestQueue(context).cancelAll(this);
        loading = false;
        ads.clear();
    }
}
