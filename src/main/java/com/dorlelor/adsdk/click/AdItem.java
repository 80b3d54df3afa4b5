/*
 * Holds one ad's display data, either copied from a Facebook Audience Network NativeAd or parsed
 * from JSON, and runs its click flow. click picks a path from jumpMode and redirectMode: it can
 * load the click URL in a caller-supplied WebView whose client passes each redirect to handleUrl,
 * open the Play Store at once, or launch a browser. A Timer and TimerTask held statically on
 * DeviceUtils are shared by all items. handleUrl, FallbackWebViewClient and ClickTimeoutTask
 * cancel or fire them, and redirectDone records which side finished first. Click and impression
 * tracking URLs are sent as GET requests on a Volley queue.
 */
package com.dorlelor.adsdk.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.facebook.ads.NativeAd;
import com.dorlelor.adsdk.callback.AdCallback;
import com.dorlelor.adsdk.c.DeviceUtils;
import com.dorlelor.adsdk.c.Logger;
import com.dorlelor.adsdk.c.Prefs;
import com.dorlelor.adsdk.c.RefreshScheduler;
import com.dorlelor.adsdk.c.TextRequest;
import com.dorlelor.adsdk.c.UrlProvider;
import com.dorlelor.adsdk.c.VolleyHelper;

import java.util.Timer;

import org.json.JSONObject;

public class AdItem {
    private String iconUrl;
    private String title;
    private String body;
    private String coverImageUrl;
    private String callToAction;
    private String clickTrackUrl;
    private String impressionTrackUrl;
    private String clickUrl;
    String packageName;
    /**
     * click does nothing unless this is true, and click clears it at its end, so each
     * setClickPending(true) allows exactly one click.
     */
    private boolean clickPending;
    /**
     * From the "jump" key, default 1: the value 1 follows the click URL inside the app, and any
     * other value opens it in a browser.
     */
    private int jumpMode;
    /**
     * From the "redirect" key, default 1: with jumpMode 1, the value 1 waits for the chain to
     * reach a store URL and opens that. Any other value opens the store page for packageName at
     * once and still walks the click URL without opening the store again.
     */
    private int redirectMode;
    private NativeAd nativeAd;
    Context context;
    /**
     * Created lazily in click; handleUrl dereferences it, so handleUrl can run only after the
     * first click.
     */
    private UrlProvider hosts;
    AdCallback callback;
    private WebView webView;
    public boolean isNativeAd;

    /**
     * Set true by ClickTimeoutTask once the timeout has opened the store, so handleUrl and
     * FallbackWebViewClient skip a second open and report; click resets it to false.
     */
    boolean redirectDone;


    public AdItem() {
    }

    /**
     * Only text and the NativeAd are kept, and context stays null, so images load through the
     * NativeAd and trackImpression finds no impression URL.
     */
    public AdItem(NativeAd nativeAd) {
        this.title = nativeAd.getAdTitle();
        this.body = nativeAd.getAdBody();
        this.callToAction = nativeAd.getAdCallToAction();
        this.nativeAd = nativeAd;
        this.isNativeAd = true;
    }

    public AdItem(JSONObject jsonObject, Context context) {
        this.context = context;
        title = jsonObject.optString("title");
        body = jsonObject.optString("description");
        clickUrl = jsonObject.optString("click_url");
        iconUrl = jsonObject.optString("icon_url");
        packageName = jsonObject.optString("packagename");
        clickTrackUrl = jsonObject.optString("click_track_url");
        impressionTrackUrl = jsonObject.optString("impression_track_url");
        coverImageUrl = jsonObject.optString("coverimage_url");
        callToAction = jsonObject.optString("calltoaction");
        // optInt falls back to 1 when the key is missing or not numeric, which selects the in-app
        // redirect path.
        jumpMode = jsonObject.optInt("jump",1);
        redirectMode = jsonObject.optInt("redirect",1);
    }

