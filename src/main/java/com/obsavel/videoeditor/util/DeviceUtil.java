package com.obsavel.videoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.obsavel.videoeditor.tool.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Facts about the device and the installed app: language, version, model, CPU, memory, screen.
 */
public class DeviceUtil {

	/** Language tag of the current locale, "zh-CN" style ("en" when there is no country). */
	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		return country.length() > 0 ? locale.getLanguage() + "-" + country : locale.getLanguage();
	}

	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getProduct() {
		return Build.PRODUCT;
	}

	public static String getOsVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static int getOsVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	/** The CPU's name from /proc/cpuinfo ("Hardware" or "model name"), else the board's. */
	public static String getCpuName() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || line.startsWith("model name")) {
					reader.close();
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Build.HARDWARE;
	}

	/** The CPU's instruction set (ABI), such as "arm64-v8a". */
	public static String getCpuAbi() {
		return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
	}

	public static int getCpuCoreCount() {
		return Runtime.getRuntime().availableProcessors();
	}

	/** CPU frequencies in kHz as the kernel reports them, "" when unreadable. */
	public static String getMaxCpuFreq() {
		return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

	public static String getMinCpuFreq() {
		return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
	}

	public static String getCurrentCpuFreq() {
		return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
	}

	private static String readFirstLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			reader.close();
			return line == null ? "" : line.trim();
		} catch (Exception e) {
			return "";
		}
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/** Total RAM as text, such as "3.52GB". */
	public static String getTotalRam(Context context) {
		return FileUtil.formatSize(getMemoryInfo(context).totalMem, 1L << 30);
	}

	/** Free RAM as text, such as "812.00MB". */
	public static String getAvailableRam(Context context) {
		return FileUtil.formatSize(getMemoryInfo(context).availMem, 1L << 30);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** "WIFI", "MOBILE" and so on, or "NONE" without a connection. */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	/**
	 * True when the network is there; otherwise, with showTip, tells the user (tipText, or the
	 * string tipResId when tipText is null).
	 */
	public static boolean checkNetwork(Context context, boolean showTip, int tipResId, String tipText) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			return true;
		}
		if (showTip) {
			if (tipText != null) {
				ToastUtil.show(tipText);
			} else {
				ToastUtil.show(tipResId);
			}
		}
		return false;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** A large screen (tablet). */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The video file is there and not empty. */
	public static boolean isVideoValid(String path) {
		return path != null && new File(path).isFile() && new File(path).length() > 0;
	}

	/** Device and app lines added to a feedback mail. */
	public static String getFeedbackText(Context context) {
		return "\n\n\nApp: " + getVersionName(context) + " (" + getVersionCode(context) + ")"
				+ "\nModel: " + getModel() + "\nAndroid: " + getOsVersionName() + " (" + getOsVersionCode() + ")"
				+ "\nCPU: " + getCpuName() + " " + getCpuAbi() + "\nLanguage: " + getLanguage();
	}

	private static SharedPreferences exportPrefs(Context context) {
		return context.getSharedPreferences("export_count", Context.MODE_PRIVATE);
	}

	/** How many exports have been named so far. */
	public static int getExportCount(Context context) {
		return exportPrefs(context).getInt("count", 0);
	}

	/** Counts one more export, before its name is made. */
	public static void refreshExportCount(Context context) {
		exportPrefs(context).edit().putInt("count", getExportCount(context) + 1).commit();
	}
}
