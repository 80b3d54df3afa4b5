package com.obsavel.videoeditor.umengpush;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.activity.MaterialCategoryActivity;
import com.obsavel.videoeditor.tool.LogUtil;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

/**
 * Handles the tap ("uActionType" 1) and dismissal (0) of a push notification posted by
 * MyPushIntentService. A tap opens what "uCustomType" names: 1 the material store, 2 the
 * "browserUrl" in a browser, 3 the activity class named by "activity", anything else the home
 * screen; the screen gets the message's extra map and "uCustomType" as its extras.
 */
public class MyOpenNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getIntExtra("uActionType", 1) == 0) {
				PushUtils.trackDismissed(this, intent);
			} else {
				openTarget(intent);
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void openTarget(Intent intent) {
		Intent target;
		String url = intent.getStringExtra("browserUrl");
		String activity = intent.getStringExtra("activity");
		int customType = intent.getIntExtra("uCustomType", 0);
		if (customType == 2 && !TextUtils.isEmpty(url)) {
			target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else if (customType == 3 && !TextUtils.isEmpty(activity)) {
			target = new Intent();
			target.setClassName(this, activity);
		} else if (customType == 1) {
			target = new Intent(this, MaterialCategoryActivity.class);
		} else {
			target = new Intent(this, MainActivity.class);
		}
		try {
			target.putExtras(PushUtils.toBundle(new UMessage(new JSONObject(intent.getStringExtra("uMessage"))).extra));
		} catch (Exception e) {
			LogUtil.error("MyOpenNotificationService", "message without extras");
		}
		target.putExtra("uCustomType", customType);
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(target);
		} catch (Exception e) {
			LogUtil.error("MyOpenNotificationService", "cannot open " + target);
		}
	}
}
