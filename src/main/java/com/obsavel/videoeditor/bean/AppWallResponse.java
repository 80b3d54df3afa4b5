/*
 * Carries an app-wall server reply: client IP, channel id and name, zone code and the list of
 * recommended apps. parseAppWallResponse reads the four top-level fields itself, then hands the
 * same text to AdAppInfo.parseApps to build the app list.
 */
package com.obsavel.videoeditor.bean;

import java.util.List;

import org.json.JSONObject;

public class AppWallResponse {

	/**
	 * 客户端IP
	 */
	private String clientIp;
	/**
	 * 渠道名称
	 */
	private String channelName;
	/**
	 * 从服务器获取的地区编码
	 */
	private String zone_code;
	/**
	 * 渠道id
	 */
	private int channelId;
	/**
	 * 从服务器获取的响应列表数据，这里统一封装成List 类型
	 */
	private List<AdAppInfo> myApps;

	/**
	 * 获取渠道id
	 * 
	 * @return
	 */
	public int getChannelId() {
		return channelId;
	}

	/**
	 * 设置渠道id
	 * 
	 * @param channelId
	 */
	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	/**
	 * 获取渠道名称
	 * 
	 * @return
	 */
	public String getChannelName() {
		return channelName;
	}

	/**
	 * 设置渠道名称
	 * 
	 * @param channelName
	 */
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * 获取客户端IP
	 * 
	 * @return
	 */
	public String getClientIp() {
		return clientIp;
	}

	/**
	 * 设置客户端IP
	 * 
	 * @param clientIp
	 */
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * 获取从服务器获取的地区编码
	 * 
	 * @return
	 */
	public String getZone_code() {
		return zone_code;
	}

	/**
	 * 设置从服务器获取的地区编码
	 * 
	 * @param zone_code
	 */
	public void setZone_code(String zone_code) {
		this.zone_code = zone_code;
	}

	/**
	 * 获取从服务器获取的响应列表数据，这里统一封装成List 类型
	 * 
	 * @return
	 */
	public List<AdAppInfo> getMyApps() {
		return myApps;
	}

	/**
	 * 设置从服务器获取的响应列表数据，这里统一封装成List 类型
	 * 
	 * @param myApps
	 */
	public void setMyApps(List<AdAppInfo> myApps) {
		this.myApps = myApps;
	}

	/**
	 * 将从服务器获取的响应结果转化成java类，解析失败时返回null
	 * 
	 * @param responseResult
	 * @return
	 */
	public static AppWallResponse parseAppWallResponse(String responseResult) {
		// Created up front so the fields can be filled in turn; the catch replaces it with null,
		// so a partial object is never returned.
		AppWallResponse response = new AppWallResponse();
		try {
			JSONObject localJSONObject = new JSONObject(responseResult);
			// Each of these four keys is required; a missing or mistyped one throws, and the whole
			// response becomes null.
			response.setChannelId(localJSONObject.getInt("channelId"));
			response.setChannelName(localJSONObject.getString("channelName"));
			response.setClientIp(localJSONObject.getString("clientIp"));
			response.setZone_code(localJSONObject.getString("zone_code"));
			// The reply text is parsed a second time here. myApps ends up null when neither
			// app_list nor myApps holds a non-empty array, yet the response itself is still
			// returned.
			response.setMyApps(AdAppInfo.parseApps(responseResult));
		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}
		return response;
	}
}
