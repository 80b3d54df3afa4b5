/*
 * Lazily created singleton that routes sticker-list ad work to whichever
 * AdVertisingStickerSelectDataListener is registered. initAdData records the channel name and
 * posts a Runnable on the given Handler. That Runnable registers the PINGSTART implementation
 * through adPreLoad, which stores the listener and triggers its preload. After that, getAdData,
 * onClickAd and adClear delegate to the stored listener, and onClickAd opens a Play Store page
 * when the listener reports failure. sendOnClickBanner separately reports one click to the
 * /bannerClient/clickBanner.htm action through the shared VSCommunityRequest.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.bean.OnClickBannerRequest;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

public class AppStickerSelectTrafficControl {
	protected static final String TAG = "AppStickerSelectTrafficControl";
	/**
	 * The single registered listener: null until adPreLoad is called, and replaced by each later
	 * call.
	 */
	private AdVertisingStickerSelectDataListener mAdVertisingStickerSelectDataListener;
    
    public static final String STICKER_DETAIL_PAGE = "STICKER_DETAIL";//贴纸详情页
    public static final String STICKERSELECT_PAGE = "STICKERSELECT";//贴纸列表页
    public static final String SHARE_PAGE = "SHARE";//分享页
    
    /**
	 * 当前广告渠道名
	 */
    public String channel;
	
	/**
	 * Reassigned from VSCommunityRequest.getInstance() on every banner click report.
	 */
	private VSCommunityRequest mCommunityRequest;//api请求
	
	
	
	/**
	 * 管理器接口
	 */
	public interface AdVertisingStickerSelectDataListener{
		void preAdLoad();//广告预加载
		List<AdAppInfo> getAdData();
		/**
		 * Returning false makes onClickAd fall back to opening the default store page.
		 */
		boolean onCliclAdItem();
		void destoryAd();
	}
	
	private static AppStickerSelectTrafficControl adTrafficControl;
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static AppStickerSelectTrafficControl getInstace(){
		if(adTrafficControl == null){
			adTrafficControl = new AppStickerSelectTrafficControl();
		}
		return adTrafficControl;
	}
	
	private Handler myHandler;

    private final int Cooling_time = 1000 * 60*1;
    
	private boolean coooling = false;
	/**
	 * 广告预加载操作，分不同类型
	 * @param mAdVertisingStickerSelectDataListener  根据申请到的类型生成不同类的管理器
	 */
	public void adPreLoad(AdVertisingStickerSelectDataListener mAdVertisingStickerSelectDataListener){
	
			// Stored before preAdLoad runs so that later getAdData, onClickAd and adClear calls
			// reach this listener; a null argument throws on the next line.
			this.mAdVertisingStickerSelectDataListener = mAdVertisingStickerSelectDataListener;
			mAdVertisingStickerSelectDataListener.preAdLoad();
		
	}
	
	
	/**
	 * 清楚广告内容数据
	 */
	public void adClear(){
		// Does nothing when no listener has been registered yet.
		if(mAdVertisingStickerSelectDataListener!=null){
			mAdVertisingStickerSelectDataListener.destoryAd();
		}
	}
	
	/**
     * 点击广告  访问 /bannerClient/clickBanner.htm
     */
    public void sendOnClickBanner(Context mContext,String page) {
        OnClickBannerRequest param = new OnClickBannerRequest();
        param.setActionId("/bannerClient/clickBanner.htm");
        param.setPage(page); // 填写用户点击banner的当前页
        param.setClickCount(1); //  统计<channelId>下的点击数
        // The channel id comes from AdTrafficControl's shuffle-ad response, not from any state
        // held in this class.
        param.setChannelId(AdTrafficControl.getInstace().getmShuffleAdResponse().getBanner_channel_id());//是服务器下发的渠道编号
        mCommunityRequest = VSCommunityRequest.getInstance();
        mCommunityRequest.putParam(param, mContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionID, int returnCode, String returnMsg) {
                // Only success (code 1) is logged; any other return code is ignored without a
                // message.
                if (returnCode == 1) {
                	LogUtil.info(TAG, String.format("actionID=%s,code =%d,msg = %s", actionID, returnCode, returnMsg));
                }
            }
        });
        // Sends the request registered above under the same action id.
        mCommunityRequest.sendRequest("/bannerClient/clickBanner.htm");


    }


	/**
	 * 点击广告
	 * @param context
	 */
	public void onClickAd(Context context,String	page){
		try {
            // With no network connection the click is dropped and no fallback page is opened.
            if (VSCommunityUtils.isConnectNetWork(context, false)) {
                // If no listener was registered, this throws a NullPointerException, which the
                // catch below only logs.
                if(!mAdVertisingStickerSelectDataListener.onCliclAdItem()){
                	LogUtil.info(TAG, "广告加载失败，加载默认的广告");
                	defultOnclick(context);
                }       
            }
        } catch (Exception e) {
        	LogUtil.info(TAG, e.getMessage());
        }
	}
	
	private void defultOnclick(Context context) {
		try {
			// First tries the store app directly, with an explicit component and a market: URI.
			// Any exception from this falls through to the https link below.
			if(VideoEditorApplication.isGooglePlayInstalled()){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				intent.setData(Uri.parse("market://details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
				context.startActivity(intent);

				// Returning here skips the web fallback once the store activity has been started.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when Google Play is not installed or when launching the store app threw.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri url = Uri.parse("https://play.google.com/store/apps/details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro");
			intent.setData(url);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns null when no listener is registered; otherwise returns whatever the listener
	 * returns.
	 */
	public List<AdAppInfo> getAdData(){
		if(mAdVertisingStickerSelectDataListener!=null){
			return mAdVertisingStickerSelectDataListener.getAdData();
		}else{
			return null;
		}
	}
	
	/**
	 * 判断当前市场
	 * @return
	 */
	private boolean isGoogleplay(){
		return VideoEditorApplication.isGooglePlayInstalled();
	}
	
	/**
	 * 贴纸列表页
	 * @param mContext
	 */
	public void initAdData(final Context mContext,Handler mhandler,final String channelName){
		 // Stored at once, before the posted Runnable runs.
		 channel = channelName;
		 // The preload happens later on the Handler's thread, not inside this call.
		 mhandler.post(new Runnable() {
			
			@Override
			public void run() {
				// A null or empty channel name registers nothing and keeps any earlier listener.
				if (channelName==null||channelName.equals("")) {
					
				}else{
					if(channelName.equals("PINGSTART")){//pingstart 预加载
						// Only PINGSTART is handled. The context is cast to Activity, so a
						// non-Activity context throws ClassCastException inside the Runnable.
						AppStickerSelectTrafficControl.getInstace().adPreLoad(PingStartUtilAdStickerSelectSolo.getInstace((Activity)mContext));
					}//end pingstart
				}
			}
		});
			 
		 
	}
	
	public boolean isFristOpenApp() {
		return isFristOpenApp;
	}

	public void setFristOpenApp(boolean isFristOpenApp) {
		this.isFristOpenApp = isFristOpenApp;
	}

	/**
	 * Starts true and changes only through setFristOpenApp.
	 */
	private boolean isFristOpenApp = true;
	
	/**
	 * Starts at 0; this class only stores it for callers and never reads it itself.
	 */
	public int stickerAppLastIndex = 0;

	public int getStickerAppLastIndex() {
		return stickerAppLastIndex;
	}

	public void setStickerAppLastIndex(int stickerAppLastIndex) {
		this.stickerAppLastIndex = stickerAppLastIndex;
	}


	
}
