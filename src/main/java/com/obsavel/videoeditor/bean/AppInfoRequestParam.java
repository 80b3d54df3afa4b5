package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.Api.BaseRequestParam;

/**
 *  
 * @ClassName:     AppInfoRequestParam 
 * @Description: 请求参数
 */
public class AppInfoRequestParam extends BaseRequestParam {
	/**
	 * Sent to the server as the starting id for the request.
	 */
	private int startId;
	/**
	 * 是否为google play版本;1 ：是，0 ：不是
	 */
	private int isGoogleplay;
	
	/**
	 * 获取启始id
	 * @return
	 */
	public int getStartId() {
		return startId;
	}

	/**
	 * 设置启始id
	 * @param startId
	 */
	public void setStartId(int startId) {
		this.startId = startId;
	}
	
	/**
	 * 获取是否为google play版本
	 * 	1 ：是，0 ：不是
	 * @return
	 */
	public int getIsGoogleplay() {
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
}
