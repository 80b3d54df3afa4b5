// Stand-in for the Facebook SDK entry point (com.facebook.FacebookSdk), outside code that the
// build cannot have. Initialising it does nothing here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	public static void sdkInitialize(Context context) {
	}
}
