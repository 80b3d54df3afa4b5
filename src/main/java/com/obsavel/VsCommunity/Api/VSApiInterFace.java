/*
 * Collects the server path for each community action, plus one callback that reports an action's
 * outcome. Most values are relative paths. The absolute Facebook token URL is the exception. In
 * VSAsyncRequestEntity, a request's action id is turned into a full URL by
 * VSCommunityConfig.getserveurlByActionID, so editing a constant here changes where that request
 * goes. Several constants share the same path string.
 */
package com.obsavel.VsCommunity.Api;

public abstract interface VSApiInterFace {

	/**
	 * Interface fields are implicitly public, static and final, so this empty prefix is a
	 * compile-time constant even without modifiers.
	 */
	String Api_prefix = "";

	public static final String ACTION_ID_LOGIN = "/user/login.htm";
	
	public static final String ACTION_ID_LOGOUT = "/user/logout.htm";
	
	public static final String ACTION_ID_bindUser = "/user/bindUser.htm";
	
	public static final String ACTION_ID_PUT_INTO_BACK = "/user/putIntoBlack.htm";

	public static final String ACTION_ID_GET_USER_FOCUS_LIST = "/user/getFocus.htm";

	public static final String ACTION_ID_GET_USER_FANS_LIST = "/user/getFans.htm";

	/**
	 * ACTION_ID_UPDATE_PASSWORD and ACTION_ID_MODIFY_PASSWORD hold the same path, so both reach
	 * one server action.
	 */
	public static final String ACTION_ID_UPDATE_PASSWORD = "/user/updatePassword.htm";

	public static final String ACTION_ID_REGISTER = "/user/register.htm";


    public static final String ACTION_ID_SELECT_USER_INFO_PAGE = "/user/visitUserPage.htm";


    public static final String ACTION_ID_USER_INFO_PAGE_UPLOADING = "/user/updateUser.htm";

	/**
	 * Unlike the other user paths, this one has a fixed numeric segment inside the path.
	 */
	public static final String ACTION_ID_USER_INFO_PAGE_UPLOADING_HEARD = "/user/156/uploadIcon.htm";

	public static final String ACTION_ID_FIND_PASSWORD = "/user/forgetPswd.htm";
	
	public static final String ACTION_ID_MODIFY_PASSWORD = "/user/updatePassword.htm";
	
	public static final String ACTION_ID_GET_UPLOAD_VIDEO_ID = "/video/preAddVideo.htm";

	public static final String ACTION_ID_GET_VIDEO_HOT = "/featrue/getHomepageData.htm";

	public static final String ACTION_ID_END_UPLOAD_VIDEO = "/video/afterAddVideo.htm";
	
	/**
	 * ACTION_ID_SHARE and ACTION_ID_VIDEO_PLAY are the same string, so code that compares action
	 * paths cannot tell these two apart.
	 */
	public static final String ACTION_ID_SHARE = "/video/videoOperation.htm";

    public static final String ACTION_ID_VIDEO_PLAY = "/video/videoOperation.htm";

    public static final String ACTION_ID_Get_OriginVideoId = "/user/getStartOriginVideoId.htm";

    public static final String ACTION_ID_Set_OriginVideoId = "/user/generateStartOriginVideoId.htm";
	
	/**获取应用墙类型**/
	public static final String ACTION_ID_GET_APP_WALL_TPYE = "/appClient/getAppWallData.htm";
	
	public static final String ACTION_ID_GET_SHUFFLE_TYPE = "/shuffleClient/getShuffleInfo.htm";

	public static final String ACTION_ID_ONCLICK_SHUFFLE_ICON = "/shuffleClient/clickShuffle.htm";
	
	/**获取应用推广列表*/
	public static final String ACTION_ID_GET_APPS_INFO = "/appClient/getApps.htm";

	/**点击应用上报**/
	public static final String ACTION_ID_ONCLICK_APP = "/appClient/clickApp.htm";

	/**点击应用墙上报***/
	public static final String ACTION_ID_ONCLICK_APPWALL = "/appClient/clickAppWall.htm";
	
	/**获取主题列表***/
	public static final String ACTION_ID_GET_THEME_LIST = "/themeClient/getThemes.htm";
	
	/***下载主题素材****/
	public static final String ACTION_ID_GET_THEME_ZIP = "/themeClient/downloadMaterial.htm?";
	
	/**获取音效列表**/
	public static final String ACTION_ID_GET_SOUND_LIST = "/soundClient/getSounds.htm?";

	/**点击banner上报的接口***/
	public static final String ACTION_ID_ONCLICK_BANNER = "/bannerClient/clickBanner.htm";

	/**精选音乐分类列表**/
	public static final String ACTION_ID_GET_MUSIC_CATEGORY_LIST = "/musicClient/getMusicTypeList.htm?";
	
	/**音乐列表**/
	public static final String ACTION_ID_GET_MUSIC_LIST = "/musicClient/getMusics.htm?";
	
	/**获取精选音乐子类包***/
	public static final String ACTION_ID_GET_MUSIC_ZIP = "/musicClient/downloadMaterial.htm?";
	
	/**精选音乐下载成功**/
	public static final String ACTION_ID_GET_MUSIC_DOWN_SUC_REPORT = "/musicClient/downloadSuccess.htm";
	
	/**原声下载成功上报**/
	public static final String ACTION_ID_GET_AUDIO_DOWN_SUC_REPORT = "/soundClient/downloadSuccess.htm";
	
	/**主题下载成功**/
	public static final String ACTION_ID_GET_THEME_DOWN_SUC_REPORT = "/themeClient/downloadSuccess.htm";
	
	/**素材更新**/
	public static final String ACTION_ID_GET_MATERIAL_UPDATE_INFO = "/materialClient/getMaterialVer.htm";
	
	/**获取FACEBOOK的授权**/
	public static final String ACTION_ID_GET_FACEEBOOK_ACESS_TOKEN = "https://graph.facebook.com/v2.2/oauth/access_token?client_id=YOUR_FACEBOOK_APP_ID&client_secret=YOUR_FACEBOOK_APP_SECRET&grant_type=client_credentials";
	
	/**
	 * Same path as ACTION_ID_OPEN_USER_MESSAGE, so both constants reach one endpoint.
	 */
	public static final String ACTION_ID_GET_USER_MESSAGE_LIST = "/user/openMessage.htm";
	
	public static final String ACTION_ID_GET_USER_SHAREVIDEO_LIST = "/user/getShareVideos.htm";
	
	/**分享成功上报**/
	public static final String ACTION_ID_SHARE_RESULT_UPLOADING = "/video/addVideo.htm";

	public static final String ACTION_ID_OPEN_USER_MESSAGE = "/user/openMessage.htm";

	public static final String ACTION_ID_INVITE_FRIEND = "/message/inviteFriend.htm";
	
	public static final String ACTION_ID_USER_ADD_FOCUS = "/user/focus.htm";//添加关注

	public static final String ACTION_ID_USER_CANCEL_FOCUS= "/user/cancelFocus.htm";//取消关注

	/**
	 * This path has no .htm suffix, unlike the other constants.
	 */
	public static final String ACTION_ID_AllCATEGORIES = "/video/getAllCategories";//视频模块的所有分类

	public static final String ACTION_ID_GET_SOUND_ZIP = "/soundClient/downloadMaterial.htm?";

	/**
	 * Implementers get the action path that finished. Constants sharing a path (share and play,
	 * open message and message list) arrive with an identical actionID.
	 */
	public void VideoShowActionApiCallBake(String actionID,int result,String str);
	



}
