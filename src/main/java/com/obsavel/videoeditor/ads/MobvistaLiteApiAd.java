/*
 * Loads a list of ad campaigns through an AdLoader and, on each click, opens the campaign at a
 * moving cursor, logging an analytics event for each outcome. getInstace lazily creates the single
 * instance. preAdLoad starts a load, and the loader answers through OnLoadFinish, OnLoadError or
 * OnLoadCanceled, which set the static load state and, on success, store the campaigns with a load
 * timestamp. preClick then builds a UrlResolver for each campaign flagged for it, and the
 * resolver's result is stored on the entity. onCliclAdItem later uses that result when it
 * succeeded, or else opens the plain click URL.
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
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MobvistaLiteApiAd implements AdTrafficControl.AdVertisingDataListener, AdProvider {
	private static final String TAG = "MobvistaLiteApiAd";
	/**********************AD 数据**************************/
	public static final int ADNUM_MOBVISTA_SHUFFLE = 5;

	/**
	 * Shared single instance; once it exists, later getInstace calls return it and ignore the
	 * Activity and Handler they are given.
	 */
	private static MobvistaLiteApiAd mobvistaLite = null;
	private ArrayList<AdAppInfo> mAdAppInfos = null;
	private Context mContext;
	/**********************************************/
	/** 广告数据加载状态 */
	private static int loadState = MobvistaLiteApiAd.STATE_LOAD_IDLE;
	/** 空闲 */
	public static final int STATE_LOAD_IDLE = 0;
	/** 加载中 */
	public static final int STATE_LOAD_DOING = 1;
	/** 成功加载 */
	public static final int STATE_LOAD_SUCCESSFUL = 2;
	/**
	 * Time of the latest click, compared with the current campaign's load timestamp to decide
	 * whether it has expired.
	 */
	private long time_clickAds;
	/** 广告点击执行的起始位置 */
	private int currentPosition;

	/** 服务器的apikey */
	private final String apikey = "YOUR_MOBVISTA_API_KEY";
	private final String app_id = "YOUR_MOBVISTA_APP_ID";
	/**
	 * Campaign list from the last successful load; it is replaced on each load and cleared when an
	 * entry expires or the cursor reaches the end.
	 */
	private List<MobvistaCampaignEntity> mCampaignData;
	/** 服务器请求连接 */
	private AdLoader loader;
	private Handler myHandler;

	/**
	 * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
	 * that has one, such as the main thread.
	 */
	private MobvistaLiteApiAd(Activity context) {
		this.mContext = context;
		myHandler = new Handler();
		loader = new AdLoader(mContext, app_id, apikey, 1);
	}

    /**
     * Same as the other constructor, but keeps the caller's Handler instead of creating one.
     */
    private MobvistaLiteApiAd(Activity context, Handler ahandler) {
        this.mContext = context;
        myHandler = ahandler;
        loader = new AdLoader(mContext, app_id, apikey, 1);
    }

	/** 单例 */
	public static MobvistaLiteApiAd getInstace(Activity context, Handler ahandler) {
		if (mobvistaLite == null) {
            mobvistaLite = new MobvistaLiteApiAd(context, ahandler);
		}
		return mobvistaLite;
	}

	/** 单例 */
	public static MobvistaLiteApiAd getInstace(Activity context) {
		if (mobvistaLite == null) {
            mobvistaLite = new MobvistaLiteApiAd(context);
		}
		return mobvistaLite;
	}

	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}

	@Override
	public void preAdLoad() {
		// A load already in progress makes this call a no-op; the idle and successful states both
		// allow a new request, whose result arrives in OnLoadFinish as wall 0.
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
            // Expiry is one hour, 60*60*1000 = 3,600,000 ms. For example, a list loaded at t=0 and
            // clicked at t=3,600,001 is cleared, the cursor returns to 0, a reload starts and
            // nothing opens.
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
			/**
			 * 上报曝光
			 */
			ImpressionReporter r = new ImpressionReporter(entity.getImpressionUrl());
			// The impression is reported at click time, just before the campaign is opened.
			r.report(2, null);

			if (!TextUtils.isEmpty(entity.getNoticeUrl())) {
				NoticeUrlReporter nr = new NoticeUrlReporter(entity.getNoticeUrl());
				nr.report(1, null);
			}
			// Campaigns not flagged for pre-resolution open their click URL right away and advance
			// the cursor.
			if (!entity.isPreClick()) {
				ClickUrlOpener.open(mContext, entity.getClickUrl());
				setCurrentPosition(getCurrentPosition()+1);
				return true;
			}
			UrlResolver.ResolveResult result = entity.getPreClickResult();
			// The result is null until the resolver's callback has run, and it may also report
			// failure; both cases fall through to opening the raw click URL below.
			if (result != null && result.isSuccess()) {
				// 类型 1 优先交给 Google Play 打开，类型 2 直接打开最终链接
				if (result.getResultType() == 1) {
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
			}
			// 没有可用的预点击结果，直接打开点击链接
			ClickUrlOpener.open(mContext, entity.getClickUrl());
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
        // The state becomes successful before the wall and data checks, so even a null result lets
        // the next preAdLoad start a load.
        setLoadState(STATE_LOAD_SUCCESSFUL);
		if (selectWall == 0) {
			if (data != null) {
				try {
					/** 更新广告数据 */
					mCampaignData = (List<MobvistaCampaignEntity>) data;
					for (int i = 0; i < mCampaignData.size(); i++) {
						// Each entry is stamped with the time of this load, and the one-hour
						// expiry check in onCliclAdItem measures from it.
						mCampaignData.get(i).setAdTime(TimeUtil.currentTimeMillis());
					}
					preClick();
					LogUtil.debug(TAG, "得到广告mCampaignData.size" +mCampaignData.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void preClick() {
		// Each flagged campaign gets a UrlResolver for its click URL, whose listener stores the
		// result on that same campaign for onCliclAdItem to read.
		for (final MobvistaCampaignEntity camp : mCampaignData) {
			if (camp.isPreClick()) {
				UrlResolver r = new UrlResolver(camp.getClickUrl(),
						new UrlResolver.OnFinishListener() {
							@Override
							public void onFinish(UrlResolver.ResolveResult result) {
								camp.setPreClickResult(result);

								LogUtil.info(TAG, "结果url为" + result.getFinalUrl());
								LogUtil.info(TAG, "结果code为" + result.getResultType());
								LogUtil.info(TAG, "结果getNoticeUrl为"
										+ camp.getNoticeUrl());
								LogUtil.info(TAG, "结果getClickUrl为"
										+ camp.getClickUrl());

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

	@Override
	public void OnLoadError(int selectWall, String s) {
        // Going back to idle lets the next preAdLoad try again.
        setLoadState(STATE_LOAD_IDLE);
		LogUtil.debug(TAG, "OnLoadError");
	}

	@Override
	public void OnLoadCanceled(int selectWall) {
        // Cancelling also returns to idle, so a later preAdLoad can start a new load.
        setLoadState(STATE_LOAD_IDLE);
		LogUtil.debug(TAG, "OnLoadCanceled");
	}

}
