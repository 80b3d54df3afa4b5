/*
 * Holds the signed-in user's session in static fields shared by the whole process: an application
 * Context, Facebook and Instagram ids and tokens, a login request id, a numeric user id and a
 * nickname. For the login request id and the user id, the getters read the value saved through
 * VsCommunityKeySharedPreferences when the in-memory copy is empty. That fallback passes
 * mApplicationContext to getSharedPreferences, so setmApplicationContext must be called first.
 * Other fields hold only what their setters last stored.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;

public class VscUserinfoSession {
    /**
     * Context used only by the preference fallbacks in getLoginRequestId and getUserID. It stays
     * null until it is set.
     */
    private static Context mApplicationContext = null;
	
	/**
	 * Starts as true and changes only through setFaceboookUser.
	 */
	private static boolean isFaceboookUser = true;
	private static String facebook_access_token;
	
	private static String facebook_user_id;
	private static String Instagram_accesstoken;
	private static String Instagram_userId;
	private static String Instagram_UserName;
	/**
	 * Starts as "", so the first getLoginRequestId call reads the stored value.
	 */
	private static String LoginRequestId = "";
	private static String UserFocusList;


	
	private static String facebook_app_access_token;
	private static String facebook_user_name;
	
	/*Is user has been logiged in */
	private static int userID = 0;
	private static String userNickName;
    public static Context getmApplicationContext() {
		return mApplicationContext;
	}

	public static void setmApplicationContext(Context mApplicationContext) {
		VscUserinfoSession.mApplicationContext = mApplicationContext;
	}

	

	
	public static String getFacebook_user_name() {
		return facebook_user_name;
	}

	public static void setFacebook_user_name(String facebook_user_name) {
		VscUserinfoSession.facebook_user_name = facebook_user_name;
	}
	public static String getFacebook_app_access_token() {
		return facebook_app_access_token;
	}

	public static void setFacebook_app_access_token(
			String facebook_app_access_token) {
		VscUserinfoSession.facebook_app_access_token = facebook_app_access_token;
	}

	public static String getFacebook_user_id() {
		return facebook_user_id;
	}

	public static void setFacebook_user_id(String facebook_user_id) {
		VscUserinfoSession.facebook_user_id = facebook_user_id;
	}

	public static String getInstagram_accesstoken() {
		return Instagram_accesstoken;
	}

	public static void setInstagram_accesstoken(String instagram_accesstoken) {
		Instagram_accesstoken = instagram_accesstoken;
	}

	public static String getInstagram_userId() {
		return Instagram_userId;
	}

	public static void setInstagram_userId(String instagram_userId) {
		Instagram_userId = instagram_userId;
	}

	public static String getInstagram_UserName() {
		return Instagram_UserName;
	}

	public static void setInstagram_UserName(String instagram_UserName) {
		Instagram_UserName = instagram_UserName;
	}


	public static String getLoginRequestId() {
		// Null and "" both trigger the fallback. Example: after clearCurrentUserSession sets "",
		// this returns the stored login id, or "" if none was saved.
		if (LoginRequestId == null||LoginRequestId.equals("")) {
			return VsCommunityKeySharedPreferences.get(getmApplicationContext(),VsCommunityKeySharedPreferences.VsCommunityKey_LoginID);
		} else {
			return LoginRequestId;
		}
	}

	public static void setLoginRequestId(String loginRequestId) {
		LoginRequestId = loginRequestId;
	}

	

	public static String getFacebook_access_token() {
		return facebook_access_token;
	}

	public static void setFacebook_access_token(String facebook_access_token) {
		VscUserinfoSession.facebook_access_token = facebook_access_token;
	}

	

	public static boolean isFaceboookUser() {
		return isFaceboookUser;
	}

	public static void setFaceboookUser(boolean isFaceboookUser) {
		VscUserinfoSession.isFaceboookUser = isFaceboookUser;
	}

	public static int getUserID() {
		// Example: with userID 0, this returns the stored user id, or 0 if none exists. A stored
		// id therefore still shows after clearCurrentUserSession until the preference is
		// overwritten.
		if (userID == 0) {
			return VsCommunityKeySharedPreferences.getInt(getmApplicationContext(),VsCommunityKeySharedPreferences.VsCommunityKey_LoginUserID);
		} else {
			return userID;
		}
		
	}

	public static void setUserID(int userID) {
		VscUserinfoSession.userID = userID;
	}		
	
	public static String getUserNickName() {
		return userNickName;
	}

	public static void setUserNickName(String userNickName) {
		VscUserinfoSession.userNickName = userNickName;
	}
	
	
	
	/**
	 * Resets only the user id, the Facebook token, the Facebook user id and the login request id.
	 * The Instagram fields, the nickname, the Facebook name, the app token and the user-type flag
	 * keep their values. No preference is touched.
	 */
	public static  void clearCurrentUserSession(){
		userID  = 0;
		facebook_access_token = "";
		facebook_user_id = "";
		LoginRequestId = "";
	}

}
