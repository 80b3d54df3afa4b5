/*
 * Singleton ad wall that keeps the fetched ads in a static list, converts them into AdAppInfo
 * items and handles clicks on them. A click is processed in a fixed order. It checks the cursor
 * and the ad's age, fires an impression callback on a background thread, and resolves the ad's
 * click URL in a hidden WebView. It then opens the app's store page and advances the cursor, with
 * a prefetch when two or fewer ads remain. AdRequestTask fills nativeAdsList and calls
 * parseAdAppInfosFormCampaigns, so both classes share that list, the load state and androidid.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.gsonentity.GlispaAdResponseEntity;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class GlispaAdWall implements AppWallTrafficControl.AdVertisingWallDataListener{

	private static GlispaAdWall mGlispaAd;
	private static WebView webView;
	private ArrayList<AdAppInfo> mAdAppInfos;
	private Context mContext;
	private String clientIp;
	private String zoneCode;

	private GlispaAdWall(Context context,String clientIp,String country) {
		this.mContext=context;
		this.clientIp=clientIp;
		this.zoneCode=country;
		// The WebView is static and only created here, so imitateClickAd needs an instance to have
		// been built first.
		webView=new WebView(mContext);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowContentAccess(true);
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        androidid=DeviceUtil.getAndroidId(context);
	}
	
	/**
	 * Only the first call's context, IP and country are used; later calls return the existing
	 * instance and ignore their arguments.
	 */
	public static GlispaAdWall getInstace(Context context,String clientIp,String country){
		if(mGlispaAd==null){
			mGlispaAd=new GlispaAdWall(context,clientIp,country);
		}
		return mGlispaAd;
	}
	
	public  static final int	STATE_LOAD_IDLE			= 0;
	public  static final int	STATE_LOAD_DOING		= 1;
	public  static final int	STATE_LOAD_SUCCESSFUL	= 2;
	private static int			loadState				= STATE_LOAD_IDLE;
	private static final String TAG = "GlispaAdWall";
	private static final String AD_ID = "YOUR_GLISPA_AD_ID";
	  private static final String AD_URL_PRE = org.dradelor.videoeditor.database.ConfigServer.getBaseUrl() + "/glispa/native-ad/";
	  private static final String AD_URL_LAST = "/app";
      public static final String AD_URL_CALLBACK = org.dradelor.videoeditor.database.ConfigServer.getBaseUrl() + "/glispa/imp/YOUR_GLISPA_AD_ID/app";
	private static final String AD_URL = AD_URL_PRE + AD_ID + AD_URL_LAST; // API
	/**
	 * Boxed Integer 10000, passed as milliseconds for both the connect and socket timeouts of the
	 * callback request.
	 */
	public static final Object TIME_OUT =10000;
	private int CurrentPosition;
	/**
	 * Starts at 1 and is incremented by AdRequestTask on each HTTP 200 response.
	 */
	int page=1;
	int onePageNumber=10;
	public static ArrayList<GlispaAdResponseEntity.Ad> nativeAdsList = new ArrayList<GlispaAdResponseEntity.Ad>();
	private Handler handler=new Handler();
	ArrayList<GlispaAdResponseEntity.Ad> nativeAdsList_new = new ArrayList<GlispaAdResponseEntity.Ad>();
	public void loadAds(){
	}

	@Override
	public void preAdLoad() {
		loadAds();
	}
	
	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}
	
	static void setLoadState(int state) {
		loadState = state;
	}

	private long time_clickAds;
	
	@Override
	public boolean onCliclAdItem() {
		// A cursor equal to the size passes this guard and is handled by the end-of-list branch
		// below.
		if(nativeAdsList == null || nativeAdsList.size() == 0 ||nativeAdsList.size()<getCurrentPosition()||mContext==null) {
		loadAds(); // 出错时，重新加载广告
		return false;
		}
		
		LogUtil.debug(TAG, " getCurrentPosition()为"+getCurrentPosition());
		time_clickAds = TimeUtil.currentTimeMillis();
		if(getCurrentPosition() < nativeAdsList.size()) {
		// Example: an ad stamped at t and clicked at t + 3,600,001 ms exceeds 3,600,000, so the
		// cache is cleared and the cursor reset.
		if((time_clickAds - nativeAdsList.get(getCurrentPosition()).getAdTime()) > (60 * 60 * 1000)) {
		nativeAdsList.clear(); // 清除缓存，重新加载
		setCurrentPosition(0);
		loadAds();
		return false;
		}
		}
		
		// The cursor has run past the last ad, for example position 10 with 10 ads, so the list is
		// emptied and the cursor restarted.
		if(getCurrentPosition() == nativeAdsList.size()) {
		nativeAdsList.clear(); // 清除缓存，重新加载
		loadAds();
		setCurrentPosition(0);
		return false;
		}
		LogUtil.info(TAG, "点击的广告Curl为"+nativeAdsList.get(getCurrentPosition()).getCurl()+"&placement=6&m.androidid="+androidid);

        nativeAdsList.get(getCurrentPosition()).setIsClicked(1);
        // Must run before the cursor is advanced below, because it reads the ad at the current
        // position.
        implCallBackToGlispa();
        imitateClickAd(nativeAdsList.get(getCurrentPosition()).getCurl()+"&placement=6"+"&m.androidid="+androidid);
       Intent intent=new Intent();
	    // Targets the Play Store activity explicitly only when it is installed; otherwise the
	    // implicit VIEW intent lets the system pick a handler for the market URI.
	    if(VideoEditorApplication.isGooglePlayInstalled()){
	    	intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
	    }
		intent.setAction("android.intent.action.VIEW"); 
        intent.setData(Uri.parse("market://details?id="+nativeAdsList.get(getCurrentPosition()).getAppid())); 
        mContext.startActivity(intent);
       setCurrentPosition(getCurrentPosition()+1);
       /**
        * 预加载
        */
       if((2 >= (nativeAdsList.size() - getCurrentPosition()))){
    	   loadAds();
       }
       return true;
	}

	
	public static void imitateClickAd(String url){
		  WebViewClient client=new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.debug(TAG, "最终url为"+url);
				// Store links are loaded in the same WebView and consumed. Every other URL returns
				// false, so the WebView follows the redirect chain itself.
				if(url.startsWith("https://play.google.com/store/apps/")||url.startsWith("market://")){
					webView.loadUrl(url);
					return true;
				}
				  
				return false;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
		};
			webView.setWebViewClient(client);
	        webView.loadUrl(url);
	      
	 
	}
	
	  private void implCallBackToGlispa() {
		  // The ad is captured on the calling thread before the thread starts, so a later cursor
		  // change cannot alter which ad is reported.
		  final GlispaAdResponseEntity.Ad callBackAd = nativeAdsList.get(getCurrentPosition());
		  
		  new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
				    HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
							TIME_OUT);

			        // Requests the callback URL plus "/" and the ad id. The body is not read, and
			        // errors are only printed.
			        HttpGet callBackHttpGet = new HttpGet(AD_URL_CALLBACK+"/"+callBackAd.getId());
			        HttpResponse httpResponse = client.execute(callBackHttpGet);
			        LogUtil.debug(TAG, "StatusCode" + httpResponse.getStatusLine().getStatusCode());
			        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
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
		CurrentPosition = currentPosition;
	}

	
	@Override
	public void destoryAd() {
	}
	/**
	 * Replaces mAdAppInfos with a new list rather than clearing it, so callers of getAdData that
	 * still hold the old list keep an unchanged copy.
	 */
	final void parseAdAppInfosFormCampaigns(List<GlispaAdResponseEntity.Ad> mCampaignsList){
		mAdAppInfos = new ArrayList<AdAppInfo>();
		for(GlispaAdResponseEntity.Ad bean:mCampaignsList){
			mAdAppInfos.add(CampaignToAdAppInfo(bean));
		}
			if(handler!=null){
				handler.obtainMessage(1000).sendToTarget();
			}
			// Runs on AdRequestTask's thread, after mAdAppInfos has been rebuilt, so listeners of
			// event 10 can read getAdData.
			EventBus.getInstance().post(10, null); 
	}
	/**
	 * Maps an ad into the shared AdAppInfo shape: description, title and 256 px icon come from the
	 * ad's data, the click URL becomes the download URL, and the Mobvista id is fixed at 0.
	 */
	private AdAppInfo CampaignToAdAppInfo(GlispaAdResponseEntity.Ad bean){
		AdAppInfo adAppInfo=new AdAppInfo();
		adAppInfo.setAppdis(bean.getData().getDescription());
		adAppInfo.setAppName(bean.getData().getTitle());
		adAppInfo.setAppIconPath(bean.getData().getIcon_256());
		adAppInfo.setReponseId(bean.getId());
		adAppInfo.setReponseId_MobVista(0L);
		adAppInfo.setAdObject(bean);
		adAppInfo.setDownUrl(bean.getCurl());
		adAppInfo.setPkgName(bean.getAppid());
		adAppInfo.setChannel("GLISPANEWAPI");
		return adAppInfo;
	}
	
	  /**
	   * Set in the constructor and appended to click URLs here; AdRequestTask also sends it as the
	   * device id.
	   */
	  String androidid;
}
