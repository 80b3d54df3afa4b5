/*
 * Keeps small persistent values for the app in one private shared-preferences file, with public
 * key constants and put and get helpers for int and String values. Each helper opens the same file
 * with mode 0, then either writes one key with a synchronous commit or reads it back. A key that
 * was never written reads as 0 or "". VscUserinfoSession reads the stored login id and user id
 * through these getters when its in-memory copies are empty.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 管理sharePreferences的类
 */

public class VsCommunityKeySharedPreferences {
	
	/**
	 * Keys for per-screen click counters. Lookups match the exact string, so renaming a key makes
	 * earlier stored counts read as 0.
	 */
	public static final String MainEditorActivityLocal_onclick_count_Shuffle_icon="xvideoshoweditor_maineditorActivitylocalonclickcount";
	public static final String MainActivityLocal_onclick_count_Shuffle_icon="xvideoshoweditor_mainActivitylocalonclickcount";
	public static final String ShareActivityLocal_onclick_count_Shuffle_icon="xvideoshoweditor_ShareActivitylocalonclickcount";
	public static final String ChooserActivityLocal_onclick_count_Shuffle_icon="xvideoshoweditor_chooserActivitylocalonclickcount";
	public static final String StickerActivityLocal_onclick_count_Shuffle_icon="xvideoshoweditor_stickerActivitylocalonclickcount";
	public static final String StickerDetailActivityLocal_onclick_count_banner="xvideoshoweditor_stickerDetailActivitylocalonclickbannercount";
	public static final String ShareActivityLocal_onclick_count_banner="xvideoshoweditor_ShareActivitylocalonclickbannercount";
	public static final String ConfigStickerActivityLocal_onclick_count_Shuffle_icon="xvideoshoweditor_ConfigstickerActivitylocalonclickcount";

	/**
	 * Keys for each screen's default icon. They follow the same exact-match rule as the counter
	 * keys above.
	 */
	public static final String MainEditorActivity_defult_Shuffle_icon="xvideoshoweditor_maineditordefulticon";
	public static final String MainActivity_defult_Shuffle_icon="xvideoshoweditor_maindefulticon";
	public static final String ShareActivity_defult_Shuffle_icon="xvideoshoweditor_sharedefulticon";
	public static final String ChooserActivity_defult_Shuffle_icon="xvideoshoweditor_chooserdefulticon";
	public static final String StickerActivity_defult_Shuffle_icon="xvideoshoweditor_stickerdefulticon";
	
	/**
	 * Name of the preferences file that every helper opens. Changing it points all reads at a new,
	 * empty file, so every key falls back to its default.
	 */
	private static final String VsCommunityKeyFileName = "xvideoshoweditor_android123456";
	
	//sharePreferences 中xvideoshoweditor_LoginID键  说明
	public final static String VsCommunityKey_LoginID = "xvideoshoweditor_LoginID";
	//sharePreferences 中userID
	public final static String VsCommunityKey_LoginUserID = "xvideoshoweditor_UserId";
	//sharePreferences 中用户名
	public final static String VsCommunityKey_Loging_UserName = "xvideoshoweditor_username";
	//sharePreferences 中密码
    public final static String VsCommunityKey_Loging_UserPassWord = "xvideoshoweditor_password";
    //sharePreferences 中未读消息条数
	public final static String VsCommunityKey_UnReadmessageCount = "xvideoshoweditor_UnReadmessageCount";
	
	//sharePreferences 中VsCommunityKeyFix + VideoId
	public final static String VsCommunityKey_Video_ID = "xvideoshoweditor_OriginVideoId";

	
	/**
	 * String default. get only passes it to getString after contains has found the key, and
	 * returns a literal "" when the key is missing.
	 */
	public final static String VsCommunityDefaluteValues = "";
	/**
	 * getInt returns this for a missing key, so callers cannot tell an absent key from a stored 0.
	 * VscUserinfoSession.getUserID treats 0 as "not set in memory".
	 */
	public final static int VsCommunityIntDefaluteValues = 0;
	
	private final static String VsCommunityKeyFix = "xvideoshoweditor_";

	//sharePreferences 中VsCommunityKeyFix + user_nickname
	public final static String VsCommunityKey_Loging_User_nickName = "xvideoshoweditor_usernickname";
	
	/**
	 * Keys for the shuffle click counters. A key must be read with the type it was written with,
	 * because SharedPreferences getters throw ClassCastException on a type mismatch.
	 */
	public final static String SHUFFLE_CHOOSER_ONCLICK_COUNT = "xvideoshoweditor_chooser";
	public final static String SHUFFLE_STICKER_ONCLICK_COUNT = "xvideoshoweditor_sticker";
	public final static String SHUFFLE_MAIN_ONCLICK_COUNT = "xvideoshoweditor_main";
	public final static String SHUFFLE_MAIN_EDITOR_ONCLICK_COUNT = "xvideoshoweditor_maineditor";
	public final static String SHUFFLE_SHARE_ONCLICK_COUNT = "xvideoshoweditor_share";
	
	/**
	 * 设置sharePreferences
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            String
	 * @param value
	 *            int
	 */
	public static void put(Context context, String key, int value) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app's processes can open the file.
		SharedPreferences sp = context.getSharedPreferences(
				VsCommunityKeyFileName, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		// commit writes to disk synchronously on the calling thread. The boolean it returns,
		// telling whether the write succeeded, is not used here.
		edit.commit();
	}
	
	/**
	 * 获取sharePreferences
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            String
	 * @return int
	 */
	public static int getInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				VsCommunityKeyFileName, 0);
		// Example: a key that was never put gives 0. A key put with 7 gives 7.
		if (sp.contains(key)) {
			int value = sp.getInt(key, VsCommunityIntDefaluteValues);
			return value;
		} else {
			return VsCommunityIntDefaluteValues;
		}
	}
	
	/**
	 * 设置sharePreferences
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            String
	 * @param value
	 *            String
	 */
	public static void put(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				VsCommunityKeyFileName, 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		// Passing a null value to putString removes the key, so a later get for that key returns
		// "".
		edit.commit();
	}
	
	
	/**
	 * 获取sharePreferences
	 * 
	 * @param context
	 *            Context
	 * @param key
	 *            String
	 * @return String
	 */
	public static String get(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				VsCommunityKeyFileName, 0);
		// Example: a missing key returns "". A key stored as "abc" returns "abc".
		if (sp.contains(key)) {
			return sp.getString(key, VsCommunityDefaluteValues);
		} else {
			return "";
		}
	}
	
	
}
