/*
 * Static helpers for push intents: copying string extras into a Bundle, detecting intents built by
 * MyPushIntentService, and reporting a dismissal to Umeng tracking. Detection and tracking both
 * rely on the uCustomType and uMessage extras that MyPushIntentService puts on its tap and delete
 * intents.
 */
package com.obsavel.videoeditor.umengpush;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UTrack;
import com.obsavel.videoeditor.tool.LogUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PushUtils {
	/**
	 * A null map gives an empty Bundle; every entry is copied as a string extra under its own key.
	 */
	public static Bundle toBundle(Map<String, String> map) {
		Bundle bundle = new Bundle();
		if (map == null) {
			return bundle;
		}
		Set<String> keySet = map.keySet();
		for (String key : keySet) {
			bundle.putString(key, map.get(key));
		}
		return bundle;
	}
	
	public static boolean isUmPushOpen(Intent intent) {
		try{
			int customType = intent.getIntExtra("uCustomType", -1);
			LogUtil.info("MyPushIntentService", "isUmPushOpen | "+customType);
			// -1 is the default for a missing extra, and MyPushIntentService writes types 0 to 3,
			// so any of those counts as a push intent.
			if (customType >= 0) {
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
		
	}
	
	public static boolean trackDismissed(Context context, Intent intent){
		try{
			int customType = intent.getIntExtra("uCustomType", -1);
			LogUtil.info("MyPushIntentService", "content Dismissed | "+customType);
			if (customType >= 0) {
				// The stored raw message JSON is parsed again; bad JSON is caught below and the
				// method returns false.
				String message = intent.getStringExtra("uMessage");
				if(message!=null){
					LogUtil.info("MyPushIntentService", "content Dismissed | "+message);
					com.umeng.message.entity.UMessage  uMessage = new com.umeng.message.entity.UMessage(new JSONObject(message));
					// True is returned only after the dismissal has been handed to UTrack.
					UTrack.getInstance(context).trackMsgDismissed(uMessage);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
