// Stand-in for the Facebook Messenger sharing SDK (com.facebook.messenger), which no registry serves:
// hands the media to the Messenger app through a plain SEND intent.
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class MessengerUtils {
	public static final String PACKAGE_NAME = "com.facebook.orca";

	public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(PACKAGE_NAME);
		intent.setType(params.mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, params.uri);
		if (params.metaData != null) {
			intent.putExtra("com.facebook.orca.extra.METADATA", params.metaData);
		}
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
		}
	}
}
