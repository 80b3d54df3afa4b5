/*
 * Asks the PackageManager about another package by name, logging every lookup under the FontSDKLOG
 * tag.
 */
package com.torberio.fontsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageChecker {
	public static boolean isPackageInstalled(Context context, String packageName) {
		PackageInfo packageInfo = null;
		try {
			Log.i("FontSDKLOG", "the applicaton is " + context.toString() + ", the package name is " +packageName);
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed gives false instead of an exception.
			packageInfo = null;
		}
		return packageInfo != null;
	}
	
	public static int getVersionCode(Context context, String packageName) {
		int versionCode = 0;
		try {
			Log.i("FontSDKLOG", "the applicaton is " + context.toString() + ", the package name is " +packageName);
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed is reported as version code 0, so callers cannot
			// tell it apart from a package whose real version code is 0.
			versionCode = 0;
		}
		return versionCode;
	}
}
