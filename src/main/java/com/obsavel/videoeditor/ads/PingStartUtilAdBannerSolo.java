/*
 * Keeps one helper per process that owns a static native ad manager for the banner slot and serves
 * its ads as AdAppInfo entries through the banner traffic control interface. getInstace builds the
 * instance once, and its init picks the slot and placement by app version and attaches
 * PingStartBannerAdListener. That listener fills the static ad list and calls
 * parseAdAppInfosFormCampaigns, and getAdData then returns the result. adsClickEvent links a shown
 * view back to its ad by title so the manager can register it.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dorlelor.adsdk.NativeAdsManager;
import com.dorlelor.adsdk.click.AdItem;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PingStartUtilAdBannerSolo implements AppBannerTrafficControl.AdVertisingBannerDataListener {
    private static final String TAG = "PingStartUtilAdBanner";
    /**
     * Created on the first getInstace call. Later calls return it and ignore their Activity
     * argument, so it keeps the first activity.
     */
    private static PingStartUtilAdBannerSolo pingStartUtil;

    private final int APP_ID = 1012;
    private final int SLOT_ID_LAB = 1770;
    private final int SLOT_ID_MAIN = 1774;
    private int SLOT_ID = SLOT_ID_MAIN;
    private final String PLACEMENT_ID_LABS = "YOUR_BANNER_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_MAIN = "YOUR_BANNER_PLACEMENT_ID_MAIN";
    private String placement_id = PLACEMENT_ID_MAIN;

    private static NativeAdsManager nativeAdsManager;
    /**
     * Static and appended to on every load, so it holds ads from all batches. adsClickEvent
     * searches it by title.
     */
    static ArrayList<AdItem> nativeAdsList = new ArrayList<AdItem>();
    Activity mActivity;
    private ArrayList<AdAppInfo> mAdAppInfos;


    private PingStartUtilAdBannerSolo(Activity mActivity) {
        // mActivity must be set before init, because the listener created there uses it for icon
        // views.
        this.mActivity = mActivity;
        init(mActivity);
    }
    public static PingStartUtilAdBannerSolo getInstace(Activity mActivity) {
        if (pingStartUtil == null) {
            pingStartUtil = new PingStartUtilAdBannerSolo(mActivity);
        }

        return pingStartUtil;
    }

    public void init(Activity activity) {
        LogUtil.debug(TAG, "PingStartUtilAdBanner init");
        // pingStartUtil is still null while the constructor runs, because getInstace assigns it
        // only after construction returns. So this block runs for the first instance, and a later
        // direct init call on that instance skips it.
        if (pingStartUtil == null) {
            // Standard builds use the main slot and placement, and lab builds use the lab pair. If
            // neither check matches, the fields keep their main defaults.
            if (VideoEditorApplication.isStandardVersion()) {
                SLOT_ID = SLOT_ID_MAIN;
                placement_id = PLACEMENT_ID_MAIN;
            } else if (VideoEditorApplication.isLabVersion()) {
                SLOT_ID = SLOT_ID_LAB;
                placement_id = PLACEMENT_ID_LABS;
            } else if (VideoEditorApplication.isStandardVersion()) {
                SLOT_ID = SLOT_ID_MAIN;
                placement_id = PLACEMENT_ID_MAIN;
            }
            nativeAdsManager = new NativeAdsManager(activity, APP_ID, SLOT_ID, 5, placement_id, placement_id);
            nativeAdsManager.setListener(new PingStartBannerAdListener(this));
        }
    }

    @Override
    public List<AdAppInfo> getAdData() {
        // Null until the first onAdLoaded. After that it is the list from the latest rebuild.
        return mAdAppInfos;
    }

    @Override
    public void preAdLoad() {
        LogUtil.debug(TAG, "PingStartUtilAdBanner preAdLoad");
        loadAds();
    }

    @Override
    public boolean onCliclAdItem() {
        LogUtil.debug(TAG, "PingStartUtilAdBanner onCliclAdItem 时间"+ TimeUtil.currentTimeMillis());
        // Always reports the click as handled.
        return true;
    }

    private void loadAds() {
    }

    @Override
    public void destoryAd() {
        LogUtil.debug(TAG, "PingStartUtilAdBanner destoryAd");
        // Destroys the static manager that init created for the first instance.
        nativeAdsManager.destroy();
    }

    private String toUtf8(String str) {
        String result = str;
        try {
            result = new String(result.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    final void parseAdAppInfosFormCampaigns(List<AdItem> campaigns) {

        // A new list replaces the old one, so a list obtained earlier from getAdData is not
        // updated.
        mAdAppInfos = new ArrayList<AdAppInfo>();
        for (AdItem campaign : campaigns) {
            mAdAppInfos.add(CampaignToAdAppInfo(campaign));
        }

    }

    private AdAppInfo CampaignToAdAppInfo(AdItem campaign) {

        // Only body, title and package come from the ad. The response ids and download URL are set
        // to fixed empty values, and the channel is marked as PINGSTART.
        AdAppInfo adAppInfo = new AdAppInfo();
        adAppInfo.setAppdis(campaign.getBody());
        adAppInfo.setAppName(campaign.getTitle());
        adAppInfo.setReponseId("");
        adAppInfo.setReponseId_MobVista(0L);
        adAppInfo.setDownUrl("");
        adAppInfo.setPkgName(campaign.getPackageName());
        adAppInfo.setChannel("PINGSTART");

        return adAppInfo;
    }

    public static void adsClickEvent(final ImageView frameImg, View clickView, String title) {

        // Every stored ad whose title equals title is registered against clickView. There is no
        // check for earlier registrations, so calling again registers again.
        for (int i = 0; i < nativeAdsList.size(); i++) {
            AdItem adItem = nativeAdsList.get(i);
            if (adItem.getTitle().equals(title)) {
                adItem.loadIcon(frameImg);

                nativeAdsManager.registerNativeView(adItem, clickView);
            }
        }
    }

}
