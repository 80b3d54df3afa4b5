/*
 * Connects FontSdk to local font storage and to remote downloads. getInstallState checks a helper
 * package. It returns 0 when that package is installed with a version code above 104, 1 when it is
 * installed at 104 or below, and 2 when it is absent. loadLocalFonts scans a directory's .meta
 * files and parses the first line of each into a FontItem. It keeps only items whose zh or en font
 * file exists. The remaining methods hand work to DownloadManager, CategoryRequest, or an intent
 * sent to the helper app.
 */
package com.torberio.fontsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.cache.CategoryRequest;
import com.torberio.fontsdk.callback.DownloadListener;
import com.torberio.fontsdk.callback.ObjectListener;
import com.torberio.fontsdk.download.DownloadManager;
import com.torberio.fontsdk.model.FontItem;
import com.torberio.fontsdk.util.PackageChecker;

import org.dradelor.videoeditor.database.ConfigServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FontManager
{
	private FontSdk			sdk;
	private ArrayList			fontList;

	public FontManager(FontSdk font) {
		this.fontList = new ArrayList();
		this.sdk = font;
	}

	public final int getInstallState() {
		// Example: the package installed at version code 105 yields 0, at 104 yields 1, and
		// uninstalled yields 2.
		return (PackageChecker.isPackageInstalled(this.sdk.getApplication(), "com.torberio.font")) && (PackageChecker.getVersionCode(this.sdk.getApplication(), "com.torberio.font") > 104) ? 0 : (PackageChecker.isPackageInstalled(this.sdk.getApplication(), "com.torberio.font")) && (PackageChecker.getVersionCode(this.sdk.getApplication(), "com.torberio.font") <= 104) ? 1 : 2;
	}

	public final List loadLocalFonts(String dir) {
		// type ends as 1 only when dir equals FontConfig.fontDir and not baseDir; a null or empty
		// dir falls back to baseDir and therefore gets type 0.
		int type = 1;
		if ((dir == null) || ("".equals(dir)))
			dir = FontConfig.baseDir;
		if (FontConfig.baseDir.equals(dir))
			type = 0;
		else if (!FontConfig.fontDir.equals(dir)) {
			type = 0;
		}
		List list = new ArrayList();
		// Without mounted external storage, or if the directory or listing is missing, an empty
		// list is returned rather than null.
		if (FontDownloader.isExternalStorageMounted()) {
			File dirFile = new File(dir);
			if (dirFile.exists()) {
				File[] metaFiles = dirFile.listFiles(new MetaFileFilter(this));
				if (metaFiles != null) {
					int len = metaFiles.length;
					for (int i = 0; i < len; i++) {
						File metaFile = metaFiles[i];
						BufferedReader in = null;
						try {
							in = new BufferedReader(new FileReader(metaFile));
							// Only the first line of each meta file is read; an empty file, an
							// unparseable line or an IOException just skips that file.
							String str = in.readLine();
							if (str != null) {
								FontItem item = FontDownloader.parseFont(str);
								if (item != null) {
									File zhFile = new File(item.getZhLocalPath());
									File enFile = new File(item.getEnLocalPath());
									if ((zhFile.exists()) || (enFile.exists())) {
										// Kept items are marked hidden and tagged with the type
										// derived from the directory above.
										item.setHidden(true);
										item.setType(type);
										list.add(item);
									}
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// The reader is closed on every path, including the IOException branch
							// and a null reader.
							FontDownloader.closeQuietly(in);
						}
					}
				}
			}
		}
		return list;
	}

	public final void downloadFontManagerApk(DownloadListener callback) {
		DownloadManager.getInstance(this.sdk.getApplication()).download(ConfigServer.getBaseUrl() + "/newwfs/support/FontManager_sdk.apk", FontConfig.appDir + "FontManager.apk", callback);
	}

	public final void loadAllFonts(ObjectListener callback, String toa) {
		// Fills the query with the app key, the toa argument as country, and "zip" as type.
		String url = String.format(ConfigServer.getBaseUrl() + "/cdndata/sdkapi/appAllFont?app_key=%s&country=%s&type=%s", new Object[] { FontSdk.appKey, toa, "zip" });

		CategoryRequest request = new CategoryRequest(this.sdk.getApplication(), url);
		request.setMerge(true);
		request.setListener(callback);
		// The caller's ObjectListener is handed to the request before load starts it.
		request.load();
	}

	public final void downloadFont(String fontId, Activity activity) {
		// The null check throws before any package lookup or intent is built.
		if ((activity == null) || (fontId == null))
			throw new IllegalStateException("fontid or activity is null");

		// When the helper package is missing or at version 104 or below, the method returns
		// without any callback or error.
		if ((PackageChecker.isPackageInstalled(activity, "com.torberio.font")) && (PackageChecker.getVersionCode(activity, "com.torberio.font") > 104))
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.FONT");
				intent.setData(Uri.parse("font://download?id=" + fontId + "&channel_mark=" + FontSdk.appKey));
				intent.putExtra("path", FontConfig.baseDir);
				intent.putExtra("appname", this.sdk.settings.getBackLabel());
				// Request code 1 lets the calling activity recognise the result in
				// onActivityResult; the path extra tells the helper where to store fonts.
				activity.startActivityForResult(intent, 1);
			} catch (Exception e) {
				// A failure to start the activity is only logged.
				Log.e("fontsdk", "fontmanager not install ");
			}
	}
}
