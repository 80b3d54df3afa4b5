package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.Api.BaseRequestParam;

/**
 * 广告点击上报的参数（/bannerClient/clickBanner.htm）: the page the ad was clicked on, how many
 * clicks are reported and the ad channel the server handed out.
 */
public class OnClickBannerRequest extends BaseRequestParam {
	private String page;
	private int clickCount;
	private int channelId;

	public void setPage(String page) {
		this.page = page;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}
}
