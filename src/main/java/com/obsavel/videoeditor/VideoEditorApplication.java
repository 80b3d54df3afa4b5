package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obsavel.videoeditor.db.DbHelper;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadManager;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LanguageSettings;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.torberio.fontsdk.FontSdk;
import com.videomaker.videomusic.R;

import org.dradelor.videoeditor.database.PaintDraftHandler;
import org.dradelor.videoeditor.draftbox.DraftBoxManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import hl.productor.fxlib.FxConfig;

/**
 * The application object: app-wide values (screen, version, language, storage, store links),
 * shared download state of the materials, and the app's managers, created on first use.
 */
public class VideoEditorApplication extends Application {

	public static VideoEditorApplication instance;
	public static Context appContext;
	public static int screenWidth;
	public static int screenHeight;
	public static String versionName = "";
	public static int versionCode;
	/** Language tag such as "en" or "zh-CN", as the server and the zh-CN checks expect. */
	public static String language = "en";
	public static String packageName = "";

	public static final String marketBaseUrl = "https://play.google.com/store/";
	/** This app's store page; set in onCreate from the package name. */
	public static String appMarketUrl = marketBaseUrl;
	/** The store page of the pro edition that the purchase buttons open. */
	public static String proVersionUrl = marketBaseUrl;

	/** True when a removable card is mounted besides the primary storage. */
	public static boolean hasSecondaryStorage = false;
	/** Largest camera size found, width and height, for the debug info. */
	public static int[] cameraMaxSize = new int[2];

	/** Non-zero while an export runs; reset to 0 before the share screen starts a new one. */
	public static int exportingState = 0;
	public static boolean editorStateFlag = false;
	public static boolean adEnabled = true;
	/** The ad-removal item is owned; nothing sets it while billing is unavailable. */
	public static boolean isWipeoffAd = false;

	/** The user's fonts, the md5 of each font file to that file; null makes getMyFonts read them again. */
	public static Map<String, String> myFontsCache;
	private static Map<String, Typeface> defaultFonts;
	private static final Map<String, Map<String, String>> preloadMusicMap = new LinkedHashMap<String, Map<String, String>>();
	private static final List<Activity> activityStack = new ArrayList<Activity>();
	private static ImageLoader imageLoader;

	/** Download tasks of the materials, by material id. */
	public Map<Integer, SiteInfoBean> taskList = new Hashtable<Integer, SiteInfoBean>();
	public MaterialDownloadListener downloadListener;
	/** The download records kept in the database, read by the download manager. */
	public List<SiteInfoBean> downloadRecords;
	public Activity currentActivity;
	public Fragment currentFragment;
	private final Map<Integer, Integer> materialStateMap = new Hashtable<Integer, Integer>();
	private final List<Integer> downloadingIds = new ArrayList<Integer>();
	private MaterialDownloadManager downloadManager;
	private DbHelper dbHelper;
	private DraftBoxManager draftBoxManager;
	private PaintDraftHandler paintDraftHandler;

