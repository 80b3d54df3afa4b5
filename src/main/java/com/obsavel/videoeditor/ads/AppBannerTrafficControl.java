/*
 * Banner ad coordinator: a lazily created singleton holds one provider listener and delegates
 * loading, data, clearing and clicks to it. initAdData records the channel name, then on the given
 * Handler's thread picks a provider by that name and passes it to adPreLoad, which stores it and
 * asks it to preload. getAdData, onClickAd and adClear then work through the stored listener. When
 * the network is up and the listener does not handle a click itself, a fallback opens a store
 * listing, through the store app if it is installed and otherwise through the web.
 * sendOnClickBanner separately reports each click to the server with a count of one.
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

/**
 * 广告流量管理(负责广告默认加载策略)
 */
public class AppBannerTrafficControl {
	protected final static String TAG = "AppWallTrafficControl";
	// 页面路由
	public final static String SHARE_PAGE = "SHARE";// 分享页
	public final static String STICKERSELECT_PAGE = "STICKERSELECT";// 贴纸界面选择贴纸
	public final static String STICKER_DETAIL_PAGE = "STICKER_DETAIL";

	private Handler myHandler;
	/**
	 * 冷却时间
	 */
	private final int Cooling_time = 1 * 60 * 1000;
	/**
	 * 是否处于冷却状态
	 */
	private boolean coooling = false;
	/**
	 * Created on the first getInstace call and reused afterwards.
	 */
	private static AppBannerTrafficControl adTrafficControl;

	/**
	 * 是否是第一页弹广告
	 */
	private boolean isFristOpenApp = true;
	/**
	 * 弹出计数器
	 */
	public int bannerShowCount = 1;
	/**
	 * 应用列表上一次广告所在位置
	 */
	public int bannerAppLastIndex = 0;
	/**
	 * 贴纸应用列表上一次广告所在位置
	 */
	public int stickerAppLastIndex = 0;

	/**
	 * Null until adPreLoad runs; getAdData and adClear check for null, but onClickAd does not, so
	 * an early click ends in its catch block.
	 */
	private AdVertisingBannerDataListener mAdVertisingBannerDataListener;

	public static AppBannerTrafficControl getInstace() {
		if (adTrafficControl == null) {
			adTrafficControl = new AppBannerTrafficControl();
		}
		return adTrafficControl;
	}

	/**
	 * 广告预加载
	 */
	public void adPreLoad(AdVertisingBannerDataListener dataListener) {
		// Replaces any earlier listener without destroying it; call adClear first if an old ad
		// must be released.
		mAdVertisingBannerDataListener = dataListener;
		mAdVertisingBannerDataListener.preAdLoad();
	}

	/*
	 * 清除广告
	 */
	public void adClear() {
		if (mAdVertisingBannerDataListener != null) {
			mAdVertisingBannerDataListener.destoryAd();
		}
	}

	/**
	 * Holds the request of the most recent click report and is reassigned on each call.
	 */
	private VSCommunityRequest mCommunityRequest;

	/**
	 * 点击计数
	 * 
	 * @param context
	 * @param page
	 *            页面路由
	 */
	public void sendOnClickBanner(Context context, String page) {

		// 点击上报
		OnClickBannerRequest onclickBannerRequest = new OnClickBannerRequest();
		onclickBannerRequest.setActionId("/bannerClient/clickBanner.htm");
		onclickBannerRequest.setPage(page);
		onclickBannerRequest.setClickCount(1);

		// The channel id comes from the shuffle ad response held by AdTrafficControl, not from
		// this class's channel field.
		onclickBannerRequest.setChannelId(AdTrafficControl.getInstace()
				.getmShuffleAdResponse().getBanner_channel_id());

		mCommunityRequest = VSCommunityRequest.getInstance();
		// putParam must attach the request and callback before sendRequest fires it; the callback
		// logs only when the result code is 1.
		mCommunityRequest.putParam(onclickBannerRequest, context,
				new VSApiInterFace() {

					@Override
					public void VideoShowActionApiCallBake(String actionId,
							int resultcode, String message) {
						if (resultcode == 1) {
							LogUtil.info("AppBannerTrafficControl",
									String.format(
											"actionID=%s,code =%d,msg = %s",
											actionId, resultcode, message));
						}
					}
				});
		mCommunityRequest
				.sendRequest("/bannerClient/clickBanner.htm");

	}

