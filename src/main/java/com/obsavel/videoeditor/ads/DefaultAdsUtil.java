/*
 * Lazily created singleton implementing AdTrafficControl.AdVertisingDataListener whose methods
 * only log. preAdLoad and onCliclAdItem both go through loadAds, which always returns false, so
 * every click handled here is reported as failed. getAdData returns mAdAppInfos, which nothing
 * here assigns, so it returns null.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;

import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 确定默认广告
 */
public class DefaultAdsUtil implements AdTrafficControl.AdVertisingDataListener {


	private final String TAG = "DefaultAdsUtil";
	private static DefaultAdsUtil defaultAdsUtil;

	private Activity mActivity;
	/**
	 * The Activity is used only on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static DefaultAdsUtil getInstace(Activity mActivity){

		if(defaultAdsUtil == null){
			defaultAdsUtil = new DefaultAdsUtil(mActivity);
		}
		return defaultAdsUtil;
	}
	private ArrayList<AdAppInfo> mAdAppInfos;

	private DefaultAdsUtil(Activity mActivity){
		this.mActivity = mActivity;
		init(mActivity);
	}

	public void init(Activity mActivity) {
		LogUtil.debug(TAG,"DefaultAdsUtil init");
	}


	@Override
	public List<AdAppInfo> getAdData() {
		return mAdAppInfos;
	}


	@Override
	public void preAdLoad() {
		LogUtil.debug(TAG,"DefaultAdsUtil preAdLoad");
		loadAds();
	}

	@Override
	public boolean onCliclAdItem() {
		LogUtil.debug(TAG,"DefaultAdsUtil onCliclAdItem");
		// Always false, so the caller treats every click as unhandled.
		return loadAds();
	}

	private boolean loadAds() {
		LogUtil.debug(TAG,"DefaultAdsUtil loadAds");
		return false;
	}


	@Override
	public void destoryAd() {
		LogUtil.debug(TAG,"DefaultAdsUtil destoryAd");
	}



}
