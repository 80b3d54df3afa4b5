package com.torberio.fontsdk;

import com.torberio.download.FontDownloader;

/**
 * 配置信息
 */
public final class FontConfig {
	public static String deviceId;
	public static int defaultStatus = -1;// 初始化状态
	/** Base URL of the font service as it stood when this class loaded. The SDK's requests read the setting on every call (ConfigServer.getBaseUrl(), system property "videoeditor.server"), as the app's other servers do. */
	public static String serverUrl = System.getProperty("videoeditor.server", "http://127.0.0.1:8765");

	/** 请求时长 */
	public static int connectTimeout = 30000;
	public static int readTimeout = 30000;
	public static int bufferSize = 8192;
	/**
	 * The paths are computed once at class load; setBaseDir changes baseDir later but cacheDir and
	 * appDir keep the old value.
	 */
	public static String baseDir = FontDownloader.findStoragePath()
			+ "/yiziyun/";
	public static String fontDir = FontDownloader.findStoragePath()+"/font/";
	public static String cacheDir = baseDir + "cache/";
	/**
	 * This adds a second slash after baseDir, which already ends with one.
	 */
	public static String appDir = baseDir + "/app/";
}