	/**
	 * 点击调用商店处理
	 * 
	 * @param context
	 */
	public void onClickAd(Context context, String Pagetype) {
		try {
			// Short-circuit order matters: with no network the listener is never asked and nothing
			// opens, and with network the default store page opens only when the listener returns
			// false.
			if (VSCommunityUtils.isConnectNetWork(context, false)
					&& !mAdVertisingBannerDataListener.onCliclAdItem()) {
				LogUtil.info("AppWallTrafficControl", "广告加载失败，加载默认的广告");
				defultOnclick(context);
			}
		} catch (Exception e) {
			// Any exception, including one from a listener that was never set, is logged by
			// message only.
			LogUtil.info("AppWallTrafficControl", e.getMessage());
		}
	}

	/**
	 * Tries the store app first and returns once it starts. If the app is absent or starting it
	 * throws, control falls through to a generic view intent for the web listing.
	 */
	private void defultOnclick(Context context) {
		try {
			if (VideoEditorApplication.isGooglePlayInstalled()) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// Naming the component sends the market URI straight to the store app's activity
				// instead of letting the system choose a handler.
				intent.setClassName("com.android.vending",
						"com.android.vending.AssetBrowserActivity");
				intent.setData(Uri
						.parse("market://details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
				context.startActivity(intent);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent i = new Intent("android.intent.action.VIEW", Uri
					.parse("https://play.google.com/store/apps/details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
			context.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, when no provider has been set.
	 */
	public List<AdAppInfo> getAdData() {
		if (mAdVertisingBannerDataListener != null) {
			return mAdVertisingBannerDataListener.getAdData();
		}
		return null;
	}

	private boolean isGoogleplay() {
		return VideoEditorApplication.isGooglePlayInstalled();
	}

	public String channel;

	public void initAdData(final Context mContext, Handler handler,
			final String channelName) {
		// The channel is stored at once, but the provider is chosen only when the Handler runs the
		// posted task.
		this.channel = channelName;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A null, empty or unrecognised name loads nothing and leaves any earlier listener
				// in place.
				if (channelName != null && !channelName.equals("")) {
					if (channelName.equals("GLISPANEWAPI")) {
						// This provider receives the client IP and zone code from
						// AdTrafficControl's shuffle response.
						AppBannerTrafficControl
								.getInstace()
								.adPreLoad(
										GlispaAdBanner
												.getInstace(
														mContext,
														AdTrafficControl
																.getInstace()
																.getmShuffleAdResponse()
																.getClientIp(),
														AdTrafficControl
																.getInstace()
																.getmShuffleAdResponse()
																.getZone_code()));
					} else if (channelName.equals("PINGSTART")) {
						// This branch casts the Context to Activity, so callers choosing this name
						// must pass an Activity.
						AppBannerTrafficControl.getInstace().adPreLoad(
								PingStartUtilAdBannerSolo
										.getInstace((Activity) mContext));
					}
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

	public int getBannerShowCount() {
		return bannerShowCount;
	}

	public void setBannerShowCount(int bannerShowCount) {
		this.bannerShowCount = bannerShowCount;
	}

	public int getBannerAppLastIndex() {
		return bannerAppLastIndex;
	}

	public void setBannerAppLastIndex(int bannerAppLastIndex) {
		this.bannerAppLastIndex = bannerAppLastIndex;
	}

	public int getStickerAppLastIndex() {
		return stickerAppLastIndex;
	}

	public void setStickerAppLastIndex(int stickerAppLastIndex) {
		this.stickerAppLastIndex = stickerAppLastIndex;
	}

	/**
	 * Contract for a provider: adPreLoad calls preAdLoad, onClickAd treats true from onCliclAdItem
	 * as handled, adClear calls destoryAd, and getAdData returns its list.
	 */
	public interface AdVertisingBannerDataListener {
		public void preAdLoad();

		public boolean onCliclAdItem();

		public void destoryAd();

		public List<AdAppInfo> getAdData();
	}

}