	public static VideoEditorApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		packageName = getPackageName();
		appMarketUrl = marketBaseUrl + "apps/details?id=" + packageName;
		proVersionUrl = appMarketUrl;
		versionName = DeviceUtil.getVersionName(this);
		versionCode = DeviceUtil.getVersionCode(this);
		LanguageSettings.applyLanguage(this);
		initStoragePaths();
		FontSdk.init(this, packageName, null);
		com.obsavel.videoeditor.util.CrashHandler.getInstance().init(this);
		LogUtil.isDebug = com.obsavel.logcat.LogcatHelper.isLogEnabled(this);
		if (LogUtil.isDebug) {
			com.obsavel.logcat.LogcatHelper.getInstance(this).start();
		}
	}

	/** Finds whether a removable card is mounted; called again when the output path changes. */
	public void initStoragePaths() {
		File[] dirs = getExternalFilesDirs(null);
		hasSecondaryStorage = dirs != null && dirs.length > 1 && dirs[1] != null;
	}

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	/** Output goes to the removable card when it is there and chosen in the path setting (row 1). */
	public static boolean useSecondStorage() {
		return hasSecondaryStorage && VideoEditorPrefs.getOutputPathType(appContext, 0) == 1;
	}

	/** Folder for the finished videos and the project files. */
	public static String getOutputDirectory() {
		return FileManager.getDcimDirForStorage(3);
	}

	/** Working folder of a project (temporary files). */
	public static String getTempDir() {
		String dir = FileManager.getTempDir(3);
		new File(dir).mkdirs();
		return dir;
	}

	public static String getThumbnailDir() {
		return FileManager.getImageCacheDir();
	}

	/**
	 * Pro user: the one rule for every pro item. Billing sells no pro item (the one item it knows
	 * removes ads), so only BeProActivity's "Activate", enabled once its three tasks are done, makes
	 * a user pro, by the record it keeps.
	 */
	public static boolean isProUser() {
		return VideoEditorPrefs.isBeproActivateTask(appContext);
	}

	/** The standard build; the other builds are told by their package name suffix. */
	public static boolean isStandardVersion() {
		return !isBetaVersion() && !isLiteVersion() && !isLabVersion() && !isChinaVersion();
	}

	public static boolean isBetaVersion() {
		return packageName.endsWith(".beta");
	}

	public static boolean isLiteVersion() {
		return packageName.endsWith(".lite");
	}

	public static boolean isLabVersion() {
		return packageName.endsWith(".lab");
	}

	public static boolean isChinaVersion() {
		return packageName.endsWith(".cn");
	}

	public static boolean isGooglePlayInstalled() {
		return isPackageInstalled("com.android.vending");
	}

	public static boolean isDownloadedQQFromMarket() {
		return isPackageInstalled("com.tencent.mobileqq");
	}

	private static boolean isPackageInstalled(String pkg) {
		try {
			appContext.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The rating prompt, outside the China build. */
	public static boolean isEvaluateEnabled() {
		return !isChinaVersion();
	}

	/** Small trim exports keep their input path for the fast trim. */
	public static boolean isFastTrimEnabled() {
		return true;
	}

	/** The export list checks its files for videos deleted meanwhile. */
	public static boolean needCheckVideos() {
		return true;
	}

	/** Debug logs for builds that are not debuggable: on, since every export records its log
	 * folder (Tools.saveExportState, FxBgExportService.saveExportInfo). */
	public static boolean isDebugLogEnabled() {
		return true;
	}

	/** Export details (speed statistics) outside debuggable builds, where the export screen's
	 * switch (FxBgExportService.initExportInfoTip) is not offered: off. */
	public static boolean isPreviewUnlocked() {
		return false;
	}

	/** Billing uses its main licence key. */
	public static boolean useAlternateLicenseKey() {
		return false;
	}

	/** Opens the pro edition's store page; referrer is the already encoded tracking string. */
	public static void openProPurchase(Context context, String referrer) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (isGooglePlayInstalled()) {
			intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		}
		intent.setData(Uri.parse(proVersionUrl + "&referrer=" + referrer));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isFullHdDevice() {
		return Math.min(screenWidth, screenHeight) >= 1080;
	}

	public static boolean isHdDevice() {
		return Math.min(screenWidth, screenHeight) >= 720;
	}

	public static boolean isHighEndDevice() {
		return Runtime.getRuntime().availableProcessors() >= 4;
	}

	public static boolean isActivityDestroyed(Activity activity) {
		return activity == null || activity.isDestroyed();
	}

	public static void closeActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** Back to the home screen, closing the screens above it. */
	public static void goHome(Activity activity) {
		Intent intent = new Intent();
		intent.setClassName(activity, "com.obsavel.videoeditor.activity.MainActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/** The open screens, oldest first; BaseActivity adds and removes them. */
	public static List<Activity> getActivityStack() {
		return activityStack;
	}

	public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(appContext));
			}
		}
		return imageLoader;
	}

	public void displayImage(String url, ImageView view, DisplayImageOptions options) {
		getImageLoader().displayImage(url, view, options);
	}

	/** Drawable id for a resource name such as an emoji, 0 when there is none. */
	public static int getResIdByName(String name) {
		if (name == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
	}

	public static String getResNameById(int resId) {
		try {
			return appContext.getResources().getResourceEntryName(resId);
		} catch (Exception e) {
			return null;
		}
	}

	/** The built-in fonts by font type ("0" is the default one). */
	public static Map<String, Typeface> getDefaultFonts() {
		if (defaultFonts == null) {
			defaultFonts = new LinkedHashMap<String, Typeface>();
			defaultFonts.put("0", Typeface.DEFAULT);
			defaultFonts.put("1", Typeface.DEFAULT_BOLD);
			defaultFonts.put("2", Typeface.SANS_SERIF);
			defaultFonts.put("3", Typeface.SERIF);
			defaultFonts.put("4", Typeface.MONOSPACE);
		}
		return defaultFonts;
	}

	/**
	 * The user's downloaded fonts, the font SDK's local fonts: the md5 of each font's file (the key
	 * MyFontAdapter matches) to that file.
	 */
	public static Map<String, String> getMyFonts() {
		if (myFontsCache == null) {
			Map<String, String> fonts = new LinkedHashMap<String, String>();
			for (Object item : FontSdk.getInstance().getAllFonts()) {
				String path = ((com.torberio.fontsdk.model.FontItem) item).getZhLocalPath();
				fonts.put(com.obsavel.videoeditor.util.Md5Util.md5(path), path);
			}
			myFontsCache = fonts;
		}
		return myFontsCache;
	}

	public static Typeface getTypeface(String fontType) {
		Typeface typeface = getDefaultFonts().get(fontType);
		if (typeface != null) {
			return typeface;
		}
		String path = getMyFonts().get(fontType);
		if (path != null && new File(path).exists()) {
			try {
				return Typeface.createFromFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return Typeface.DEFAULT;
	}

	/** The bundled songs, by file name; each maps musicName, fileName, artist, songId, duration, lang and isShow. */
	public static Map<String, Map<String, String>> getPreloadMusicMap() {
		return preloadMusicMap;
	}

	/**
	 * Copies the bundled songs (assets music/preload/) into the preload folder on a worker thread;
	 * overwrite also replaces files that are there.
	 */
	public void preparePreloadMusic(final boolean copy, final boolean overwrite) {
		if (!copy) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (Map<String, String> music : preloadMusicMap.values()) {
					File dst = new File(FileManager.getMusicPreloadDir(), music.get("fileName"));
					if (dst.exists() && !overwrite) {
						continue;
					}
					try {
						FileUtil.copyStream(getAssets().open("music/preload/" + music.get("fileName")), dst);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/** Sets the preview size of the engine: HD or full HD, never more than the screen. */
	public void initFxConfig() {
		FxConfig.previewWidth = FxConfig.getDefaultCacheMaxWH(true);
		FxConfig.previewHeight = FxConfig.getDefaultCacheMaxWH(false);
		FxConfig.initState = 1;
	}

	public void showSaveFailedToast() {
		ToastUtil.show(R.string.draft_save_failed);
	}

	/** Download state of each material by id (0 none, 1 downloading, 3 done, 5 paused). */
	public Map<Integer, Integer> getMaterialStateMap() {
		return materialStateMap;
	}

	/** Ids of the materials being downloaded. */
	public List<Integer> getDownloadingIds() {
		return downloadingIds;
	}

	public synchronized MaterialDownloadManager getDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new MaterialDownloadManager(this);
		}
		return downloadManager;
	}

	public synchronized DbHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new DbHelper(this);
		}
		return dbHelper;
	}

	public synchronized DraftBoxManager getDraftBoxManager() {
		if (draftBoxManager == null) {
			draftBoxManager = new DraftBoxManager(this);
		}
		return draftBoxManager;
	}

	public synchronized PaintDraftHandler getPaintDraftHandler() {
		if (paintDraftHandler == null) {
			paintDraftHandler = new PaintDraftHandler(this);
		}
		return paintDraftHandler;
	}
}
