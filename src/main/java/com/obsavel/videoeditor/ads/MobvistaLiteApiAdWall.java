/*
 * Loads ad campaigns like the single-slot provider, but also turns each campaign into an AdAppInfo
 * and reports every campaign's impression as soon as the load arrives. The campaign list is
 * static, so the static onClick can open any entry by index. The instance's onCliclAdItem instead
 * walks a cursor through the list. Each end of a load, whether success, empty data, another wall,
 * error or cancel, posts EventBus event 10, and on success this happens after mAdAppInfos has been
 * rebuilt.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.redirect.AdLoader;
import com.obsavel.videoeditor.redirect.AdProvider;
import com.obsavel.videoeditor.redirect.ClickUrlOpener;
import com.obsavel.videoeditor.redirect.ImpressionReporter;
import com.obsavel.videoeditor.redirect.NoticeUrlReporter;
import com.obsavel.videoeditor.redirect.UrlResolver;
import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.bean.MobvistaCampaignEntity;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MobvistaLiteApiAdWall implements AppWallTrafficControl.AdVertisingWallDataListener, AdProvider {
	private static final String TAG = "MobvistaLiteApiAdWall";
	/**********************AD 数据**************************/
	public static final int ADNUM_MOBVISTA_APPWALL = 15;

	/**
	 * Shared single instance; once it exists, later getInstace calls ignore their arguments.
	 */
	private static MobvistaLiteApiAdWall mobvistaLite = null;
	private ArrayList<AdAppInfo> mAdAppInfos = null;
	private Context mContext;
	/**********************************************/
	/** 广告数据加载状态 */
	private static int loadState = MobvistaLiteApiAdWall.STATE_LOAD_IDLE;
	/** 空闲 */
	public static final int STATE_LOAD_IDLE = 0;
	/** 加载中 */
	public static final int STATE_LOAD_DOING = 1;
	/** 成功加载 */
	public static final int STATE_LOAD_SUCCESSFUL = 2;
	/**
	 * Time of the latest click, used in the one-hour expiry check against the current campaign's
	 * load timestamp.
	 */
	private long time_clickAds;
	/** 广告点击执行的起始位置 */
	private int currentPosition;

	/** 服务器的apikey */
	private final String apikey = "YOUR_MOBVISTA_API_KEY";
	private final String app_id = "YOUR_MOBVISTA_APP_ID";
	/**
	 * Static so that static onClick reads the list this instance loaded; it stays null until the
	 * first successful load.
	 */
	private static List<MobvistaCampaignEntity> mCampaignData;
	/** 服务器请求连接 */
	private AdLoader loader;
	private Handler myHandler;

	/**
	 * new Handler() needs a Looper on the calling thread, so this constructor must run on a thread
	 * that has one.
	 */
	private MobvistaLiteApiAdWall(Activity context) {
		this.mContext = context;
		myHandler = new Handler();
		loader = new AdLoader(mContext, app_id, apikey, 6);
	}

	/**
	 * Same as the other constructor, but keeps the caller's Handler instead of creating one.
	 */
	private MobvistaLiteApiAdWall(Activity context, Handler ahandler) {
		this.mContext = context;
		myHandler = ahandler;
		loader = new AdLoader(mContext, app_id, apikey, 6);
	}

	/** 单例 */
	public static MobvistaLiteApiAdWall getInstace(Activity context, Handler ahandler) {
		if (mobvistaLite == null) {
			mobvistaLite = new MobvistaLiteApiAdWall(context,ahandler);
		}
		return mobvistaLite;
	}

	/** 单例 */
	public static MobvistaLiteApiAdWall getInstace(Activity context) {
		if (mobvistaLite == null) {
			mobvistaLite = new MobvistaLiteApiAdWall(context);
		}
		return mobvistaLite;
	}

	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}

	@Override
	public void preAdLoad() {
		// A load in progress makes this call a no-op; the idle and successful states both allow a
		// new request for wall 0.
		if (loadState != STATE_LOAD_DOING) {
			setLoadState(STATE_LOAD_DOING);
			loader.load(0, this);
		}
	}

	private static void setLoadState(int state) {
		loadState = state;
	}

	/**
	 * 点击列表条目上的事件
	 */
	@Override
	public boolean onCliclAdItem() {
		// Without an activity context, the application context is used for analytics and for
		// starting activities.
		if (mContext==null) {
            mContext = VideoEditorApplication.getInstance();
		}
		MobclickAgent.onEvent(mContext, "SHUFFLE_AD_CLICK_MOBVISTA_ONCLICK_ACTION");
		// Only a non-empty list with the cursor no further than its size gets past here; a cursor
		// equal to the size is handled by the second branch below.
		if (mCampaignData != null && mCampaignData.size() != 0 && mCampaignData.size() >= getCurrentPosition() && mContext != null ) {
			LogUtil.debug(TAG, " getCurrentPosition()为" +  getCurrentPosition());
			time_clickAds = TimeUtil.currentTimeMillis();
            // Entries older than 3,600,000 ms (one hour) are stale. For example, a list loaded at
            // t=0 and clicked at t=3,700,000 is cleared and reloaded, and the click returns false.
            if (getCurrentPosition()<mCampaignData.size() && ((time_clickAds - mCampaignData.get(getCurrentPosition()).getAdTime()) > 60*60*1000)) {// 广告失效
                mCampaignData.clear();
                setCurrentPosition(0);
                preAdLoad();
				MobclickAgent.onEvent(mContext, "SHUFFLE_AD_CLICK_MOBVISTA_ONCLICK_ACTION_INVALID");
				LogUtil.debug(TAG,"SHUFFLE_AD_CLICK_MOBVISTA_ONCLICK_ACTION_INVALID");
				return false;
			}else if(getCurrentPosition()==mCampaignData.size()){
				MobclickAgent.onEvent(mContext, "SHUFFLE_AD_CLICK_MOBVISTA_ONCLICK_ACTION_POS_ERR");
				LogUtil.debug(TAG,"SHUFFLE_AD_CLICK_MOBVISTA_ONCLICK_ACTION_POS_ERR");
                mCampaignData.clear();
                preAdLoad();
                setCurrentPosition(0);
				return false;
			} 
			MobvistaCampaignEntity entity = mCampaignData.get(getCurrentPosition());
			
			// No impression report here, since preClick already reported every campaign's
			// impression at load time.
			if (!TextUtils.isEmpty(entity.getNoticeUrl())) {
				NoticeUrlReporter nr = new NoticeUrlReporter(entity.getNoticeUrl());
				nr.report(1, null);
			}
			UrlResolver.ResolveResult result = entity.getPreClickResult();
			
			
				// 类型 1 优先交给 Google Play 打开，类型 2 直接打开最终链接
				if (result == null || !result.isSuccess()) {
					ClickUrlOpener.open(mContext, entity.getClickUrl());
				} else if (result.getResultType() == 1) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					if (VideoEditorApplication.isGooglePlayInstalled()) {
						intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
					}
					intent.setData(Uri.parse(result.getFinalUrl()));
					mContext.startActivity(intent);
				} else if (result.getResultType() == 2) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(result.getFinalUrl()));
					mContext.startActivity(intent);
				}
                setCurrentPosition(getCurrentPosition()+1);
				return true;

		} else {

			// Reached with no list, an empty list or a cursor beyond the size; a reload is
			// requested unless one is already running.
			preAdLoad();
			MobclickAgent.onEvent(mContext, "SHUFFLE_AD_CLICK_MOBVISTA_ONCLICK_ACTION_NO_ADS");
			LogUtil.debug(TAG,"SHUFFLE_AD_CLICK_MOBVISTA_ONCLICK_ACTION_NO_ADS");
		}
		return false;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	public void destoryAd() {

	}

	@Override
	public void OnLoadStart(int selectWall) {
		LogUtil.debug(TAG, "OnLoadStart");
	}

	@Override
	public void OnLoadFinish(int selectWall, Object data) {
		LogUtil.debug(TAG, "OnLoadFinish");
        // The state becomes successful before the checks below, so even a failed or empty result
        // lets preAdLoad start another load.
        setLoadState(STATE_LOAD_SUCCESSFUL);
		if (selectWall == 0) {
			if (data != null) {
				try {
					/** 更新广告数据 */
					mCampaignData = (List<MobvistaCampaignEntity>) data;
					for (int i = 0; i < mCampaignData.size(); i++) {
						// Each entry is stamped with this load time, which the one-hour expiry
						// check measures from.
						mCampaignData.get(i).setAdTime(TimeUtil.currentTimeMillis());
					}
					// preClick only builds the resolvers, so the event posted by
					// parseAdAppInfosFormCampaigns can arrive before any preClick result is
					// stored.
					preClick();
                    parseAdAppInfosFormCampaigns(mCampaignData);
					LogUtil.debug(TAG, "得到广告mCampaignData.size" +mCampaignData.size());
				} catch (Exception e) {
					e.printStackTrace();
                    EventBus.getInstance().post(10, (Object) null);
				}
				
				
			}else{
                // Null data and any wall other than 0 still post event 10, so every path through
                // this callback produces it.
                EventBus.getInstance().post(10, (Object) null);
            }
		}else{
			EventBus.getInstance().post(10, (Object) null);
		}
	}

	@Override
	public void OnLoadError(int selectWall, String s) {
        setLoadState(STATE_LOAD_IDLE);
		// Errors and cancels reset to idle for a retry and also post event 10.
		EventBus.getInstance().post(10, (Object) null);
		LogUtil.debug(TAG, "OnLoadError");
	}

	@Override
	public void OnLoadCanceled(int selectWall) {
        setLoadState(STATE_LOAD_IDLE);
		EventBus.getInstance().post(10, (Object) null);
		LogUtil.debug(TAG, "OnLoadCanceled");
	}
	
	/**
	 * Builds a fresh list with one AdAppInfo per campaign in the same order, so index i here
	 * matches index i in mCampaignData for onClick. It posts event 10 only after the list is
	 * complete.
	 */
	private void parseAdAppInfosFormCampaigns(List<MobvistaCampaignEntity> datas){
        mAdAppInfos = new ArrayList<AdAppInfo>();
        for (MobvistaCampaignEntity temp : datas) {
            mAdAppInfos.add(CampaignToAdAppInfo(temp));
        }
        EventBus.getInstance().post(10, (Object) null);
    }
	
	/**
	 * Copies description, title, icon, id, click URL and package name from the campaign, leaves
	 * the plain response id empty, attaches the campaign object itself and tags the channel with a
	 * fixed value.
	 */
	private AdAppInfo CampaignToAdAppInfo(MobvistaCampaignEntity campaign) {
		AdAppInfo mAdAppInfo = new AdAppInfo();
		mAdAppInfo.setAppdis(campaign.getAppDesc());
		mAdAppInfo.setAppName(campaign.getTitle());
		mAdAppInfo.setAppIconPath(campaign.getIconUrl());
		mAdAppInfo.setReponseId("");
		mAdAppInfo.setReponseId_MobVista(campaign.getId());
		mAdAppInfo.setAdObject(campaign);
		mAdAppInfo.setDownUrl(campaign.getClickUrl());
		mAdAppInfo.setPkgName(campaign.getPackageName());
		mAdAppInfo.setChannel("MOBVISTA");

		return mAdAppInfo;
	}

	private void preClick() {
		for (final MobvistaCampaignEntity camp : mCampaignData) {
			// Every campaign's impression is reported here, whether or not it is flagged for
			// pre-resolution.
			ImpressionReporter r=new ImpressionReporter(camp.getImpressionUrl());
			r.report(2, null);
			if (camp.isPreClick()) {
				UrlResolver res = new UrlResolver(camp.getClickUrl(),
						new UrlResolver.OnFinishListener() {
							@Override
							public void onFinish(UrlResolver.ResolveResult result) {
								
								LogUtil.info(TAG, "结果url为" + result.getFinalUrl());
								LogUtil.info(TAG, "结果code为" + result.getResultType());
								LogUtil.info(TAG, "结果getNoticeUrl为"
										+ camp.getNoticeUrl());
								LogUtil.info(TAG, "结果getClickUrl为"
										+ camp.getClickUrl());
								// Stores the result on the campaign, where onCliclAdItem and
								// onClick read it when opening.
								camp.setPreClickResult(result);


								if (result.getResultType() == 
										2) {
								} else if (result.getResultType() ==
										1 ) {
								}

							}
						});
			}
		}

	}
	
	/**
	 * Opens the entry at position directly, without the cursor or the expiry check. It requires a
	 * loaded list and 0 <= position < size; a null list throws NullPointerException and a bad
	 * index throws IndexOutOfBoundsException.
	 */
	public static void onClick(int position,Context context) {
		MobvistaCampaignEntity entity = mCampaignData.get(position);
		if (!TextUtils.isEmpty(entity.getNoticeUrl())) {
			NoticeUrlReporter nr = new NoticeUrlReporter(entity.getNoticeUrl());
			nr.report(1, null);
		}
		// Campaigns not flagged for pre-resolution open their click URL right away.
		if (!entity.isPreClick()) {
			ClickUrlOpener.open(context, entity.getClickUrl());
			return ;
		}
		UrlResolver.ResolveResult result = entity.getPreClickResult();
		// A missing or failed result falls through to the raw click URL; a successful result with
		// a type other than 1 or 2 opens nothing.
		if (result != null && result.isSuccess()) {
			// 类型 1 优先交给 Google Play 打开，类型 2 直接打开最终链接
			if (result.getResultType() == 1) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if (VideoEditorApplication.isGooglePlayInstalled()) {
					intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
				}
				intent.setData(Uri.parse(result.getFinalUrl()));
				context.startActivity(intent);
			} else if (result.getResultType() == 2) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(result.getFinalUrl()));
				context.startActivity(intent);
			}
			return ;
		}
		// 没有可用的预点击结果，直接打开点击链接
		ClickUrlOpener.open(context, entity.getClickUrl());
        return ;
	}
	
	/**
	 * 默认点击行为
	 */
	private static void defultOnclick(Context context) {
		/* Intent Gp */
		try {
			// Opens a fixed store URL, aimed at the Play Store activity when Google Play is
			// installed.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			if (VideoEditorApplication.isGooglePlayInstalled()) {
				intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
			}
			intent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id=com.minishow.videoslide&referrer=utm_source%3Dvideoshow%2520main%2520PRO%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520pro%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520PRO%26utm_campaign%3Dvideoshowapp%2520pro"));
			context.startActivity(intent);
		} catch (Exception e) {
			// Any failure, such as no activity able to handle the intent, is printed and the call
			// returns quietly.
			e.printStackTrace();
		}
	}
}
