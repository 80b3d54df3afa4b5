/*
 * Serves fetched native app ads to the shuffle page and handles a tap on the current one. The ads
 * sit in the static nativeAdsList, which GlispaAdShufflePageRequestTask fills and timestamps.
 * onCliclAdItem walks that list by CurrentPosition and discards it when it is older than an hour
 * or used up. A tap sends the first impression and click tracking URLs on their own threads, loads
 * the ad's curl in a hidden WebView that stops at store links, and opens the app's Play Store
 * page. Each fetch also rebuilds the AdAppInfo list returned by getAdData.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.gsonentity.GlispaAdResponseEntity;
import com.obsavel.videoeditor.gsonentity.GlispaAdResponseEntity.Ad;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class GlispaAdShufflePage implements AppShufflePageTrafficControl.AdVertisingShufflePageDataListener {
	/***** 映入接口广告 *****/
	private static final String AD_URL = org.dradelor.videoeditor.database.ConfigServer.getBaseUrl() + "/glispa/native/v1/ad";
	/**
	 * Ad slot id; GlispaAdShufflePageRequestTask sends the same string in its request.
	 */
	private static final String AD_ID = "GLISPA_SHUFFLE_AD_ID";
	
	/**
	 * Incremented by the request task after every HTTP 200 reply, even one without ads.
	 */
	int page =1;
	/**
	 * Sent as the ad count of each request.
	 */
	int onePageNumber=10;
    /**
     * Overwritten with each successful reply's ads before they are appended to nativeAdsList.
     */
    ArrayList<GlispaAdResponseEntity.Ad> nativeAdsList_new = new ArrayList<GlispaAdResponseEntity.Ad>();
	private static final String TAG = "GlispaAdShufflePage";
	private  Context mContext;
	public static final int STATE_LOAD_IDLE = 0;
	public static final int STATE_LOAD_DOING = 1;
    public static final int STATE_LOAD_SUCCESSFUL = 2;
    public static final int TYPE_AD_GLISPA_SHOW = 0;
    public static final int TYPE_AD_GLISPA_CLICK = 1;
	/**
	 * Static and shared by every instance; only setLoadState writes it.
	 */
	private static int loadState = STATE_LOAD_IDLE;
	private long time_clickAds;
	private static GlispaAdShufflePage mGlispaAd = null;
	private String clientIp;
	private String zoneCode;
	 /**
	  * Static and created by the constructor; every imitateClickAd call reuses it, and this class
	  * never adds it to a layout.
	  */
	 private static WebView webView;
	 String androidid;
	 private GlispaAdShufflePage(Context context, String clientIp, String zoneCode) {
		 this.mContext = context;
		this.clientIp = clientIp;
		this.zoneCode = zoneCode;
		webView=new WebView(mContext);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowContentAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		androidid = DeviceUtil.getAndroidId(context);
	}

	/**
	 * Only the first call's arguments take effect; later calls return the existing object and
	 * ignore theirs.
	 */
	public static GlispaAdShufflePage getInstace(Context context, String clientIp, String zoneCode) {
		if (mGlispaAd == null) {
		    mGlispaAd = new GlispaAdShufflePage(context, clientIp, zoneCode);
		}
		return mGlispaAd;
	}

	@Override
	public void destoryAd() {
	}
	
	 /**
	  * Boxed as an Integer and used for both the connect and the socket timeout in
	  * callBackToGlispa: 10000 ms, that is 10 seconds.
	  */
	 public static final Object TIME_OUT = 10000;
    // 广告展示时间的控制
    private static Handler handler = new Handler();

	/**
	 * Null until the first successful fetch, then rebuilt from the whole nativeAdsList.
	 */
	private ArrayList<AdAppInfo> mAdAppInfos;

	public void loadAds() {
	}

	static void setLoadState(int loadState) {
		GlispaAdShufflePage.loadState = loadState;
	}

	// 广告点击展示
 	public static ArrayList<Ad> nativeAdsList = new ArrayList<GlispaAdResponseEntity.Ad>();
 	/**
 	 * Index of the ad the next tap uses, from 0 to the list size; equal to the size means all ads
 	 * are used.
 	 */
 	private int CurrentPosition;
    @Override
	public boolean onCliclAdItem() {
 		// Returns early when there is nothing to show or the index lies past the end; the index is
 		// then kept.
 		if (nativeAdsList == null || nativeAdsList.size() == 0 || nativeAdsList.size() < getCurrentPosition()
				|| mContext==null) {
			loadAds();
			return false;
		}
 		LogUtil.info(TAG, " getCurrentPosition()为"+ getCurrentPosition());
		time_clickAds = TimeUtil.currentTimeMillis();
		// 判断时间是否大于响应时间1个小时后
		if (getCurrentPosition() < nativeAdsList.size()&&time_clickAds-nativeAdsList.get(getCurrentPosition()).getAdTime()>3600000) {
			nativeAdsList.clear();
			setCurrentPosition(0);
			loadAds();
			return false;
		}
		// All ads have been used, for example index 10 in a list of 10, so the list is emptied and
		// the index starts again at 0.
		if (getCurrentPosition()==nativeAdsList.size()) {
			//已经用过的广告需要清空
			nativeAdsList.clear();
			loadAds();
			setCurrentPosition(0);
			return false;
		}
		LogUtil.debug(TAG,"点击的广告Curl为"+nativeAdsList.get(getCurrentPosition()).getCurl()+"&placement=6&m.androidid="+androidid);
		
		nativeAdsList.get(getCurrentPosition()).setIsClicked(1);
		// Only the first impression URL and the first click URL are sent, each on its own thread,
		// so this method does not wait for them.
		callBackToGlispa(nativeAdsList.get(getCurrentPosition()).getCallbacks().getImpression().get(0),
				TYPE_AD_GLISPA_SHOW);
        callBackToGlispa(nativeAdsList.get(getCurrentPosition()).getCallbacks().getClick().get(0),TYPE_AD_GLISPA_CLICK);
		// The hidden WebView follows the click URL while the intent below opens the store page.
		imitateClickAd(nativeAdsList.get(getCurrentPosition()).getCurl());
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// Names the Play Store activity when the app is installed; without it, any handler of the
		// https link may open it.
		if (VideoEditorApplication.isGooglePlayInstalled()) {
			intent.setClassName("com.android.vending","com.android.vending.AssetBrowserActivity");
		}
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + nativeAdsList.get(getCurrentPosition()).getAppid()));
		mContext.startActivity(intent);		
		setCurrentPosition(getCurrentPosition()  + 1);
		// Top-up check after advancing: with 10 ads and the index now at 9, 10 - 9 = 1 left, which
		// is at most 2, so loadAds is called.
		if (2>= nativeAdsList.size()-getCurrentPosition()) {
			loadAds();
			LogUtil.info(TAG, "SHUFFLE_AD_CLICK_GLISPA_ONCLICK_ACTION_BELOW_2ADS");
		}
		return true;
	}

	public static void imitateClickAd(String url) {
		// Each call replaces the client on the shared WebView.
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.info(TAG, "最终url为"+url);
				// Store links are loaded here and reported as handled; any other URL returns false
				// so the WebView keeps following the redirect chain.
				if (url.startsWith("https://play.google.com/store/apps/")||url.startsWith("market://")) {
					webView.loadUrl(url);
					return true;
				}
				return false;
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl(url);
	}

    /**
     * @param callbacktype 0表示展示回调type  1 表示 点击回调type
     */
	 public static void callBackToGlispa(final String url,final int callbacktype) {
			// Sends a GET on a new thread and returns at once; any exception is only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpClient client = new DefaultHttpClient();
						client.getParams().setParameter(
								HttpConnectionParams.CONNECTION_TIMEOUT,
								TIME_OUT);
						client.getParams().setParameter(
								HttpConnectionParams.SO_TIMEOUT, TIME_OUT);
						LogUtil.info(TAG, "callBackToGlispaurl为"+url);
						HttpGet get = new HttpGet(url);
						HttpResponse httpResponse = client.execute(get);
						LogUtil.info(TAG, "StatusCode"+httpResponse.getStatusLine().getStatusCode() + "");
						// 请求成功
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							httpResponse.getEntity();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	
	public int getCurrentPosition() {
		return CurrentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.CurrentPosition = currentPosition;
	}

	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}

	/**
	 * 将广告列表转换为 AdAppInfo 列表并通知 handler
	 */
	final void parseAdAppInfosFormCampaigns(List<Ad> campaign) {
		mAdAppInfos = new ArrayList<AdAppInfo>();
		for (Ad c : campaign) {
			AdAppInfo appInfo = CampaignToAdAppInfo(c);
			mAdAppInfos.add(appInfo);
		}
		if (handler!=null) {
			handler.obtainMessage(1000).sendToTarget();
		}
	}

	/**
	 * The get(0) calls throw if the impression or click list is empty.
	 */
	final private AdAppInfo CampaignToAdAppInfo(Ad c) {
		AdAppInfo adAppInfo = new AdAppInfo();
		adAppInfo.setAppdis(c.getData().getDescription());
		adAppInfo.setAppName(c.getData().getTitle());
		adAppInfo.setAppIconPath(c.getData().getIcon_256());
		adAppInfo.setImpression_glispa(c.getCallbacks().getImpression().get(0));
		adAppInfo.setClick_glispa(c.getCallbacks().getClick().get(0));
		adAppInfo.setReponseId(c.getId());
		adAppInfo.setReponseId_MobVista(0);
		adAppInfo.setAdObject(c);
		adAppInfo.setDownUrl(c.getCurl());
		adAppInfo.setPkgName(c.getAppid());
		adAppInfo.setChannel("GLISPANEWAPI");
		return adAppInfo;
	}

    @Override
    public void preAdLoad() {
        loadAds();
    }
}
