/*
 * Coordinates the app's shuffle-icon advertising from one shared instance: getShuffleAdType
 * fetches the channel configuration once, stores it, splits its items into one ShuffleItem per
 * page, saves the chosen channels in UserPrefs and posts ad initialisation to the given Handler.
 * onClickAd sends a click to the channel's ad or to a fallback page. It keeps offline clicks in
 * shared preferences and reports them with the next online click. showTips and setShowTips use
 * each page's interval and a second, persisted counter to decide whether the tip bubble appears.
 * myHandler is only assigned by getShuffleAdType, and the per-page tip checks post to it, so that
 * call must come first.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.obsavel.videoeditor.UserPrefs;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.activity.ShufflePageActivity;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.bean.AppInfoRequestParam;
import com.obsavel.videoeditor.bean.AppWallResponse;
import com.obsavel.videoeditor.bean.OnClickShuffleIconRequest;
import com.obsavel.videoeditor.bean.ShuffleAdResponse;
import com.obsavel.videoeditor.bean.ShuffleAdResponse.ShuffleItem;
import com.obsavel.videoeditor.bean.ShuffleAdsRequestParam;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Most state lives on the instance returned by getInstace. initAdData also calls adPreLoad on that
 * shared instance, so a listener set there is never held by an instance built with the public
 * constructor.
 */
public class AdTrafficControl {

    /**
     * Starts as an empty response so getmAppWallResponse never returns null before the first
     * app-wall request succeeds.
     */
    private AppWallResponse mAppWallResponse = new AppWallResponse();
    /**
     * Set by adPreLoad and never cleared, not even by adClear. Whether it is non-null decides
     * which branch onClickAd takes.
     */
    private AdVertisingDataListener mAdVertisingDataListener;
    private static AdTrafficControl adTrafficControl;
    private ShuffleAdResponse mShuffleAdResponse = new ShuffleAdResponse();
    /**
     * Filled only when the shuffle config request fails, from the interval saved in UserPrefs by
     * an earlier successful request. A success saves the interval to UserPrefs but leaves this
     * field unchanged.
     */
    public static long interval_time = 0;
    public static long ad_show_time = 0;
    /**
     * Cool-down length in milliseconds: 1000 * 60 = 60000, so at most one successful app-wall
     * request per minute.
     */
    private final int Cooling_time = 1000 * 60;
    /**
     * True from a successful getAd_type response until the startCooling thread wakes up. While it
     * is true, getAd_type sends nothing.
     */
    private boolean coooling = false;
    private VSCommunityRequest mCommunityRequest;
    /**
     * Starts true and is set to false by getShuffleAdType before its request is sent, so the
     * config is requested once per instance. isShowTips reports false until then.
     */
    private boolean isFristOpenApp = true;
    /**
     * Per-page config items, filled by setmShuffleAdResponse from the items' page names. Each one
     * stays null until a response contains that page, and every per-page check treats null as "no
     * config".
     */
    private ShuffleAdResponse.ShuffleItem mainActivityShuffle;
    private ShuffleAdResponse.ShuffleItem dowmLoadstickActivityShuffle;
    private ShuffleAdResponse.ShuffleItem shareActivityShuffle;
    private ShuffleAdResponse.ShuffleItem chooserActivityShuffle;
    private ShuffleAdResponse.ShuffleItem mainEditorActivityShuffle;
    /**
     * A single flag shared by all pages: each showTips or setShowTips call overwrites it for
     * whichever page it was given. isShowTips() hides it until the first config request has been
     * made.
     */
    private boolean isShowTips = true;
    public static final String MAIN_PAGE = "MAIN";
    public static final String SHARE_PAGE = "SHARE";
    public static final String STICKER_PAGE = "STICKER";
    public static final String STICKERSELECT_PAGE = "STICKERSELECT";
    public static final String CHOOSER_PAGE = "CHOOSER";
    public static final String MAIN_EDITOR_PAGE = "MAIN_EDITOR";
    /**
     * Local copies of the tip counters stored under the "xvideoshoweditor_<page>" preference keys.
     * They are recomputed from those keys on every check.
     */
    private int mainOnClickTotal = 0;
    private int shareOnClickTotal = 0;
    private int stickerOnClickTotal = 0;
    private int chooserOnClickTotal = 0;
    private int mainEditorOnClickTotal = 0;
    /**
     * Cleared by onClickAd when that page's ad is clicked, and set back to true by the matching
     * is...PageShowTips once the page's interval has been reached.
     */
    private boolean isMainActivityFristClick = true;
    private boolean isShareActivityFristClick = true;
    private boolean isStickerActivityFristClick = true;
    private boolean isChooserActivityFristClick = true;
    private boolean isMainEditorActivityFristClick = true;
    private Handler myHandler;

