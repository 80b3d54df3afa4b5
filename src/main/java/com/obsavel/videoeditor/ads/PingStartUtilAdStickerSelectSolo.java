/*
 * Keeps one helper per process that owns a static native ad manager for the sticker select slot
 * and offers its ads as AdAppInfo entries through the sticker select traffic control interface.
 * getInstace builds it once, and init chooses the slot and placement by app version and attaches
 * PingStartStickerSelectAdListener. That listener appends loaded ads to the static list and
 * rebuilds the info list that getAdData returns. adsClickEvent registers a view for the ad with a
 * matching title, and it tracks titles and view flags so repeated calls are skipped until
 * initSoloTitleList clears them.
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

public class PingStartUtilAdStickerSelectSolo implements AppStickerSelectTrafficControl.AdVertisingStickerSelectDataListener {

    private static final String TAG = "PingStartUtilAdStickerSelectSolo";
    /**
     * Set by the first getInstace call. Its Activity is the one kept in mActivity.
     */
    private static PingStartUtilAdStickerSelectSolo pingStartUtil;
    private final int APP_ID = 1012;
    private final int SLOT_ID_LAB = 1771;
    private final int SLOT_ID_MAIN = 1775;
    private int SLOT_ID = SLOT_ID_MAIN;
    private final String PLACEMENT_ID_LABS = "YOUR_STICKER_SELECT_PLACEMENT_ID_LABS";
    private final String PLACEMENT_ID_MAIN = "YOUR_STICKER_SELECT_PLACEMENT_ID_MAIN";
    private String placement_id = PLACEMENT_ID_MAIN;
    Activity mActivity;

    /**
     * Titles already registered by adsClickEvent, kept apart from the flags below and emptied only
     * by initSoloTitleList.
     */
    private static ArrayList<String> soloTitleList = new ArrayList<String>();
    /**
     * View flags passed with each registration, appended alongside soloTitleList.
     */
    private static ArrayList<String> viewFlagList = new ArrayList<String>();

    static ArrayList<AdItem> nativeAdsList = new ArrayList<AdItem>();
    private static NativeAdsManager nativeAdsManager;
    private ArrayList<AdAppInfo> mAdAppInfos;


    private PingStartUtilAdStickerSelectSolo(Activity mActivity) {
        // mActivity has to be set before init, because the listener created there reads it.
        this.mActivity = mActivity;
        init(mActivity);
    }
    public static PingStartUtilAdStickerSelectSolo getInstace(Activity mActivity) {
        if (pingStartUtil == null) {
            pingStartUtil = new PingStartUtilAdStickerSelectSolo(mActivity);
        }
        return pingStartUtil;
    }

    public void init(Activity activity) {
        LogUtil.debug(TAG, "PingStartUtilAdStickerSelectSolo init");
        // Still null during construction, because getInstace assigns the field only after the
        // constructor returns. So the manager is built for the first instance only.
        if (pingStartUtil == null) {
            // Standard builds take the main slot and placement and lab builds take the lab ones.
            // Otherwise the main defaults stay.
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
            nativeAdsManager.setListener(new PingStartStickerSelectAdListener(this));
        }
    }

    @Override
    public List<AdAppInfo> getAdData() {
        // Null until the first batch loads, then the latest rebuilt list.
        return mAdAppInfos;
    }

    @Override
    public void preAdLoad() {
        LogUtil.debug(TAG, "PingStartUtilAdStickerSelectSolo preAdLoad");
        loadAds();
    }

    @Override
    public boolean onCliclAdItem() {
        LogUtil.debug(TAG, "PingStartUtilAdStickerSelectSolo onCliclAdItem 时间"+ TimeUtil.currentTimeMillis());
        // Always reports the click as handled.
        return true;
    }

    private void loadAds() {
    }

    @Override
    public void destoryAd() {
        LogUtil.debug(TAG, "PingStartUtilAdStickerSelectSolo destoryAd");
        nativeAdsManager.destroy();
    }

    final void parseAdAppInfosFormCampaigns(List<AdItem> campaigns) {

        // A fresh list is built from every campaign passed in, so a list returned earlier by
        // getAdData is left as it was.
        mAdAppInfos = new ArrayList<AdAppInfo>();
        for (AdItem campaign : campaigns) {
            mAdAppInfos.add(CampaignToAdAppInfo(campaign));

        }

    }

    private AdAppInfo CampaignToAdAppInfo(AdItem campaign) {

        // Body, title and package come from the ad. The ids and download URL get fixed empty
        // values, and the channel is PINGSTART.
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

    private String toUtf8(String str) {
        String result = str;
        try {
            result = new String(result.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void adsClickEvent(int i, final ImageView frameImg, View clickView, String title, String viewFlag) {
        for (int j = 0; j < nativeAdsList.size(); j++) {
            AdItem adItem = nativeAdsList.get(j);

            // Every ad with an equal title goes through this block. The icon is reloaded into
            // frameImg before the duplicate check, so it loads even when registration is skipped.
            if (adItem.getTitle().equals(title)) {
                adItem.loadIcon(frameImg);

                // A title already registered for this view flag is not registered again
                if (soloTitleList.contains(title) && viewFlagList.contains(viewFlag)) {
                    // The two lists are checked separately, not as pairs. After (A, x) and (B, y)
                    // are registered, a call with (A, y) also returns here. The return leaves the
                    // whole loop, so later ads with the same title are not reached either.
                    return;
                }
                // Title and flag are appended as separate entries on every registration.
                soloTitleList.add(title);
                viewFlagList.add(viewFlag);
                nativeAdsManager.registerNativeView(adItem, clickView);
            }
        }
    }

    /**
     * New empty lists let every title be registered again by the next adsClickEvent calls.
     */
    public static void initSoloTitleList() {
        soloTitleList = new ArrayList<String>();
        viewFlagList = new ArrayList<String>();
    }

}
