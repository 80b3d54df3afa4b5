package com.obsavel.videoeditor.bean;

import com.obsavel.VsCommunity.Api.BaseRequestParam;

/**
 * 
 * @ClassName:     ShuffleAdsRequestParam 
 */
public class ShuffleAdsRequestParam extends BaseRequestParam {

	/**
	 * 是否不洗牌 1 ：是，0 ：不是
	 */
	private int isNotShuffle;

	/**
	 * 拉取更多接口使用，指定支持的广告渠道和顺序，以East为例的写法 ： "(M-I)(L-C)(M-E)(M-C)(L-I)(M-L)"
	 */
	private String suportedChannels;
	
	/**
	 * 编辑页banner广告
	 */
	private String bannerSuportedChannels;

	/**
	 * 道具，贴纸下载成功页banner广告
	 */
	private String stickerSelectSupportedChannels;

	/**
	 * 退出dialoag
	 */
	private String exitappSuportedChannels;
	
	/**
	 * 编辑推荐dialog
	 */
	private String editorchooseSuportedChannels;
	
	/**
	 * 编辑完成后分享页
	 */
	private String shareSuportedChannels;
	
	/**
	 * 是否需要地区编码
	 */
	private int isNeedZonecode;

	/**
	 * 安装包的versionName
	 */
	private String appVerName;

	/**
	 * 安装包的versionCode
	 */
	private int appVerCode;

	/**
	 * 是否为安装后第一次打开，1 ：是，0 ：不是
	 */
	private int isFirstOpenApp;

	/**
	 * 获取拉取更多接口使用，指定支持的广告渠道和顺序，以East为例的写法 ： "(M-I)(L-C)(M-E)(M-C)(L-I)(M-L)"
	 * 
	 * @return
	 */
	public String getShuffleSupprtedChannels() {
		// Accessors are named ShuffleSupprtedChannels, but the field is suportedChannels.
		return suportedChannels;
	}

	/**
	 * 设置拉取更多接口使用，指定支持的广告渠道和顺序，以East为例的写法 ： "(M-I)(L-C)(M-E)(M-C)(L-I)(M-L)"
	 * 
	 * @param suportedChannels
	 */
	public void setShuffleSupprtedChannels(String suportedChannels) {
		this.suportedChannels = suportedChannels;
	}

	/**
	 * 获取编辑页banner广告
	 * @return
	 */
	public String getBannerSuportedChannels() {
		return bannerSuportedChannels;
	}

	/**
	 * 设置编辑页banner广告
	 * @param bannerSuportedChannels
	 */
	public void setBannerSuportedChannels(String bannerSuportedChannels) {
		this.bannerSuportedChannels = bannerSuportedChannels;
	}

	/**
	 * 获取道具，贴纸下载成功页banner广告
	 * @return
	 */
	public String getStickerSelectSupportedChannels() {
		return stickerSelectSupportedChannels;
	}

	/**
	 * 道具，贴纸下载成功页banner广告
	 * @param stickerSelectSupportedChannels
	 */
	public void setStickerSelectSupportedChannels(
			String stickerSelectSupportedChannels) {
		this.stickerSelectSupportedChannels = stickerSelectSupportedChannels;
	}

	/**
	 * 获取退出提示dialog
	 * @return
	 */
	public String getExitappSuportedChannels() {
		return exitappSuportedChannels;
	}

	/**
	 * 设置退出提示dialog
	 * @param exitappSuportedChannels
	 */
	public void setExitappSuportedChannels(String exitappSuportedChannels) {
		this.exitappSuportedChannels = exitappSuportedChannels;
	}

	/**
	 * 获取编辑推荐dialog
	 * @return
	 */
	public String getEditorchooseSuportedChannels() {
		return editorchooseSuportedChannels;
	}

	/**
	 * 设置编辑推荐dialog
	 * @param editorchooseSuportedChannels
	 */
	public void setEditorchooseSuportedChannels(
			String editorchooseSuportedChannels) {
		this.editorchooseSuportedChannels = editorchooseSuportedChannels;
	}

	/**
	 * 获取编辑完成后分享页广告
	 * @return
	 */
	public String getShareSuportedChannels() {
		return shareSuportedChannels;
	}

	/**
	 * 设置编辑完成后分享页广告
	 * @param shareSuportedChannels
	 */
	public void setShareSuportedChannels(String shareSuportedChannels) {
		this.shareSuportedChannels = shareSuportedChannels;
	}
	/**
	 * 获取是否需要地区编码
	 * @return
	 */
	public int getIsNeedZonecode() {
		return isNeedZonecode;
	}

	/**
	 *设置是否需要地区编码
	 * @param isNeedZonecode
	 */
	public void setIsNeedZonecode(int isNeedZonecode) {
		// Used as a 1/0 flag, as with the other int switches in this class.
		this.isNeedZonecode = isNeedZonecode;
	}

	/**
	 * 获取安装包的versionCode
	 * @return
	 */
	public int getAppVerCode() {
		return appVerCode;
	}

	/**
	 * 设置安装包的versionCode
	 * @param appVerCode
	 */
	public void setAppVerCode(int appVerCode) {
		this.appVerCode = appVerCode;
	}

	/**
	 * 获取安装包的名称
	 * @return
	 */
	public String getAppVerName() {
		return appVerName;
	}

	/**
	 * 设置安装包的名称
	 * @param appVerName
	 */
	public void setAppVerName(String appVerName) {
		this.appVerName = appVerName;
	}

	/**
	 * 获取是否是第一次打开app标记
	 * @return
	 */
	public int getIsFirstOpenApp() {
		return isFirstOpenApp;
	}

	/**
	 * 设置是否是第一次打开app标记
	 * @param isFirstOpenApp
	 */
	public void setIsFirstOpenApp(int isFirstOpenApp) {
		// 1 only on the first launch after install, otherwise 0.
		this.isFirstOpenApp = isFirstOpenApp;
	}

	/**
	 * 获取是否不洗牌 1 ：是，0 ：不是
	 * @return
	 */
	public int getIsNotShuffle() {
		return isNotShuffle;
	}

	/**
	 *设置是否不洗牌 1 ：是，0 ：不是
	 * @param isNotShuffle
	 */
	public void setIsNotShuffle(int isNotShuffle) {
		// 1 asks the server to keep its channel order instead of shuffling it.
		this.isNotShuffle = isNotShuffle;
	}

}
