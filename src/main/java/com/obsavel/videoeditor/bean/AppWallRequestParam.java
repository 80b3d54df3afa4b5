package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.Api.BaseRequestParam;

/**
 *  
 * @ClassName:     AppWallRequestParam 
 * @Description: 应用墙请求用的参数
 */
public class AppWallRequestParam extends BaseRequestParam {
	/**
	 * 是否为google play版本;1 ：是，0 ：不是
	 */
	private int isGoogleplay;
	/**
	 * 拉取更多接口使用，指定支持的广告渠道和顺序，以East为例的写法 ： "(M-I)(L-C)(M-E)(M-C)(L-I)(M-L)"
	 */
	private String suportedChannels;

	/**
	 * 获取是否为google play版本
	 * 	1 ：是，0 ：不是
	 * @return
	 */
	public int getIsGoogleplay() {
		// 1 means the Google Play build and 0 means not; other values are not interpreted here.
		return isGoogleplay;
	}

	/**
	 * 设置是否为google play版本
	 * 	1 ：是，0 ：不是
	 * @param isGoogleplay
	 */
	public void setIsGoogleplay(int isGoogleplay) {
		this.isGoogleplay = isGoogleplay;
	}

	/**
	 * 获取拉取更多接口使用，指定支持的广告渠道和顺序，以East为例的写法 ： "(M-I)(L-C)(M-E)(M-C)(L-I)(M-L)"
	 * @return
	 */
	public String getSuportedChannels() {
		// Each pair of letters in parentheses names one channel, and their order is the order
		// requested.
		return suportedChannels;
	}

	/**
	 * 拉取更多接口使用，指定支持的广告渠道和顺序，以East为例的写法 ： "(M-I)(L-C)(M-E)(M-C)(L-I)(M-L)"
	 * @param suportedChannels
	 */
	public void setSuportedChannels(String suportedChannels) {
		this.suportedChannels = suportedChannels;
	}
	
	
}
