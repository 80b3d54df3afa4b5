package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.obsavel.videoeditor.bean.AdAppInfo;

import java.util.List;

/**
 * The Glispa ads behind the shuffle icon: the same Glispa shuffle ads that the shuffle page
 * loads and opens.
 */
public class GlispaAd implements AdTrafficControl.AdVertisingDataListener {
	private static GlispaAd instance;
	private final GlispaAdShufflePage shufflePage;

	private GlispaAd(Context context, String clientIp, String zoneCode) {
		shufflePage = GlispaAdShufflePage.getInstace(context, clientIp, zoneCode);
	}

	public static GlispaAd getInstace(Context context, String clientIp, String zoneCode) {
		if (instance == null) {
			instance = new GlispaAd(context, clientIp, zoneCode);
		}
		return instance;
	}

	@Override
	public List<AdAppInfo> getAdData() {
		return shufflePage.getAdData();
	}

	@Override
	public void preAdLoad() {
		shufflePage.preAdLoad();
	}

	@Override
	public boolean onCliclAdItem() {
		return shufflePage.onCliclAdItem();
	}

	@Override
	public void destoryAd() {
		shufflePage.destoryAd();
	}
}