    /**
     * Returns null when external storage is not mounted or the DCIM directory is unavailable.
     * Otherwise it returns a Uri for Camera/IMG_<mediaName>.jpg under DCIM, after deleting any
     * file already at that path so the caller writes a new one.
     */
    public static Uri getOutputMediaFile(String mediaName) {
        Uri path = null;
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File mediaStorageDir = FileManager.getDcimDir();
        if (mediaStorageDir != null) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "Camera"
                    + File.separator
                    + "IMG_" + mediaName + ".jpg");
            // The old file is deleted here, which frees the name and means an earlier image with
            // the same mediaName is lost.
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
            path = Uri.fromFile(mediaFile);

        }
        return path;
    }

    /**
     * Contract for a channel's locally driven ads: adPreLoad calls preAdLoad right after storing
     * the listener, adClear calls destoryAd, and getAdDate forwards to getAdData. onClickAd calls
     * onCliclAdItem on every non-FACEBOOK click with a listener present, even when offline, and
     * opens the fallback store page if it returns false.
     */
    public interface AdVertisingDataListener {
        /**
         * 能够获取本地广告时，调用此方法获取广告数据
         */
        List<AdAppInfo> getAdData();

        /**
         * 预加载广告时调用此方法
         */
        void preAdLoad();

        /**
         * 销毁广告回调
         */
        void destoryAd();

        /**
         * 点击广告时候回调,当不能获取网络时，进入默认广告界面 return true: 表示不进入默认广告界面
         */
        boolean onCliclAdItem();
    }

    /**
     * Replaces any earlier listener and starts its preload right away. A null argument throws when
     * preAdLoad is called.
     */
    public void adPreLoad(AdVertisingDataListener mDefaultUtils) {
        this.mAdVertisingDataListener = mDefaultUtils;
        this.mAdVertisingDataListener.preAdLoad();
    }

    /**
     * Only tells the listener to release its ads; the reference is kept, so onClickAd still takes
     * the listener branch afterwards.
     */
    public void adClear() {
        if (null != mAdVertisingDataListener) {
            mAdVertisingDataListener.destoryAd();
        }
    }

    /**
     * Created lazily on the first call and reused by every later call.
     */
    public static AdTrafficControl getInstace() {
        if (adTrafficControl == null) {
            adTrafficControl = new AdTrafficControl();
        }
        return adTrafficControl;
    }

    public AdTrafficControl() {

    }

    /**
     * 点击广告事件 ，根据渠道加载，没有网络，从本地数据中加载
     */

    public void onClickAd(final Context context, String pageName) {
        try {
            // The channel branch is taken when a listener exists or the saved shuffle channel is
            // "FACEBOOK". Otherwise the click goes to notNetWorkOnClick, which opens the shuffle
            // page instead.
            if (mAdVertisingDataListener != null
                    || UserPrefs.getShuffleChannel(context).equals("FACEBOOK")) {
                // Maps the page to a numeric placement, 1 for MAIN through 5 for MAIN_EDITOR.
                // STICKERSELECT and unknown names leave the placement from the previous click.
                if (pageName.equals(MAIN_PAGE)) {
                    AdPlacementConstant.placement = 1;
                } else if (pageName.equals(SHARE_PAGE)) {
                    AdPlacementConstant.placement = 2;
                } else if (pageName.equals(STICKER_PAGE)) {
                    AdPlacementConstant.placement = 3;
                } else if (pageName.equals(CHOOSER_PAGE)) {
                    AdPlacementConstant.placement = 4;
                } else if (pageName.equals(MAIN_EDITOR_PAGE)) {
                    AdPlacementConstant.placement = 5;
                }
                /**facebook 广告点击埋点相关 begin**/
                if (UserPrefs.getShuffleChannel(context).equals("FACEBOOK")) {
                    MobclickAgent.onEvent(context, "SHUFFLE_AD_CLICK_FACEBOOK_GET_AD");
                    // The FACEBOOK ad is shown only when material is loaded and a next native ad
                    // is available. Otherwise the click falls back to the default store page.
                    if (FaceBookNativeAdForShuffleIcon.getInstace().material != null && FaceBookNativeAdForShuffleIcon.getInstace().getNextNativeAd() != null) {
                        MobclickAgent.onEvent(context, "SHUFFLE_AD_CLICK_FACEBOOK_SHOW_AD");
                        FacebookAdShuffleClickAd.getInstace().show(context);
                    } else {
                        LogUtil.info(
                                "AdTrafficControl", "广告加载失败，加载默认的广告");
                        defultOnclick(context);
                    }
                }
                /**facebook 广告点击埋点相关 end**/
                else if (mAdVertisingDataListener == null || !mAdVertisingDataListener.onCliclAdItem()
                        || !VSCommunityUtils.isConnectNetWork(context, false)) {
                    LogUtil.info(
                            "AdTrafficControl", "广告加载失败，加载默认的广告");
                    defultOnclick(context);
                }

                // Clearing the first-click flag is what makes the next showTips call for this page
                // switch to interval counting in the is...PageShowTips methods.
                if (pageName.equals(MAIN_PAGE)) {
                    isMainActivityFristClick = false;
                } else if (pageName.equals(SHARE_PAGE)) {
                    isShareActivityFristClick = false;
                } else if (pageName.equals(STICKER_PAGE)) {
                    isStickerActivityFristClick = false;
                } else if (pageName.equals(CHOOSER_PAGE)) {
                    isChooserActivityFristClick = false;
                } else if (pageName.equals(MAIN_EDITOR_PAGE)) {
                    isMainEditorActivityFristClick = false;
                }

                // 点击事件统计。当没有网络时，保存本地点击次数。
                if (!VSCommunityUtils.isConnectNetWork(context, false)) {
                    saveLocalOnclickCount(context, pageName);
                }
                //有网络时，发送数据给后台
                else {
                    sendOnClickShuffleAd(context, pageName);
                }
            } else {
                notNetWorkOnClick(context, pageName);
            }
        } catch (Exception e) {
            LogUtil.info(
                    "AdTrafficControl", e.getMessage());
        }
    }

    /**
     * 保存离线点击事件个数
     */
    public void saveLocalOnclickCount(Context context, String pageName) {

        // Read-increment-write on the page's offline counter, for example a stored 2 becomes 3.
        // Unlike the tip counters, STICKERSELECT has its own key here, and unknown page names
        // change nothing.
        if (pageName.equals(MAIN_PAGE)) {
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_mainActivitylocalonclickcount",
                    VsCommunityKeySharedPreferences.getInt(context,
                            "xvideoshoweditor_mainActivitylocalonclickcount") + 1);
        } else if (pageName.equals(SHARE_PAGE)) {
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_ShareActivitylocalonclickcount",
                    VsCommunityKeySharedPreferences.getInt(context,
                            "xvideoshoweditor_ShareActivitylocalonclickcount") + 1);
        } else if (pageName.equals(STICKER_PAGE)) {
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_stickerActivitylocalonclickcount",
                    VsCommunityKeySharedPreferences.getInt(context,
                            "xvideoshoweditor_stickerActivitylocalonclickcount") + 1);
        } else if (pageName.equals(STICKERSELECT_PAGE)) {
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_ConfigstickerActivitylocalonclickcount",
                    VsCommunityKeySharedPreferences.getInt(context,
                            "xvideoshoweditor_ConfigstickerActivitylocalonclickcount") + 1);
        } else if (pageName.equals(CHOOSER_PAGE)) {
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_chooserActivitylocalonclickcount",
                    VsCommunityKeySharedPreferences.getInt(context,
                            "xvideoshoweditor_chooserActivitylocalonclickcount") + 1);
        } else if (pageName.equals(MAIN_EDITOR_PAGE)) {
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_maineditorActivitylocalonclickcount",
                    VsCommunityKeySharedPreferences.getInt(context,
                            "xvideoshoweditor_maineditorActivitylocalonclickcount") + 1);
        }
    }

    /**
     * 取出本地点击事件次数，并清0
     */
    private int getLocalOnclickAndClearCount(Context context, String pageName) {
        // Returns the page's stored offline click count and writes 0 back in its place, so each
        // backlog is reported only once. Unknown page names return 0 and touch no key.
        int count = 0;
        if (pageName.equals(MAIN_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(context,
                    "xvideoshoweditor_mainActivitylocalonclickcount");
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_mainActivitylocalonclickcount", 0);
        } else if (pageName.equals(SHARE_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(context,
                    "xvideoshoweditor_ShareActivitylocalonclickcount");
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_ShareActivitylocalonclickcount", 0);
        } else if (pageName.equals(STICKER_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(context,
                    "xvideoshoweditor_stickerActivitylocalonclickcount");
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_stickerActivitylocalonclickcount", 0);
        } else if (pageName.equals(STICKERSELECT_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(context,
                    "xvideoshoweditor_ConfigstickerActivitylocalonclickcount");
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_ConfigstickerActivitylocalonclickcount", 0);
        } else if (pageName.equals(CHOOSER_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(context,
                    "xvideoshoweditor_chooserActivitylocalonclickcount");
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_chooserActivitylocalonclickcount", 0);
        } else if (pageName.equals(MAIN_EDITOR_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(context,
                    "xvideoshoweditor_maineditorActivitylocalonclickcount");
            VsCommunityKeySharedPreferences.put(context,
                    "xvideoshoweditor_maineditorActivitylocalonclickcount", 0);
        }
        return count;
    }

    /**
     * 未加载广告时点击广告所做的动作
     */
    private void notNetWorkOnClick(Context context, String pageName) {
        // Opens the shuffle page for this page name. Whatever pageName is, it clears
        // isMainActivityFristClick only. It stores an offline click only when there is no network,
        // and on this path online clicks are not reported.
        defultOnclick(context, pageName);
        isMainActivityFristClick = false;
        if (!VSCommunityUtils.isConnectNetWork(context, false)) {
            saveLocalOnclickCount(context, pageName);
        }
    }

    /**
     * 是否显示提示气泡 只有点击一次为true;一次点击过后为false; 本地点击次数到间距次数时为true
     */
    public void showTips(Context context, String pageName) {

        // Each block acts only for its own page. Once the page has been clicked, setShowTips
        // recomputes the flag through the interval counter. Before the first click, the flag comes
        // from comparing that counter with the interval.
        if (pageName.equals(MAIN_PAGE) && !isMainActivityFristClick) {
            setShowTips(context, false, pageName);
        } else if (pageName.equals(MAIN_PAGE) && isMainActivityFristClick) {
            isShowTips = nextInterval_timeCompreLocal(context, MAIN_PAGE);
        }

        if (pageName.equals(SHARE_PAGE) && !isShareActivityFristClick) {
            setShowTips(context, false, pageName);
        } else if (pageName.equals(SHARE_PAGE) && isShareActivityFristClick) {
            isShowTips = nextInterval_timeCompreLocal(context, SHARE_PAGE);
        }

        if (pageName.equals(STICKER_PAGE) && !isStickerActivityFristClick) {
            setShowTips(context, false, pageName);
        } else if (pageName.equals(STICKER_PAGE) && isStickerActivityFristClick) {
            isShowTips = nextInterval_timeCompreLocal(context, STICKER_PAGE);
        }

        if (pageName.equals(CHOOSER_PAGE) && !isChooserActivityFristClick) {
            setShowTips(context, false, pageName);
        } else if (pageName.equals(CHOOSER_PAGE) && isChooserActivityFristClick) {
            isShowTips = nextInterval_timeCompreLocal(context, CHOOSER_PAGE);
        }

        if (pageName.equals(MAIN_EDITOR_PAGE) && !isMainEditorActivityFristClick) {
            setShowTips(context, false, pageName);
        } else if (pageName.equals(MAIN_EDITOR_PAGE) && isMainEditorActivityFristClick) {
            isShowTips = nextInterval_timeCompreLocal(context, MAIN_EDITOR_PAGE);
        }
    }

    /**
     * 比较广告位下次弹出气泡的间隔点击数与本地点击数
     */

    private boolean nextInterval_timeCompreLocal(Context context, String pageName) {
        // Defaults to true, so a page with no config item, or an unknown page, shows the tip.
        boolean result = true;
        if (pageName.equals(MAIN_PAGE) && mainActivityShuffle != null) {
            // True when the tip counter is 0 or already exceeds the interval. For interval 3:
            // count 0 gives true, 3 gives false, 4 gives true.
            result = getLocalOnclickCount(context, pageName) == 0 ? true : mainActivityShuffle
                    .getInterval_time() < getLocalOnclickCount(context, pageName) ? true : false;
        } else if (pageName.equals(SHARE_PAGE) && shareActivityShuffle != null) {
            result = getLocalOnclickCount(context, pageName) == 0 ? true : shareActivityShuffle
                    .getInterval_time() < getLocalOnclickCount(context, pageName) ? true : false;
        } else if (pageName.equals(STICKER_PAGE)
                && dowmLoadstickActivityShuffle != null) {
            result = getLocalOnclickCount(context, pageName) == 0 ? true : dowmLoadstickActivityShuffle
                    .getInterval_time() < getLocalOnclickCount(context, pageName) ? true : false;
        } else if (pageName.equals(STICKER_PAGE)
                && stickerSelectActivityShuffle != null) {
            result = getLocalOnclickCount(context, pageName) == 0 ? true : stickerSelectActivityShuffle
                    .getInterval_time() < getLocalOnclickCount(context, pageName) ? true : false;
        } else if (pageName.equals(CHOOSER_PAGE)
                && chooserActivityShuffle != null) {
            result = getLocalOnclickCount(context, pageName) == 0 ? true : chooserActivityShuffle
                    .getInterval_time() < getLocalOnclickCount(context, pageName) ? true : false;
        } else if (pageName.equals(MAIN_EDITOR_PAGE)
                && mainEditorActivityShuffle != null) {
            result = getLocalOnclickCount(context, pageName) == 0 ? true : mainEditorActivityShuffle
                    .getInterval_time() < getLocalOnclickCount(context, pageName) ? true : false;
        }
        return result;
    }

    /**
     * 点击事件上报
     */
    public void sendOnClickShuffleAd(Context context, String pageName) {
        // Picks the config item whose page and icon id go into the report. When there is none,
        // nothing is sent and the stored offline count stays for a later report.
        ShuffleItem osg = null;
        if (pageName.equals(MAIN_PAGE)) {
            osg = mainActivityShuffle;
        } else if (pageName.equals(SHARE_PAGE)) {
            osg = shareActivityShuffle;
        } else if (pageName.equals(STICKER_PAGE)) {
            osg = dowmLoadstickActivityShuffle;
        } else if (pageName.equals(STICKERSELECT_PAGE)) {
            osg = stickerSelectActivityShuffle;
        } else if (pageName.equals(CHOOSER_PAGE)) {
            osg = chooserActivityShuffle;
        } else if (pageName.equals(MAIN_EDITOR_PAGE)) {
            osg = mainEditorActivityShuffle;
        }
        if (osg == null) {
            LogUtil.info(
                    "AdTrafficControl", "广告位置数据获取错误，点击数据统计不准确");
        } else {
            OnClickShuffleIconRequest onClickAdRequest = new OnClickShuffleIconRequest();
            onClickAdRequest.setActionId("/shuffleClient/clickShuffle.htm");
            onClickAdRequest.setPage(osg.getPage());
            // The count sent is the stored offline backlog plus this click. For example, two
            // stored offline clicks make the report count 3, and the stored value becomes 0. It is
            // cleared before the request is sent, so it is not restored if the request fails.
            int onClickCount = getLocalOnclickAndClearCount(context, pageName) + 1;
            onClickAdRequest.setClickCount(onClickCount);
            // The channel id comes from the whole shuffle response, not from the item, so it is
            // whatever setmShuffleAdResponse last stored.
            onClickAdRequest.setChannelId(getmShuffleAdResponse().getChannel_id());
            onClickAdRequest.setIconId(osg.getIcon_id());
            mCommunityRequest = VSCommunityRequest.getInstance();
            // putParam registers the request body and callback before sendRequest fires it. The
            // callback only logs, and only when statu is 1.
            mCommunityRequest.putParam(onClickAdRequest, context, new VSApiInterFace() {

                @Override
                public void VideoShowActionApiCallBake(String actionName,
                                                       int statu, String responeString) {
                    if (statu == 1) {
                        LogUtil.info("AdTrafficControl",
                                String.format(
                                        "actionID=%s,code =%d,msg = %s",
                                        actionName, statu, responeString));
                    }
                }
            });
            String actionId = "/shuffleClient/clickShuffle.htm";
            mCommunityRequest.sendRequest(actionId);
        }
    }


    public void makeReadTips() {

    }

    /**
     * 去随机广告加载页面
     */
    private void defultOnclick(Context context, String shuffleSrc) {
        // The page name travels as the "pageName" extra so ShufflePageActivity knows which
        // placement opened it.
        Intent intent = new Intent(context, ShufflePageActivity.class);
        intent.putExtra("pageName", shuffleSrc);
        context.startActivity(intent);

    }

    /**
     * 打开默认推荐应用的应用商店页面
     */
    private void defultOnclick(Context context) {
        try {
            // When the store app is installed, an explicit intent goes to its browser activity
            // with a market: link, and the method returns at once.
            if (VideoEditorApplication.isGooglePlayInstalled()) {
                Intent market = new Intent();
                market.setAction(Intent.ACTION_VIEW);
                market.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");
                market.setData(Uri
                        .parse("market://details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
                context.startActivity(market);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Fallback: a plain ACTION_VIEW of an https store link, which any app that handles web
            // links can open. A failure here is only printed.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地广告数据
     *
     * @return 广告数据
     */
    public List<AdAppInfo> getAdDate() {
        // Returns null when no listener has been set by adPreLoad.
        return mAdVertisingDataListener != null ? mAdVertisingDataListener.getAdData() : null;
    }

    /**
     * 请求广告墙数据
     */
    public void getAd_type(final Context mContext, final Handler myHandler) {
        // While the one-minute cool-down runs, the call is dropped with only a log line, and no
        // request or callback happens.
        if (coooling) { // 冷却中。。。
            LogUtil.info(
                    "AdTrafficControl", "冷却中。。。。");
        } else {
            AppInfoRequestParam mParam = new AppInfoRequestParam();
            String actionId = "/appClient/getAppWallData.htm";
            mParam.setActionId(actionId);
            mCommunityRequest = VSCommunityRequest.getInstance();
            mCommunityRequest.putParam(mParam, mContext, new VSApiInterFace() {

                @Override
                public void VideoShowActionApiCallBake(String actionName,
                                                       int statu, String responeString) {

                    if (statu == 1) {
                        LogUtil.info(
                                "AdTrafficControl",
                                String.format("actionID=%s,code =%d,msg = %s",
                                        actionName, statu, responeString));
                        // On success the response is stored first, because initAdData and the
                        // debug log both read the channel name back through getmAppWallResponse.
                        setmAppWallResponse(AppWallResponse
                                .parseAppWallResponse(responeString));
                        initAdData(mContext, myHandler, getmAppWallResponse()
                                .getChannelName());
                        // Cool-down starts only after a successful response, so a failed request
                        // can be retried at once.
                        startCooling();
                        LogUtil.debug("AdTrafficControl",
                                "ChannelName" + getmAppWallResponse().getChannelName());
                    }
                }
            });
            actionId = "/appClient/getAppWallData.htm";
            mCommunityRequest.sendRequest(actionId);
        }
    }

    /**
     * 开启冷却时间
     */
    private void startCooling() {
        // The flag is raised before the thread starts, so a call made right after this one is
        // already blocked.
        coooling = true;
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    sleep(Cooling_time);
                    // Reached only after the full 60000 ms sleep. If the thread is interrupted,
                    // the flag stays true and getAd_type keeps refusing requests.
                    coooling = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取shuffle广告请求
     */
    public void getShuffleAdType(final Context mContext, Handler myHandler) {
        // Runs once per instance: the flag is cleared before the request is even sent, so a failed
        // request is not retried by calling this again.
        if (isFristOpenApp()) {
            // Saved for the is...PageShowTips methods, which post to it without a null check.
            this.myHandler = myHandler;
            setFristOpenApp(false);
            ShuffleAdsRequestParam mParam = new ShuffleAdsRequestParam();
            String actionId = "/shuffleClient/getShuffleInfo.htm";
            mParam.setActionId(actionId);
            String shuffleChannels = "";
            // Joins the channel array with commas and no trailing comma, for example {"A","B","C"}
            // becomes "A,B,C". An empty array gives "". The next four loops do the same for the
            // other placements.
            for (int i = 0; i < ShareActivity.pingstartChannels.length; i++) {
                shuffleChannels += ShareActivity.pingstartChannels[i];
                if (i != ShareActivity.pingstartChannels.length - 1) {
                    shuffleChannels += ",";
                }
            }
            mParam.setShuffleSupprtedChannels(shuffleChannels);
            String bannerChannels = "";
            for (int i = 0; i < ShareActivity.mobileCoreChannels.length; i++) {
                bannerChannels += ShareActivity.mobileCoreChannels[i];
                if (i != ShareActivity.mobileCoreChannels.length - 1) {
                    bannerChannels += ",";
                }
            }

            mParam.setBannerSuportedChannels(bannerChannels);

            String stickerSelectChannels = "";
            for (int i = 0; i < ShareActivity.pingstartFacebookChannels.length; i++) {
                stickerSelectChannels += ShareActivity.pingstartFacebookChannels[i];
                if (i != ShareActivity.pingstartFacebookChannels.length - 1) {
                    stickerSelectChannels += ",";
                }
            }

            mParam.setStickerSelectSupportedChannels(stickerSelectChannels);

            String exitappChannels = "";
            for (int i = 0; i < ShareActivity.admobFacebookChannelsCopy.length; i++) {
                exitappChannels += ShareActivity.admobFacebookChannelsCopy[i];
                if (i != ShareActivity.admobFacebookChannelsCopy.length - 1) {
                    exitappChannels += ",";
                }
            }
            mParam.setExitappSuportedChannels(exitappChannels);

            String editorchooseChannels = "";
            for (int i = 0; i < ShareActivity.admobFacebookChannels.length; i++) {
                editorchooseChannels += ShareActivity.admobFacebookChannels[i];
                if (i != ShareActivity.admobFacebookChannels.length - 1) {
                    editorchooseChannels += ",";
                }
            }
            mParam.setEditorchooseSuportedChannels(editorchooseChannels);
            mParam.setShareSuportedChannels("");
            mParam.setIsNeedZonecode(0);
            mParam.setIsNotShuffle(0);
            mParam.setAppVerName(DeviceUtil.getVersionName(VideoEditorApplication.instance));
            mParam.setAppVerCode(DeviceUtil.getVersionCode(VideoEditorApplication.instance));
            // The persisted first-run flag is sent as 1 exactly once. It is cleared here before
            // the request, so later launches send 0 even if this request fails.
            boolean flag = UserPrefs.isShuffleFirstRun(mContext);
            if (flag) {
                UserPrefs.setShuffleFirstRun(mContext, false);
                mParam.setIsFirstOpenApp(1);
            } else
                mParam.setIsFirstOpenApp(0);
            mCommunityRequest = VSCommunityRequest.getInstance();
            mCommunityRequest.putParam(mParam, mContext,
                    new VSApiInterFace() {

                        @Override
                        public void VideoShowActionApiCallBake(
                                String actionName, int statu,
                                String responeString) {

                            if (statu == 1) {
                                LogUtil.info(
                                        "AdTrafficControl", String.format(
                                                "actionID=%s,code =%d,msg = %s",
                                                actionName, statu, responeString));
                                // Storing the response also fills the per-page items, which
                                // setShowTips(MAIN_PAGE) needs on the next line. The true passed
                                // there is overwritten by isMaiPageShowTips.
                                setmShuffleAdResponse(ShuffleAdResponse
                                        .parseShuffleInfo(responeString));
                                setShowTips(mContext, true, MAIN_PAGE);
                                // Every chosen channel is saved so that the failure branch below
                                // can rebuild the same setup from UserPrefs on a later launch.
                                UserPrefs.setAdIntervalTime(mContext, getmShuffleAdResponse().getInterval_time());
                                UserPrefs.setShuffleChannel(mContext, getmShuffleAdResponse().getChannel_name());
                                UserPrefs.setEditorChooseChannel(mContext, getmShuffleAdResponse().getEditorchoose_channel_name());
                                // The editor-choose ad type is written to MainActivity's static
                                // field. Only FACEBOOK also loads a native ad, and it does so on
                                // myHandler's thread.
                                if (getmShuffleAdResponse().getEditorchoose_channel_name().equals("ADMOB")) {
                                    MainActivity.adType = "ADMOB";
                                } else if (getmShuffleAdResponse().getEditorchoose_channel_name().equals("FACEBOOK")) {
                                    MainActivity.adType = "FACEBOOK";
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            FaceBookNativeAdForEditorChoose.getInstace().initNativeAd(mContext,getPlacementIdVersion());
                                        }

                                    });
                                }

                                UserPrefs.setExitPageChannel(mContext, getmShuffleAdResponse().getExitapp_channel_name());
                                // The exit-page choice selects which ad MainActivity shows on
                                // exit. Both channels initialise on myHandler's thread, and the
                                // ADMOB one uses the static MainActivity.instance.
                                if (getmShuffleAdResponse().getExitapp_channel_name().equals("ADMOB")) {
                                    MainActivity.doubleClickAdType = "ADMOB";
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            BannerDoubleClickAd.getInstace().initDoubleAd(MainActivity.instance);
                                        }

                                    });
                                } else if (getmShuffleAdResponse().getExitapp_channel_name().equals("FACEBOOK")) {
                                    MainActivity.doubleClickAdType = "FACEBOOK";
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            FaceBookNativeAdForExitPage.getInstace()
                                                    .initNativeAd(mContext,getPlacementIdVersion());
                                        }

                                    });
                                }


                                // 延迟5秒加载横幅和贴纸选择广告
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppBannerTrafficControl.getInstace().initAdData(mContext, myHandler, getmShuffleAdResponse().getBanner_channel_name());
                                        UserPrefs.setAppBannerChannel(mContext, getmShuffleAdResponse().getBanner_channel_name());

                                        if (getmShuffleAdResponse().getSticker_select_channel_name().equals("FACEBOOK")) {
                                            FaceBookNativeAdForStickerSelect.getInstace().initNativeAd(mContext, getPlacementIdVersion());
                                        } else {
                                            AppStickerSelectTrafficControl.getInstace().initAdData(mContext, myHandler, getmShuffleAdResponse().getSticker_select_channel_name());
                                        }
                                        UserPrefs.setStickerSelectChannel(mContext, getmShuffleAdResponse().getSticker_select_channel_name());
                                    }
                                },5000);


                                // Icons download on their own thread, so this callback returns
                                // before any file is written.
                                downLoadIconSaveLocal(mContext, getmShuffleAdResponse().getItems());
                            } else {
                                /**
                                 * 请求失败时使用本地保存的间隔时间和渠道配置
                                 */
                                MobclickAgent.onEvent(mContext, "SHUFFLE_AD_CHANNEL_GET_FAILED");
                                // Failure path: nothing is parsed, and every decision below reuses
                                // what the last successful response saved. On a very first failure
                                // those preferences hold whatever UserPrefs returns by default.
                                interval_time = UserPrefs.getAdIntervalTime(mContext);
                                LogUtil.error("ShuffleAdTest", "SHUFFLE_AD_CHANNEL_GET_FAILED");

                                if (UserPrefs.getEditorChooseChannel(mContext).equals("ADMOB")) {
                                    MainActivity.adType = "ADMOB";
                                } else if (UserPrefs.getEditorChooseChannel(mContext).equals("FACEBOOK")) {
                                    MainActivity.adType = "FACEBOOK";
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            FaceBookNativeAdForEditorChoose.getInstace().initNativeAd(mContext,getPlacementIdVersion());
                                        }

                                    });
                                }

                                if (UserPrefs.getExitPageChannel(mContext).equals("ADMOB")) {
                                    MainActivity.doubleClickAdType = "ADMOB";
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            BannerDoubleClickAd.getInstace().initDoubleAd(MainActivity.instance);
                                        }

                                    });
                                } else if (UserPrefs.getExitPageChannel(mContext).equals("FACEBOOK")) {
                                    MainActivity.doubleClickAdType = "FACEBOOK";
                                    myHandler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            FaceBookNativeAdForExitPage.getInstace()
                                                    .initNativeAd(mContext,getPlacementIdVersion());
                                        }

                                    });
                                }

                                // 延迟5秒加载横幅和贴纸选择广告
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppBannerTrafficControl.getInstace().initAdData(mContext, myHandler, UserPrefs.getAppBannerChannel(mContext));
                                        if (UserPrefs.getStickerSelectChannel(mContext).equals("FACEBOOK")) {
                                            FaceBookNativeAdForStickerSelect.getInstace().initNativeAd(mContext, getPlacementIdVersion());
                                        } else {
                                            AppStickerSelectTrafficControl.getInstace().initAdData(mContext, myHandler, UserPrefs.getStickerSelectChannel(mContext));
                                        }
                                    }
                                },5000);
                            }
                        }
                    });
            actionId = "/shuffleClient/getShuffleInfo.htm";
            mCommunityRequest.sendRequest(actionId);
        }

    }

    private int getPlacementIdVersion(){
        // Picks the placement id set: 1 for the standard build, 2 for lite, 3 for lab. The checks
        // run in that order, and when none matches the result stays 1.
        int version = 1;
        if (VideoEditorApplication.isStandardVersion()){
            version = 1;
        }
        else if (VideoEditorApplication.isLiteVersion()){
            version = 2;

        }
        else if (VideoEditorApplication.isLabVersion()){
            version = 3;

        }
        return version;
    }


    /**
     * 首次打开应用时上报（不请求shuffle广告）
     */
    public void getShuffleNotAdType(final Context mContext) {
        // Shares the persisted first-run flag with getShuffleAdType, so whichever of the two runs
        // first reports the first open. This one clears the flag before sending.
        boolean flag = UserPrefs.isShuffleFirstRun(mContext);
        if (flag) {
            UserPrefs.setShuffleFirstRun(mContext, false);
            ShuffleAdsRequestParam mParam = new ShuffleAdsRequestParam();
            String actionId = "/shuffleClient/getShuffleInfo.htm";
            mParam.setActionId(actionId);
            mParam.setIsFirstOpenApp(1);
            String shuffleChannels = "";
            mParam.setShuffleSupprtedChannels(shuffleChannels);
            String bannerChannels = "";
            mParam.setBannerSuportedChannels(bannerChannels);
            mParam.setIsNeedZonecode(0);
            // isNotShuffle = 1 with empty channel lists asks for no shuffle ad. The callback only
            // logs the reply, and a log failure is caught.
            mParam.setIsNotShuffle(1);
            mParam.setAppVerName(DeviceUtil.getVersionName(mContext));
            mParam.setAppVerCode(DeviceUtil.getVersionCode(mContext));
            mCommunityRequest = VSCommunityRequest.getInstance();
            mCommunityRequest.putParam(mParam, mContext,
                    new VSApiInterFace() {

                        @Override
                        public void VideoShowActionApiCallBake(
                                String actionName, int statu,
                                String responeString) {
                            try {
                                LogUtil.info("getNotShuffleAdType",
                                        String.format("actionID=%s,code =%d,msg = %s",
                                                actionName, statu, responeString));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            actionId = "/shuffleClient/getShuffleInfo.htm";
            mCommunityRequest.sendRequest(actionId);
        }

    }

    /**
     * 根据渠道初始化广告数据
     */
    public void initAdData(final Context mContext, Handler handler,
                           final String channelName) {
        // Event 12 is posted on the event bus before the channel work is queued, so its
        // subscribers run before the ad preload.
        EventBus.getInstance().post(12, (Object) null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty channel name preloads nothing. PINGSTART also does nothing here.
                if ((channelName != null) && !channelName.equals("")) {
                    if (channelName.equals("GLISPANEWAPI")) {
                        AdTrafficControl.getInstace().adPreLoad(
                                GlispaAd.getInstace(mContext, getmShuffleAdResponse().getClientIp(), getmShuffleAdResponse().getZone_code()));
                    } else if (channelName.equals("PINGSTART")) {// 如果是PINGSTART

                    } else if (channelName.equals("FACEBOOK")) {
                        FaceBookNativeAdForShuffleIcon.getInstace().initNativeAd(mContext, getPlacementIdVersion());
                    } else {
                        // Any channel not named above falls back to the default ads. mContext is
                        // cast to Activity, so it must be one, or the cast throws on the handler's
                        // thread.
                        AdTrafficControl.getInstace().adPreLoad(
                                DefaultAdsUtil.getInstace((Activity) mContext));
                    }
                }

            }
        });
    }

    /**
     * 下载广告Icon并且保存到本地
     */
    private void downLoadIconSaveLocal(final Context mContext,
                                       final List<ShuffleItem> mItems) {
        if (mItems != null) {
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        // Any exception, such as a bad icon URL or a connect timeout, ends the
                        // whole loop silently, so the remaining items are not downloaded.
                        for (int i = 0; i < mItems.size(); i++) {
                            String path = mItems.get(i).getIcon_name();
                            LogUtil.info("saveBitmapToSDCard",
                                    path);
                            URL url = new URL(path);
                            HttpURLConnection conn = (HttpURLConnection) url
                                    .openConnection();
                            // 10 * 1000 = 10000 ms connect timeout. Only HTTP 200 responses are
                            // decoded and saved; other codes skip the item.
                            conn.setConnectTimeout(10 * 1000);
                            conn.setRequestMethod("GET");

                            int code = conn.getResponseCode();
                            if (code == 200) {
                                InputStream is = conn.getInputStream();
                                Bitmap bitmap = BitmapFactory
                                        .decodeStream(is);
                                is.close();
                                saveBitmapToSDCard(mContext, bitmap, mItems.get(i).getPage());
                            }

                        }
                    } catch (Exception e) {

                    }
                }
            }.start();

        }

    }

    /**
     * Holds the path of the most recently saved icon and is overwritten on each save.
     */
    private String pathString;

    /**
     * 将Bitmap对象保存到SD卡中
     */
    private void saveBitmapToSDCard(Context context, Bitmap bitmap, String pageName) {
        // One file per page name, such as MAIN.jpg, so a new download replaces the earlier icon
        // for that page.
        pathString = FileManager.getAddefulticonDir()
                + pageName + ".jpg";
        try {

            File file = new File(pathString);
            if (file.exists()) {
                file.delete();
            }

            LogUtil.info("saveBitmapToSDCard",
                    "Filepath" + pathString);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Encoded as PNG, a lossless format whose quality argument is ignored, so the 0 here
            // does not lower quality. A null bitmap from a failed decode throws here and is caught
            // below.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
            byte[] buffer = out.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.flush();
            fos.close();
            // The saved path is recorded under a per-page key. STICKERSELECT and unknown pages
            // still get a file but no key.
            if (pageName.equals(MAIN_PAGE)) {
                VsCommunityKeySharedPreferences.put(context,
                        "xvideoshoweditor_maindefulticon", pathString);
            } else if (pageName.equals(SHARE_PAGE)) {
                VsCommunityKeySharedPreferences.put(context,
                        "xvideoshoweditor_sharedefulticon", pathString);

            } else if (pageName.equals(STICKER_PAGE)) {
                VsCommunityKeySharedPreferences.put(context,
                        "xvideoshoweditor_stickerdefulticon", pathString);

            } else if (pageName.equals(CHOOSER_PAGE)) {
                VsCommunityKeySharedPreferences.put(context,
                        "xvideoshoweditor_chooserdefulticon", pathString);
            } else if (pageName.equals(MAIN_EDITOR_PAGE)) {
                VsCommunityKeySharedPreferences.put(context,
                        "xvideoshoweditor_maineditordefulticon", pathString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public AppWallResponse getmAppWallResponse() {
        return mAppWallResponse;
    }


    public void setmAppWallResponse(AppWallResponse mAppWallResponse) {
        this.mAppWallResponse = mAppWallResponse;
    }

    public boolean isFristOpenApp() {
        return isFristOpenApp;
    }

    public void setFristOpenApp(boolean isFristOpenApp) {
        this.isFristOpenApp = isFristOpenApp;
    }

    public ShuffleAdResponse getmShuffleAdResponse() {
        return mShuffleAdResponse;
    }

    public void setmShuffleAdResponse(ShuffleAdResponse mShuffleAdResponse) {
        // Items are sorted into the per-page fields by page name. A later item for the same page
        // overwrites an earlier one, and a page missing from this response keeps its previous
        // item.
        this.mShuffleAdResponse = mShuffleAdResponse;
        List<ShuffleItem> items = mShuffleAdResponse.getItems();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ShuffleItem osg = items.get(i);
                if (items.get(i).getPage().equals(MAIN_PAGE)) {
                    mainActivityShuffle = osg;
                } else if (osg.getPage().equals(STICKER_PAGE)) {
                    dowmLoadstickActivityShuffle = osg;
                } else if (osg.getPage().equals(STICKERSELECT_PAGE)) {
                    stickerSelectActivityShuffle = osg;
                } else if (osg.getPage().equals(SHARE_PAGE)) {
                    shareActivityShuffle = osg;
                } else if (osg.getPage().equals(CHOOSER_PAGE)) {
                    chooserActivityShuffle = osg;
                } else if (osg.getPage().equals(MAIN_EDITOR_PAGE)) {
                    mainEditorActivityShuffle = osg;
                }

            }
        }
    }

    public boolean isShowTips() {
        // Always false until getShuffleAdType has run, whatever the stored flag says.
        return isFristOpenApp() ? false : isShowTips;
    }

    public void setShowTips(Context mContext, boolean isShowTips,
                            final String pageName) {
        // The value passed in is kept only for page names outside the five handled below,
        // STICKERSELECT included. For those five it is replaced by the interval check.
        this.isShowTips = isShowTips;
        if (pageName.equals(MAIN_PAGE)) {
            this.isShowTips = isMaiPageShowTips(mContext);
        } else if (pageName.equals(SHARE_PAGE)) {
            this.isShowTips = isSharePageShowTips(mContext);
        } else if (pageName.equals(STICKER_PAGE)) {
            this.isShowTips = isStickerPageShowTips(mContext);
        } else if (pageName.equals(CHOOSER_PAGE)) {
            this.isShowTips = isChooserPageShowTips(mContext);
        } else if (pageName.equals(MAIN_EDITOR_PAGE)) {
            this.isShowTips = isMainEditorPageShowTips(mContext);
        }

    }

    /**
     * Returns false when the page has no config item. Otherwise the tip shows when the counter
     * reaches the interval, which resets the counter to 0 and marks the page unclicked. Before the
     * first click, the tip shows only while the counter is 0. After a click, each call adds one
     * and returns false. With interval 3, the counter goes 0→1, 1→2, 2→3, and the fourth call
     * resets and returns true.
     */
    private boolean isMaiPageShowTips(Context mContext) {
        if (mainActivityShuffle != null) {
            // Interval minus stored count, for example 3 - 3 = 0 gives true.
            boolean flag = (mainActivityShuffle.getInterval_time() -
                    getLocalOnclickCount(mContext, MAIN_PAGE)) <= 0;
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
            if (flag) {
                mainOnClickTotal = 0;
                isMainActivityFristClick = true;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_main", mainOnClickTotal);
                return true;
            } else if (getLocalOnclickCount(mContext, MAIN_PAGE) != 0
                    && isMainActivityFristClick) {
                mainOnClickTotal = getLocalOnclickCount(mContext, MAIN_PAGE);
                return false;
            } else if (getLocalOnclickCount(mContext, MAIN_PAGE) == 0
                    && isMainActivityFristClick) {
                mainOnClickTotal = getLocalOnclickCount(mContext, MAIN_PAGE);
                return true;
            } else {
                mainOnClickTotal = getLocalOnclickCount(mContext, MAIN_PAGE);
                mainOnClickTotal++;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_main", mainOnClickTotal);
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same counting as isMaiPageShowTips, over the share page's item and its
     * "xvideoshoweditor_share" counter.
     */
    private boolean isSharePageShowTips(Context mContext) {
        if (shareActivityShuffle != null) {
            boolean flag = (shareActivityShuffle.getInterval_time() -
                    getLocalOnclickCount(mContext, SHARE_PAGE)) <= 0;
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
            if (flag) {
                shareOnClickTotal = 0;
                isShareActivityFristClick = true;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_share", shareOnClickTotal);
                return true;
            } else if (getLocalOnclickCount(mContext, SHARE_PAGE) != 0
                    && isShareActivityFristClick) {
                shareOnClickTotal = getLocalOnclickCount(mContext, SHARE_PAGE);
                return false;
            } else if (getLocalOnclickCount(mContext, SHARE_PAGE) == 0
                    && isShareActivityFristClick) {
                shareOnClickTotal = getLocalOnclickCount(mContext, SHARE_PAGE);
                return true;
            } else {
                shareOnClickTotal = getLocalOnclickCount(mContext, SHARE_PAGE);
                shareOnClickTotal++;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_share", shareOnClickTotal);
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same counting as isMaiPageShowTips, over the STICKER_PAGE item and its
     * "xvideoshoweditor_sticker" counter.
     */
    private boolean isStickerPageShowTips(Context mContext) {
        if (dowmLoadstickActivityShuffle != null) {
            boolean flag = (dowmLoadstickActivityShuffle.getInterval_time() -
                    getLocalOnclickCount(mContext, STICKER_PAGE)) <= 0;
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
            if (flag) {
                stickerOnClickTotal = 0;
                isStickerActivityFristClick = true;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_sticker", stickerOnClickTotal);
                return true;
            } else if (getLocalOnclickCount(mContext, STICKER_PAGE) != 0
                    && isStickerActivityFristClick) {
                stickerOnClickTotal = getLocalOnclickCount(mContext, STICKER_PAGE);
                return false;
            } else if (getLocalOnclickCount(mContext, STICKER_PAGE) == 0
                    && isStickerActivityFristClick) {
                stickerOnClickTotal = getLocalOnclickCount(mContext, STICKER_PAGE);
                return true;
            } else {
                stickerOnClickTotal = getLocalOnclickCount(mContext, STICKER_PAGE);
                stickerOnClickTotal++;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_sticker", stickerOnClickTotal);
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same counting as isMaiPageShowTips, over the chooser item and its "xvideoshoweditor_chooser"
     * counter.
     */
    private boolean isChooserPageShowTips(Context mContext) {
        if (chooserActivityShuffle != null) {
            boolean flag = (chooserActivityShuffle.getInterval_time() -
                    getLocalOnclickCount(mContext, CHOOSER_PAGE)) <= 0;
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
            if (flag) {
                chooserOnClickTotal = 0;
                isChooserActivityFristClick = true;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_chooser", chooserOnClickTotal);
                return true;
            } else if (getLocalOnclickCount(mContext, CHOOSER_PAGE) != 0
                    && isChooserActivityFristClick) {
                chooserOnClickTotal = getLocalOnclickCount(mContext, CHOOSER_PAGE);
                return false;
            } else if (getLocalOnclickCount(mContext, CHOOSER_PAGE) == 0
                    && isChooserActivityFristClick) {
                chooserOnClickTotal = getLocalOnclickCount(mContext, CHOOSER_PAGE);
                return true;
            } else {
                chooserOnClickTotal = getLocalOnclickCount(mContext, CHOOSER_PAGE);
                chooserOnClickTotal++;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_chooser", chooserOnClickTotal);
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Same counting as isMaiPageShowTips, over the main editor item and its
     * "xvideoshoweditor_maineditor" counter.
     */
    private boolean isMainEditorPageShowTips(Context mContext) {
        if (mainEditorActivityShuffle != null) {
            boolean flag = (mainEditorActivityShuffle.getInterval_time() -
                    getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE)) <= 0;
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                }
            });
            if (flag) {
                mainEditorOnClickTotal = 0;
                isMainEditorActivityFristClick = true;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_maineditor", mainEditorOnClickTotal);
                return true;
            } else if (getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE) != 0
                    && isMainEditorActivityFristClick) {
                mainEditorOnClickTotal = getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE);
                return false;
            } else if (getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE) == 0
                    && isMainEditorActivityFristClick) {
                mainEditorOnClickTotal = getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE);
                return true;
            } else {
                mainEditorOnClickTotal = getLocalOnclickCount(mContext, MAIN_EDITOR_PAGE);
                mainEditorOnClickTotal++;
                VsCommunityKeySharedPreferences.put(mContext,
                        "xvideoshoweditor_maineditor", mainEditorOnClickTotal);
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Reads the tip counter, which is separate from the offline click counters under the
     * ...localonclickcount keys. STICKERSELECT and unknown pages have no key here and read as 0.
     */
    private int getLocalOnclickCount(Context mContext, String pageName) {
        int count = 0;
        if (pageName.equals(MAIN_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(mContext,
                    "xvideoshoweditor_main");
        } else if (pageName.equals(SHARE_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(mContext,
                    "xvideoshoweditor_share");
        } else if (pageName.equals(STICKER_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(mContext,
                    "xvideoshoweditor_sticker");
        } else if (pageName.equals(CHOOSER_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(mContext,
                    "xvideoshoweditor_chooser");
        } else if (pageName.equals(MAIN_EDITOR_PAGE)) {
            count = VsCommunityKeySharedPreferences.getInt(mContext,
                    "xvideoshoweditor_maineditor");
        }
        return count;
    }

    public ShuffleItem getMainActivityShuffle() {
        return mainActivityShuffle;
    }

    public void setMainActivityShuffle(ShuffleItem mainActivityShuffle) {
        this.mainActivityShuffle = mainActivityShuffle;
    }

    public ShuffleItem getShareActivityShuffle() {
        return shareActivityShuffle;
    }

    public void setShareActivityShuffle(ShuffleItem shareActivityShuffle) {
        this.shareActivityShuffle = shareActivityShuffle;
    }

    public ShuffleItem getDowmLoadstickActivityShuffle() {
        return dowmLoadstickActivityShuffle;
    }

    public ShuffleItem getStickerSelectActivityShuffle() {
        return stickerSelectActivityShuffle;
    }

    public void setDowmLoadstickActivityShuffle(
            ShuffleItem dowmLoadstickActivityShuffle) {
        this.dowmLoadstickActivityShuffle = dowmLoadstickActivityShuffle;
    }

    public void setStickerSelectActivityShuffle(
            ShuffleItem stickerSelectActivityShuffle) {
        this.stickerSelectActivityShuffle = stickerSelectActivityShuffle;
    }

    private ShuffleItem stickerSelectActivityShuffle;

    /**
     * Returns null when the file is missing or cannot be decoded. Exceptions, including one from a
     * null path, are swallowed and also give null.
     */
    public Bitmap getBitmapByPath(String path) {
        File file = null;
        Bitmap bitmap = null;
        try {
            file = new File(path);
            if (file.exists()) {// 如果文件存在
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

}
