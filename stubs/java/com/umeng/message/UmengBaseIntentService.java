/*
 * Stand-in for the Umeng push SDK's UmengBaseIntentService (the push service cannot be had
 * here): an IntentService that hands each delivered push intent to onMessage. Nothing delivers
 * pushes on this machine, so it runs only when something starts it with a push intent.
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			onMessage(this, intent);
		}
	}

	/** Called for each push message; the intent's "body" extra holds the message JSON. */
	protected void onMessage(Context context, Intent intent) {
	}
}
