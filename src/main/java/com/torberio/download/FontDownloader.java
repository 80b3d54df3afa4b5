package com.torberio.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.torberio.fontsdk.FontConfig;
import com.torberio.fontsdk.model.FontCategory;
import com.torberio.fontsdk.model.FontItem;

import java.io.Closeable;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One font download task (run by DownloadManager, bytes written by DownloadThread, listeners
 * called through TaskHandler), plus the helpers the font SDK shares.
 */
public class FontDownloader implements Runnable {
	LoadInfo info;
	DownloadManager store;
	Handler handler;
	List listeners = new ArrayList();
	volatile boolean downloading;
	boolean stopped;
	private BaseTask listener;
	private int priority;
	private DownloadRequest request;

	FontDownloader(DownloadManager store, String url, String savePath) {
		this.store = store;
		this.info = new LoadInfo(url, savePath);
		this.handler = new TaskHandler(this, Looper.getMainLooper());
	}

	public LoadInfo getInfo() {
		return info;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void addListener(DownloadListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * Work run once the file is complete, before the listeners hear of it.
	 */
	public void setListener(BaseTask task) {
		this.listener = task;
	}

	/**
	 * Asks the server for the size, then lets a DownloadThread fetch the missing range into the
	 * temp file. Errors: 1 timeout, 2 connect failed, 3 no length.
	 */
	@Override
	public void run() {
		info.setStatus(0);
		handler.sendEmptyMessage(0);
		long size;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept-Encoding", "identity");
			size = conn.getContentLength();
		} catch (SocketTimeoutException e) {
			fail(1);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			fail(2);
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (size <= 0) {
			fail(3);
			return;
		}
		info.setFileSize(size);
		info.setStatus(1);
		handler.sendEmptyMessage(1);
		request = store.findRequest(info.getUrl());
		if (request == null || request.getEndPos() != size) {
			request = new DownloadRequest(info.getUrl(), 0, size);
		}
		info.setComplete(request.getCompleteSize());
		info.setStatus(2);
		new DownloadThread(this, request).start();
	}

	private void fail(int error) {
		info.setStatus(6);
		handler.sendEmptyMessage(error);
	}

	/**
	 * Called by the download thread after each write while loading; status 5 once all bytes
	 * are in.
	 */
	void updateState() {
		info.setComplete(request.getCompleteSize());
		if (info.getComplete() >= info.getFileSize()) {
			info.setStatus(5);
		}
		handler.sendEmptyMessage(info.getStatus());
	}

	void reset() {
		downloading = false;
		stopped = false;
	}

	/**
	 * Moves the temp file to the save path, runs the finishing work and reports the saved file
	 * (status 7), or error 5 / 4 (status 8) when the move or the work fails.
	 */
	void completeProgress(DownloadListener callback) {
		downloading = false;
		File temp = new File(info.getTempPath());
		File file = new File(info.getSavePath());
		file.delete();
		if (!temp.renameTo(file)) {
			info.setStatus(8);
			callback.onError(this, info, 5);
			return;
		}
		try {
			if (listener != null) {
				listener.run();
			}
		} catch (Exception e) {
			e.printStackTrace();
			info.setStatus(8);
			callback.onError(this, info, 4);
			return;
		}
		info.setStatus(7);
		callback.onCancel(this, info);
	}

	// ---- helpers shared by the font SDK ----

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 8 bytes, little-endian, as CacheRequest reads them back. */
	public static byte[] longToBytes(long v) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (v >>> (8 * i));
		}
		return b;
	}

	/**
	 * -1 no network, 1 wifi, 2 mobile, 3 through the system proxy; stored in
	 * FontConfig.defaultStatus for the requester.
	 */
	public static int getNetworkType(Context context) {
		int type = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			String host = System.getProperty("http.proxyHost");
			if (host != null && host.length() > 0 && System.getProperty("http.proxyPort") != null) {
				type = 3;
			} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				type = 1;
			} else {
				type = 2;
			}
		}
		FontConfig.defaultStatus = type;
		return type;
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String findStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getDeviceKey(Context context) {
		String id = FontConfig.deviceId;
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return md5(String.valueOf(id));
	}

	/** Form body of a usage report: data=&lt;the log lines&gt;. */
	public static byte[] buildPacket(Context context, String content) {
		try {
			return ("data=" + URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void openInMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Categories of the font list reply: [{title, subtitle, iconUrl, count, fonts:[font...]}]. */
	public static List<FontCategory> parseCategoryList(String json) throws JSONException {
		List<FontCategory> list = new ArrayList<FontCategory>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			FontCategory category = new FontCategory();
			category.setTitle(o.optString("title"));
			category.setSubtitle(o.optString("subtitle"));
			category.setIconUrl(o.optString("iconUrl"));
			category.setCount(o.optInt("count"));
			ArrayList fonts = new ArrayList();
			JSONArray fa = o.optJSONArray("fonts");
			for (int j = 0; fa != null && j < fa.length(); j++) {
				fonts.add(toFont(fa.getJSONObject(j)));
			}
			category.setFonts(fonts);
			list.add(category);
		}
		return list;
	}

	/** One font as the server and the .meta files write it; null when it cannot be read. */
	public static FontItem parseFont(String json) {
		try {
			return toFont(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static FontItem toFont(JSONObject o) {
		FontItem f = new FontItem();
		f.setFontId(o.optInt("fontId"));
		f.setFontName(o.optString("fontName"));
		f.setFontSize(o.optLong("fontSize"));
		f.setIcon(o.optString("icon", null));
		f.setUserName(o.optString("userName"));
		f.setDownloadUrl(o.optString("downloadUrl", null));
		f.setBackUpUrl(o.optString("backUpUrl"));
		f.setThumbnailUrl(o.optString("thumbnailUrl"));
		f.setHot(o.optBoolean("hot"));
		f.setNew(o.optBoolean("new"));
		f.setVersion(o.optInt("version"));
		f.setType(o.optInt("type"));
		f.setRank(o.optInt("rank"));
		f.setFileDir(o.optString("fileDir", null));
		f.setDownloadDate(o.optLong("downloadDate"));
		f.setFontLocalPath(o.optString("fontLocalPath"));
		f.setZhLocalPath(o.optString("zhLocalPath"));
		f.setEnLocalPath(o.optString("enLocalPath"));
		// thumbnails are kept in the cache dir under the md5 of their url
		String thumb = o.optString("thumbnailUrl");
		f.setThumbnailLocalPath(o.optString("thumbnailLocalPath",
				thumb.length() == 0 ? "" : FontConfig.cacheDir + md5(thumb) + ".dat"));
		return f;
	}
}
