/*
 * Holds one recommended-app entry for an ad list and builds a list of such entries from a server
 * JSON reply. parseApps reads the array under app_list or myApps. For each element it copies the
 * description, icon, name, download link, id and sequence number into a new instance and blanks
 * the fields specific to other ad platforms. The remaining members are plain accessors.
 * AppWallResponse calls parseApps on the same reply text that it parses itself.
 */
package com.obsavel.videoeditor.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  
 * @ClassName:        AdAppInfo 
 * @Description: 推荐应用信息
 */
public class AdAppInfo {
	
	private String appdis;
	private String appName;
	private String pkgName;
	private String reponseId;
	private String downUrl;
	/**
	 * Numeric response id for the MobVista path; parseApps sets it to 0 on each entry it builds.
	 */
	private long reponseId_MobVista;
	private String impression_glispa;
	private String click_glispa;
	
	/** 应用图标路径 */
	private String appIconPath;
	
	/** 各个第三方广告平台的资源对象 */
	private Object AdObject;
	/** 本档广告的id */
	private int id;
	/** 从服务器返回的序号 */
	private int seq_no;
	
	/**
	 * Source label for the entry; parseApps stamps each entry it builds with "system".
	 */
	private String channel;

	/**
	 * 获取AppIcon存储路径
	 * 
	 * @return
	 */
	public String getAppIconPath() {
		return appIconPath;
	}

	/**
	 * 设置AppIcon存储路径
	 * 
	 * @param appIconPath
	 */
	public void setAppIconPath(String appIconPath) {
		this.appIconPath = appIconPath;
	}

	/**
	 * 获取应用名称
	 * 
	 * @return
	 */
	public String getAppName() {
		return appName;
	}

	/**
	 * 设置应用名称
	 * 
	 * @param appName
	 */
	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * 获取应用描述
	 * 
	 * @return
	 */
	public String getAppdis() {
		return appdis;
	}

	/**
	 * 设置应用描述
	 * 
	 * @param appdis
	 */
	public void setAppdis(String appdis) {
		this.appdis = appdis;
	}

	/**
	 * 获取下载链接
	 * 
	 * @return
	 */
	public String getDownUrl() {
		return downUrl;
	}

	/**
	 * 设置下载链接
	 * 
	 * @param downUrl
	 */
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	/**
	 * 获取包名
	 * 
	 * @return
	 */
	public String getPkgName() {
		return pkgName;
	}

	/**
	 * 设置包名
	 * 
	 * @param pkgName
	 */
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	/**
	 * 获取推荐应用的响应id
	 * 
	 * @return
	 */
	public String getReponseId() {
		return reponseId;
	}

	/**
	 * 设置推荐应用的响应id
	 * 
	 * @param reponseId
	 */
	public void setReponseId(String reponseId) {
		this.reponseId = reponseId;
	}

	/**
	 * 获取mobvista广告匹配成功返回的id
	 * 
	 * @return
	 */
	public long getReponseId_MobVista() {
		return reponseId_MobVista;
	}

	/**
	 * 设置mobvista广告匹配成功返回的id
	 * 
	 * @param reponseId_MobVista
	 */
	public void setReponseId_MobVista(long reponseId_MobVista) {
		this.reponseId_MobVista = reponseId_MobVista;
	}

	/**
	 * 获取Glispa展示信息
	 * 
	 * @return
	 */
	public String getImpression_glispa() {
		return impression_glispa;
	}

	/**
	 * 设置Glispa展示信息
	 * 
	 * @param impression_glispa
	 */
	public void setImpression_glispa(String impression_glispa) {
		this.impression_glispa = impression_glispa;
	}

	/**
	 * 获取Glispa点击信息
	 * 
	 * @return
	 */
	public String getClick_glispa() {
		return click_glispa;
	}

	/**
	 * 设置Glispa点击信息
	 * 
	 * @param click_glispa
	 */
	public void setClick_glispa(String click_glispa) {
		this.click_glispa = click_glispa;
	}

	/**
	 * 获取各个第三方广告平台的资源对象
	 * 
	 * @return
	 */
	public Object getAdObject() {
		return AdObject;
	}

	/**
	 * 设置各个第三方广告平台的资源对象
	 * 
	 * @param adAppInfo
	 */
	public void setAdObject(Object adAppInfo) {
		AdObject = adAppInfo;
	}

	/**
	 * 从json字符串中获取数组对象，兼容app_list和myApps两种字段
	 * @param responseResult
	 * @return
	 */
	public static ArrayList<AdAppInfo> parseApps(String responseResult) {
		// Stays null unless a non-empty array is found. Callers therefore get null, not an empty
		// list, when the key is missing, the array is empty or the text fails to parse.
		ArrayList<AdAppInfo> appList = null;
		try {
			JSONObject localJSONObject = new JSONObject(responseResult);
			JSONArray jsonArray = null;
			// app_list is checked first, so when a reply carries both keys the myApps array is
			// ignored.
			if(localJSONObject.has("app_list"))
			{
				jsonArray = localJSONObject.getJSONArray("app_list");
			}
			else if(localJSONObject.has("myApps"))
			{
				jsonArray = localJSONObject.getJSONArray("myApps");
			}
			if (jsonArray != null) {
				int length = jsonArray.length();
				// The list is created only here; with length 0 the loop body never runs, so the
				// null list is never added to.
				if (length > 0) {
					appList = new ArrayList<AdAppInfo>();
				}
				for (int i = 0; i < length; i++) {
					JSONObject appJson = jsonArray.getJSONObject(i);
					AdAppInfo app = new AdAppInfo();
					// getString and getInt throw when a key is missing or has the wrong type. That
					// ends the loop, and the entries added before the bad element are still
					// returned.
					app.setAppdis(appJson.getString("des"));
					app.setAppIconPath(appJson.getString("icon_name"));
					app.setAppName(appJson.getString("app_name"));
					// Package name and response id become empty strings rather than staying null,
					// and the platform object is cleared.
					app.setPkgName("");
					app.setReponseId("");
					app.setReponseId_MobVista(0);
					app.setAdObject(null);
					app.setDownUrl(appJson.getString("download_url"));
					app.setId(appJson.getInt("id"));
					app.setSeq_no(appJson.getInt("seq_no"));
					app.setChannel("system");
					appList.add(app);
				}
			}
		} catch (Exception e) {
			// The error is only printed; the caller receives whatever appList held when the
			// exception was thrown.
			e.printStackTrace();
		}
		return appList;
	}

	/**
	 * 获取本档广告的id
	 * 
	 * @return
	 */
	public int getId() {
		return id;
	}

	/**
	 * 设置本档广告的id
	 * 
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * 获取从服务器返回的序号
	 * 
	 * @return
	 */
	public int getSeq_no() {
		return seq_no;
	}

	/**
	 * 设置从服务器返回的序号
	 * 
	 * @param seq_no
	 */
	public void setSeq_no(int seq_no) {
		this.seq_no = seq_no;
	}

	/**
	 * 获取广告渠道
	 * @return
	 */
	public String getChannel() {
		return channel;
	}
	/**
	 * 设置广告渠道
	 * @param channel
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	
}
