package com.obsavel.videoeditor.bean;

/**
 * Shuffle 图标点击上报的参数（/shuffleClient/clickShuffle.htm）: a click report that also names the
 * clicked icon.
 */
public class OnClickShuffleIconRequest extends OnClickBannerRequest {
	private int iconId;

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}
