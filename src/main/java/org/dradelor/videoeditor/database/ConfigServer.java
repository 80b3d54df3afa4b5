package org.dradelor.videoeditor.database;

/**
 * Base URLs of the servers the app talks to (config/ads, material store, community zone, video
 * host). They all hang off one base URL, a setting that points at this machine: the system
 * property "videoeditor.server" when set, else http://127.0.0.1:8765 (the local server in
 * stubs/java/stubs/server). Read on every call, so a changed property takes effect at once;
 * SERVER_URL is read once when the class loads.
 */
public class ConfigServer {

	public static final String SERVER_PROPERTY = "videoeditor.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

	public static final String REQUEST_TYPE_RECOMMENT = "recommend";
	public static final String REQUEST_TYPE_RECENT = "recent";
	/** Path of the host's login page, appended to getHostUrl(). */
	public static final String TOKER_URL = "/api/v1/oauth/authorize";

	public static String SERVER_URL = getBaseUrl();
	/** Access token of the logged-in user; empty when nobody is logged in. */
	public static String token = "";

	/** The base URL without a trailing slash. */
	public static String getBaseUrl() {
		String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/** Video host; callers add "/api/v1/...". */
	public static String getHostUrl() {
		return getBaseUrl();
	}

	/** Community zone; callers add an action path such as "/themeClient/getThemes.htm". */
	public static String getZoneUrl() {
		return getBaseUrl() + "/zone";
	}

	/** Material store; callers add the action name and "&" parameters. */
	public static String getMaterialUrl() {
		return getBaseUrl() + "/material/api?act=";
	}

	/** Config and ads server; callers add the action name and "&" parameters. */
	public static String getAdsUrl() {
		return getBaseUrl() + "/ads/api?act=";
	}

	/** Folder of the editing-skill GIFs; callers add the file name. */
	public static String getEditGifUrl() {
		return getBaseUrl() + "/gif/";
	}
}
