/*
 * Lazily created singleton implementing AppWallTrafficControl.AdVertisingWallDataListener whose
 * methods only log, using the DefaultAdsUtil tag and text. loadAds always returns false, so while
 * this listener is registered, AppWallTrafficControl.onClickAd opens its default store page on
 * every click. getAdData returns mAdAppInfos, which is never assigned here, so it returns null.
 */
package com.obsavel.videoeditor.ads;

import android.app.Activity;

import com.obsavel.videoeditor.bean.AdAppInfo;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultAdsWall implements AppWallTrafficControl.AdVertisingWallDataListener {


	private final String TAG = "DefaultAdsUtil";
	private static DefaultAdsWall defaultAdsUtil;

	private Activity mActivity;
	/**
	 * The Activity is used only on the first call; later calls ignore it and return the existing
	 * instance.
	 */
	public static DefaultAdsWall getInstace(Activity mActivity){

		if(defaultAdsUtil == null){
			defaultAdsUtil = new DefaultAdsWall(mActivity);
		}
		return defaultAdsUtil;
	}
	private ArrayList<AdAppInfo> mAdAppInfos;

	private DefaultAdsWall(Activity mActivity){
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
