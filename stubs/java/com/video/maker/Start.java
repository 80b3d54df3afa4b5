// Stand-in for the outside promotion SDK "com.video.maker" that the splash screen starts with
// its app key; the SDK is not available, so starting it does nothing.
package com.video.maker;

import android.content.Context;

public class Start {

	public static void run(Context context, String appKey) {
	}
}