    /**
     * If the Play Store app is installed, the URL goes to its AssetBrowserActivity as an explicit
     * intent; otherwise any ACTION_VIEW handler, such as a browser, gets it.
     * FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
     */
    static void openUrl(Context context, String url) {
        if (DeviceUtils.isPackageInstalled(context, "com.android.vending")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {

            }
        } else {
            try {
                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchBrowser);
            } catch (ActivityNotFoundException e) {
                //ignore
            }
        }
    }


    /**
     * Returns true when url is a store link, matched by the store host, market host or market
     * scheme from UrlProvider, and false otherwise, including for null. For a store link the
     * timeout has not handled yet, it opens the store (only when redirectMode is 1), reports the
     * click and cancels the shared timer. A true result tells the WebView clients to stop
     * following the chain.
     */
    boolean handleUrl(String url) {
        if (null != url) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (hosts.getPlayStoreHost().equals(host)) {
                if (!redirectDone) {
                    String marketAddress = url.replace("https://play.google.com/store/apps/details?id=", "market://details?id=");
                    if (redirectMode == 1) {
                        openUrl(context, marketAddress);
                    }
                    if (null != callback) {
                        callback.onAdClicked();
                    }
                    // Both are cancelled and set to null because a cancelled Timer or TimerTask
                    // cannot be scheduled again; click then creates fresh ones.
                    if (DeviceUtils.timerTask!=null){
                        DeviceUtils.timerTask.cancel();
                        DeviceUtils.timerTask = null;
                    }
                    if (DeviceUtils.timer!=null){
                        DeviceUtils.timer.cancel();
                        DeviceUtils.timer = null;
                    }
                }
                return true;
            } else if (hosts.getMarketHost().equals(host)) {
                if (!redirectDone) {
                    if (redirectMode == 1) {
                        openUrl(context, url);
                    }
                    if (null != callback) {
                        callback.onAdClicked();
                    }
                    if (DeviceUtils.timerTask!=null){
                        DeviceUtils.timerTask.cancel();
                        DeviceUtils.timerTask = null;
                    }
                    if (DeviceUtils.timer!=null){
                        DeviceUtils.timer.cancel();
                        DeviceUtils.timer = null;
                    }
                }
                return true;
            } else if (hosts.getMarketScheme().equals(scheme)) {
                if (!redirectDone) {
                    if (redirectMode == 1) {
                        openUrl(context, url);
                    }
                    if (null != callback) {
                        callback.onAdClicked();
                    }
                    if (DeviceUtils.timerTask!=null){
                        DeviceUtils.timerTask.cancel();
                        DeviceUtils.timerTask = null;
                    }
                    if (DeviceUtils.timer!=null){
                        DeviceUtils.timer.cancel();
                        DeviceUtils.timer = null;
                    }
                }
                return true;
            }
        }
        return false;
    }


    /**
     * Substitutes "GO" when the ad supplied no text, and stores it so later calls return the same
     * value.
     */
    public String getCallToAction() {
        if (TextUtils.isEmpty(callToAction)) {
            callToAction = "GO";
        }
        return callToAction;
    }

    /**
     * On the redirectMode 1 path webView may be null. The other in-app path calls getTag and
     * loadUrl on it directly, so it needs a non-null webView.
     */
    public void click(Context context, AdCallback adsdkCallback, WebView webView) {
        if (clickPending) {
            this.context = context;
            this.callback = adsdkCallback;
            this.webView = webView;

            if (null == hosts) {
                hosts = new UrlProvider();
            }


            if(jumpMode == 1) {
                if(redirectMode == 1) {
                    redirectDone = false;
                    if (null != webView) {
                        // Stops a page still loading from an earlier click, so its redirects do
                        // not reach handleUrl during this one.
                        webView.stopLoading();
                    }
                    // Clears a timeout left from a previous click, so that old task cannot open
                    // the store for this click.
                    if (DeviceUtils.timerTask != null) {
                        DeviceUtils.timerTask.cancel();
                        DeviceUtils.timerTask = null;
                    }

                    if (DeviceUtils.timer != null) {
                        DeviceUtils.timer.cancel();
                        DeviceUtils.timer = null;
                    }

                    // If clickUrl is already a store link, handleUrl opens it and nothing is
                    // loaded; otherwise the timeout is armed and the chain is followed in the
                    // WebView.
                    if (!handleUrl(clickUrl)) {
                        if (null == DeviceUtils.timer){
                            DeviceUtils.timer = new Timer();
                        }
                        if (null == DeviceUtils.timerTask){
                            DeviceUtils.timerTask = new ClickTimeoutTask(this);
                        }
                        // The delay is read from Prefs under RefreshScheduler's delay key, 6000 ms
                        // when unset. If no store URL is reached in that time, ClickTimeoutTask
                        // opens the store page for packageName instead.
                        DeviceUtils.timer.schedule(DeviceUtils.timerTask, Prefs.getLong(context,RefreshScheduler.getDelayKey(),6000));
                        if (null != webView) {
                            Object val = webView.getTag();
                            // The tag holds the ad whose client is installed, so a shared WebView
                            // gets a new client when another ad is clicked.
                            if (val != this) {
                                webView.setTag(this);
                                webView.setWebViewClient(new FallbackWebViewClient(this));
                            }
                            webView.loadUrl(clickUrl);
                        }

                    }
                } else {
                    // The store page opens first, so the WebView load only walks the click URL's
                    // redirects, and handleUrl reports the click on a store link without reopening
                    // it; no timeout is armed here.
                    openUrl(context,"market://details?id="+packageName);
                    redirectDone = false;
                    if (null != webView) {
                        webView.stopLoading();
                    }
                    if (!handleUrl(clickUrl)) {
                        Object val = webView.getTag();
                        if (val != this) {
                            webView.setTag(this);
                            webView.setWebViewClient(new UrlOverrideWebViewClient(this));
                        }
                        webView.loadUrl(clickUrl);
                    }
                }
            } else {
                // Any jumpMode other than 1 hands clickUrl to a browser intent and reports the
                // click at once, even when no activity could handle it.
                Context mContext = context;
                try {
                    Uri uriUrl = Uri.parse(clickUrl);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(launchBrowser);
                } catch (ActivityNotFoundException e) {
                    //ignore
                }
                if (null != callback){
                    callback.onAdClicked();
                }
            }
            Logger.log("AdManager", "   PS_click");
            //report the click to the tracking url
            if (!TextUtils.isEmpty(clickTrackUrl)) {
                TextRequest clickTrackRequest = new TextRequest(Request.Method.GET,
                        clickTrackUrl,
                        new ClickSuccessListener(this),
                        new ClickErrorListener(this));
                // A Volley request tag, which lets every request tagged "data" be cancelled
                // together with cancelAll.
                clickTrackRequest.setTag("data");
                VolleyHelper.getRequestQueue(context).add(clickTrackRequest);
            }

            clickPending = false;
        }
    }

    /**
     * Uses the NativeAd's icon when one is held, else loads iconUrl through Volley with the
     * context set by the JSON constructor or by click.
     */
    public void loadIcon(ImageView iconView) {
        if (null != nativeAd) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),iconView);
        } else {
            VolleyHelper.loadImage(context, iconView, iconUrl);
        }
    }

    public void setClickPending(boolean clickPending) {
        this.clickPending = clickPending;
    }

    public String getTitle() {
        return title;
    }

    public void loadCoverImage(ImageView view) {
        if (null != nativeAd) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(),view);
        } else {
            VolleyHelper.loadImage(context,view,coverImageUrl);
        }
    }

    public String getBody() {
        return body;
    }

    public String getPackageName() {
        return packageName;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    /**
     * Does nothing when the ad has no impression URL, which is the case for every NativeAd-backed
     * item.
     */
    public void trackImpression(){
        if (!TextUtils.isEmpty(impressionTrackUrl)){
            TextRequest clickTrackRequest = new TextRequest(Request.Method.GET,
                    impressionTrackUrl,
                    new ImpressionSuccessListener(this),
                    new ImpressionErrorListener(this));
            clickTrackRequest.setTag("data");
            VolleyHelper.getRequestQueue(context).add(clickTrackRequest);
        }
    }
}
