/*
 * Lazily created singleton that fetches the app-wall configuration from
 * /appClient/getAppWallData.htm and then registers the matching AdVertisingWallDataListener.
 * getAppWallType sends a store flag and the comma-joined supported channel list. On success it
 * stores the parsed AppWallResponse; when Google Play is installed it then calls initAdData with
 * the returned channel name, and otherwise it posts event 10 on EventBus. initAdData chooses the
 * implementation on the Handler and passes it to adPreLoad, after which getAdData, onClickAd and
 * adClear delegate to it. A click the listener cannot handle falls back to a Play Store page.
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
import com.obsavel.videoeditor.activity.ShareActivity;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.bean.AppWallRequestParam;
import com.obsavel.videoeditor.bean.AppWallResponse;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.List;

public class AppWallTrafficControl {

	protected static final String TAG = "AppWallTrafficControl";
	private AdVertisingWallDataListener mAdVertisingWallDataListener;
	
	/**
	 * Starts as an empty AppWallResponse so its getters can be called before the first server
	 * reply; it is replaced through setmAppWallResponse.
	 */
	private AppWallResponse mAppWallResponse = new AppWallResponse();	
	private VSCommunityRequest mCommunityRequest;

	
	/**
	 * 管理器接口
	 */
	public interface AdVertisingWallDataListener{
		void preAdLoad();//广告预加载
		List<AdAppInfo> getAdData();
		boolean onCliclAdItem();
		void destoryAd();
	}
	
	private static AppWallTrafficControl adTrafficControl;
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static AppWallTrafficControl getInstace(){
		if(adTrafficControl == null){
			adTrafficControl = new AppWallTrafficControl();
		}
		return adTrafficControl;
	}
	
	private Handler myHandler;

    private final int Cooling_time = 1000 * 60*1;
    
	private boolean coooling = false;
	/**
	 * 广告预加载操作，分不同类型
	 * @param mAdVertisingWallDataListener  根据申请到的类型生成不同类的管理器
	 */
	public void adPreLoad(AdVertisingWallDataListener mAdVertisingWallDataListener){
	
			// Stored before preAdLoad runs so later delegating calls reach this listener; a null
			// argument throws on the next line.
			this.mAdVertisingWallDataListener = mAdVertisingWallDataListener;
			mAdVertisingWallDataListener.preAdLoad();
		
	}
	
	
	/**
	 * 清楚广告内容数据
	 */
	public void adClear(){
		// Does nothing before any listener is registered.
		if(mAdVertisingWallDataListener!=null){
			mAdVertisingWallDataListener.destoryAd();
		}
	}

	/**
	 * 点击广告
	 * @param context
	 */
	public void onClickAd(Context context,String	page){
		try {
            // With no network connection the click is dropped and no fallback page is opened.
            if (VSCommunityUtils.isConnectNetWork(context, false)) {
                // Without a registered listener this throws a NullPointerException, which the
                // catch only logs.
                if(!mAdVertisingWallDataListener.onCliclAdItem()){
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
			// Tries the store app first; any exception here falls through to the https link below.
			if(VideoEditorApplication.isGooglePlayInstalled()){
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				intent.setData(Uri.parse("market://details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
				context.startActivity(intent);

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	 * Returns null when no listener is registered.
	 */
	public List<AdAppInfo> getAdData(){
		if(mAdVertisingWallDataListener!=null){
			return mAdVertisingWallDataListener.getAdData();
		}else{
			return null;
		}
	}
	
	/**
	 * 获取当前应用墙类型
	 */
	public void getAppWallType(final Context mContext,final Handler mhandler){
		LogUtil.info(TAG, "请求应用墙");
		AppWallRequestParam param = new AppWallRequestParam();
		// Sends 1 when Google Play is installed, otherwise 0.
		param.setIsGoogleplay(isGoogleplay()?1:0);
		String channels = "";
		// Joins the names with commas and no trailing comma: {"a","b"} yields "a,b", and an empty
		// array yields "".
		for (int i = 0; i < ShareActivity.glispaChannels.length; i++) {
			channels+=ShareActivity.glispaChannels[i];
			if(i != ShareActivity.glispaChannels.length-1){
				channels+=",";
			}
		}
		param.setSuportedChannels(channels);
		
		param.setActionId("/appClient/getAppWallData.htm");
		
		mCommunityRequest = VSCommunityRequest.getInstance();
		mCommunityRequest.putParam(param,mContext,new VSApiInterFace() {
			
			@Override
			public void VideoShowActionApiCallBake(String actionID, int returnCode, String returnMsg) {
				// A failed request (any code other than 1) posts event 10 at once.
				if(returnCode==1){
					LogUtil.info(TAG, String.format("actionID=%s,code =%d,msg = %s", actionID,returnCode,returnMsg));
					// Stored before branching so that initAdData's Runnable can later read the
					// client IP and zone code from it.
					setmAppWallResponse(AppWallResponse.parseAppWallResponse(returnMsg));

					// Even on success, devices without Google Play get event 10 and no ad listener
					// is registered.
					if(isGoogleplay()){//google play 市场
						initAdData(mContext,mhandler,getmAppWallResponse().getChannelName());
					}else{//非google play 市场
						EventBus.getInstance().post(10, null);
					}
					LogUtil.verbose(TAG, "ChannelName"+getmAppWallResponse().getChannelName());
				}else{
					EventBus.getInstance().post(10, null);
				}

				
			}
		});
		mCommunityRequest.sendRequest("/appClient/getAppWallData.htm");
	}
	
	/**
	 * 判断当前市场
	 * @return
	 */
	private boolean isGoogleplay(){
		return VideoEditorApplication.isGooglePlayInstalled();
	}
	
	public void initAdData(final Context mContext,Handler mhandler,final String channelName){
		 // The listener is chosen later on the Handler's thread, not inside this call.
		 mhandler.post(new Runnable() {
			
			@Override
			public void run() {
				// A null or empty channel name registers nothing.
				if (channelName==null||channelName.equals("")) {
					
				}else{
					// The client IP and zone code are read from the stored response when the
					// Runnable runs.
					if(channelName.equals("GLISPANEWAPI")){//glispa icon 墙
						AppWallTrafficControl.getInstace().adPreLoad(GlispaAdWall.getInstace(mContext,getmAppWallResponse().getClientIp(),getmAppWallResponse().getZone_code()));
					}
					else if(channelName.equals("PINGSTART")){
						
					}else{
						// Any other non-empty name falls back to DefaultAdsWall, while PINGSTART
						// above registers nothing. The cast requires mContext to be an Activity.
						AppWallTrafficControl.getInstace().adPreLoad(DefaultAdsWall.getInstace((Activity)mContext));
					}
				}
			}
		});	 
		 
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

	/**
	 * Starts true and changes only through setFristOpenApp.
	 */
	private boolean isFristOpenApp = true;
}
