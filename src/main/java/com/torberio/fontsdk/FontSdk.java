/*
 * Public entry point of the font SDK, built around one static instance that init must create
 * first: getInstance returns null and service is unset until then. Font archives go to the shared
 * DownloadManager as tasks keyed by download URL, with one FontDownloadListener added per call.
 * isFontReady and removeDownload find the same files by the MD5 of that URL under the FontConfig
 * folders. Thumbnails are fetched with Apache HttpClient into a .tmp file that is moved into place
 * after a full read. List, apply and install queries go to the FontManager service.
 */
package com.torberio.fontsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torberio.download.DownloadManager;
import com.torberio.download.FontDownloader;
import com.torberio.download.manager.TaskManager;
import com.torberio.fontsdk.cache.OperateReporter;
import com.torberio.fontsdk.cache.PendingReporter;
import com.torberio.fontsdk.callback.DownloadListener;
import com.torberio.fontsdk.callback.FontListener;
import com.torberio.fontsdk.callback.MarkerListener;
import com.torberio.fontsdk.callback.ObjectListener;
import com.torberio.fontsdk.callback.RequestListener;
import com.torberio.fontsdk.model.FontItem;
import com.torberio.fontsdk.model.FontOptions;
import com.torberio.fontsdk.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 字体SDK接口
 */
public class FontSdk {

	/**
	 * Set only by init; getInstance returns null before that.
	 */
	private static FontSdk instance;
	/**
	 * Static, and rewritten by each init call.
	 */
	protected static String appKey;
	public FontOptions settings;
	private Application application;
	/**
	 * Built in init from the new instance; every method that delegates to it needs init first.
	 */
	static FontManager service;
	/**
	 * Filled by FontDownloadListener.onCancel; getAllFonts builds its own local list of the same
	 * name instead of using this one.
	 */
	protected static List fontList = new ArrayList();
	private static long lastSyncTime = 0l;
	/**
	 * Bound to the main looper, so CallbackHandler runs listener calls on the main thread.
	 */
	static Handler callbackHandler = new CallbackHandler(Looper.getMainLooper());

	/**
	 * @param application Application|目标App的Application实例
	 * @param appKey String|应用key
	 */
	private FontSdk(Application application, String appKey,
			FontOptions options) {
		FontSdk.appKey = appKey;
		this.application = application;
		// A null options argument gets a default FontOptions.
		settings = (options == null) ? new FontOptions() : options;
	}

	/**
	 * 字体sdk的初始化，建议在Application的onCreate中调用。
	 * @param application Application|APP的Application实例
	 * @param appKey String|应用key
	 * @param options FontOptions|sdk设置项，如果不涉及自定义，请传null。
	 */
	public static void init(Application application, String appKey,
			FontOptions options) {
		FontLog.initLogPaths(application);
		instance = new FontSdk(application, appKey, options);
		// The service is built after instance so that FontManager receives the new SDK object.
		service = new FontManager(instance);
		try {
			// A refused read leaves deviceId at its previous value, which is null on the first
			// init.
			FontConfig.deviceId = ((TelephonyManager) application
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			// Android 10+ refuses the device id to ordinary apps; getDeviceKey then uses ANDROID_ID.
		}
		FontDownloader.getNetworkType(application);
	}

	/**
	 * 下载字体缩略图到本地，文件已存在时不再下载
	 * @param font FontItem|字体描述类实例
	 */
	void downloadThumbnail(FontItem font) throws Exception {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		// Parent folders are made before the exists check, so they exist even when no download
		// follows.
		File file = new File(font.getThumbnailLocalPath());
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// An existing file is kept as is and never fetched again.
		if (file.exists()) {
			return;
		}
		HttpGet get = null;
		HttpClient client = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			client = new DefaultHttpClient(params);
			get = new HttpGet(font.getThumbnailUrl());
			HttpResponse response = client.execute(get);
			// Any status other than 200, or a response without a body, returns without writing a
			// file.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					byte[] buffer = new byte[8192];
					// 先写入临时文件，完成后再移到目标路径
					String tempPath = font.getThumbnailLocalPath().replaceAll("\\.dat$", ".tmp");
					File tempFile = new File(tempPath);
					if (!tempFile.exists()) {
						tempFile.createNewFile();
					}
					outputStream = new FileOutputStream(tempPath);
					inputStream = entity.getContent();
					int read;
					while ((read = inputStream.read(buffer, 0, 8192)) != -1) {
						outputStream.write(buffer, 0, read);
					}
					// Both streams are flushed and closed before the move, so the whole body is
					// written when the file appears under its final name.
					outputStream.flush();
					outputStream.close();
					inputStream.close();
					FileUtils.moveFile(tempPath, font.getThumbnailLocalPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error is printed and passed on to the caller; the finally block still releases
			// the request and the client.
			throw e;
		} finally {
			FontDownloader.closeQuietly(outputStream);
			FontDownloader.closeQuietly(inputStream);
			if (get != null) {
				try {
					get.abort();
				} catch (Exception e) {
				}
			}
			if (client != null) {
				try {
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 按指定文字请求字体预览图并缓存到本地
	 * @param content String|预览文字
	 * @param font FontItem|字体描述类实例
	 */
	void downloadTextThumbnail(String content, FontItem font) throws Exception {
		InputStream inputStream = null;
		// The cache name hashes the font id joined with the text, so each font and text pair gets
		// its own file; e.g. id 7 with text Hi hashes "7Hi".
		String path = FontConfig.cacheDir + FontDownloader.md5(font.getFontId() + content) + ".dat";
		Log.e("thumbnail_path", path);
		File file = new File(path);
		if (file.exists()) {
			return;
		}
		File parentFile = file.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		HttpPost post = null;
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			HttpParams params = client.getParams();
			// Five seconds to connect and thirty-five to wait for data.
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 35000);
			post = new HttpPost("GET_FONTS_URL");
			List list = new ArrayList();
			// The request is a single form field named param holding JSON with packageName, fTag
			// set from the font icon, and the text with every % removed, e.g. 50% becomes 50.
			JSONObject object = new JSONObject();
			object.put("packageName", "wenzisuoping");
			object.put("fTag", font.getIcon());
			object.put("content", content.replace("%", ""));
			list.add(new BasicNameValuePair("param", object.toString()));
			post.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					byte[] buffer = new byte[8192];
					String tempPath = path.replaceAll("\\.dat$", ".tmp");
					File tempFile = new File(tempPath);
					if (!tempFile.exists()) {
						tempFile.createNewFile();
					}
					FileOutputStream outputStream = new FileOutputStream(tempPath);
					inputStream = entity.getContent();
					int read;
					while ((read = inputStream.read(buffer, 0, 8192)) != -1) {
						outputStream.write(buffer, 0, read);
						outputStream.flush();
					}
					outputStream.close();
					// The body is moved into place only after a full read, so a partial download
					// never sits under the cached name that the exists check looks for.
					FileUtils.moveFile(tempPath, path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			FontDownloader.closeQuietly(inputStream);
			if (post != null) {
				try {
					post.abort();
				} catch (Exception e) {
				}
			}
			if (client != null) {
				try {
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 获得字体库sdk的实例，只有在Application初始化后才可以调用
	 * @return FontSDK的单例
	 */
	public static FontSdk getInstance() {
		return instance;
	}

	/**
	 * 获取Application实例。
	 * @return Application实例
	 */
	public Application getApplication() {
		return application;
	}

	/**
	 * 设置字体文件下载路径。如果不调用，使用字体SDK默认的存放地址。
	 * @param baseDir String|字体文件下载路径
	 */
	public void setBaseDir(String baseDir) {
		// Only FontConfig.baseDir changes; cacheDir and appDir were derived from it when
		// FontConfig loaded and keep the old folder.
		FontConfig.baseDir = baseDir;
	}

	/**
	 * 查询指定字体文件是否已准备好
	 * @param item FontItem|字体描述类实例
	 * @return boolean|字体文件是否准备好
	 */
	public boolean isFontReady(FontItem item) {

		boolean ready = false;
		if (item != null) {
			// A null item reads as not ready; key is the MD5 of the download URL.
			String key = FontDownloader.md5(item.getDownloadUrl());
			switch (item.getType()) {
				// Type 0 needs the .zip, .apk and .meta for that key in baseDir, plus the -zh.ttf
				// and -en.ttf named after the font name.
				case 0: {
					boolean packed = FileUtils.existsInDir(FontConfig.baseDir, key + ".zip")
							&& FileUtils.existsInDir(FontConfig.baseDir, key + ".apk")
							&& FileUtils.existsInDir(FontConfig.baseDir, key + ".meta");
					String zhPath = FontConfig.baseDir + item.getFontName() + "-zh.ttf";
					String enPath = FontConfig.baseDir + item.getFontName() + "-en.ttf";
					ready = packed && FileUtils.exists(zhPath) && FileUtils.exists(enPath);
					break;
				}
				// Type 1 needs the .zip in baseDir and a .meta in fontDir keyed by the MD5 of
				// filePath when one is set, or of the download URL otherwise. It also needs both
				// local font paths.
				case 1: {
					boolean zipReady = FileUtils.existsInDir(FontConfig.baseDir, key + ".zip");
					boolean metaReady;
					if (item.getFilePath() != null) {
						metaReady = zipReady && FileUtils.exists(FontConfig.fontDir + FontDownloader.md5(item.getFilePath()) + ".meta");
					} else {
						metaReady = zipReady && FileUtils.exists(FontConfig.fontDir + FontDownloader.md5(item.getDownloadUrl()) + ".meta");
					}
					ready = metaReady && FileUtils.exists(item.getZhLocalPath())
							&& FileUtils.exists(item.getEnLocalPath());
					break;
				}
				// Any other type is never ready.
				default:
					ready = false;
					break;
			}
		}
		return ready;
	}

	/**
	 * 下载指定字体文件
	 * @param fontListener RequestListener|字体库sdk监听
	 * @param font FontItem|字体描述类实例
	 * @param context Context
	 */
	public void downloadFont(final RequestListener fontListener, final FontItem font,
			final Context context) {
		// Version 2 fonts are never downloaded; they open in the app market, even when the
		// listener is null.
		if(font.getVersion()==2){
			applyFont(font,context);
			return;
		}
		// Without a listener nothing is queued.
		if(fontListener == null){
			return;
		}
		final File fontFile = new File(FontConfig.baseDir);
		if(!fontFile.exists()){
			fontFile.mkdirs();
		}
		// This MD5-of-URL .zip name is the one isFontReady and removeDownload look for.
		String path = FontConfig.baseDir + FontDownloader.md5(font.getDownloadUrl()) + ".zip";
		TaskManager manage = TaskManager.getInstance();
		DownloadManager dm = DownloadManager.getInstance();
		// A task already known for this URL is reused and resubmitted; the caller's listener is
		// added to it either way.
		FontDownloader task = dm.findByUrl(font.getDownloadUrl());
		if(task == null){
			task = manage.getOrCreateTask(font.getDownloadUrl(),path);
			// Only a new task gets priority 2 and the font as its tag; FontDownloadListener casts
			// that tag back to FontItem.
			task.setPriority(2);
			task.getInfo().setTag(font);
		}
		// Each call adds another FontDownloadListener for this caller.
		task.addListener(new FontDownloadListener(this,fontListener,context,font));

		if(task!=null) dm.submit(task);
	}

	/**
	 * 移除指定字体的下载任务，并删除下载放下的文件（zip、解出的字体、.meta）
	 * @param font FontItem|字体描述类实例
	 */
	public void removeDownload(FontItem font){
		if (font != null) {
			String url = font.getDownloadUrl();
			DownloadManager dm = DownloadManager.getInstance();
			// The task found for the URL is removed from DownloadManager before its files are
			// deleted.
			dm.remove(dm.findByUrl(url));
			String key = FontDownloader.md5(url);
			// The results of delete are ignored, so missing files are skipped silently.
			new File(FontConfig.baseDir + key + ".zip").delete();
			new File(FontConfig.fontDir + key + ".meta").delete();
			new File(font.getZhLocalPath()).delete();
			new File(font.getEnLocalPath()).delete();
		}
	}

	/**
	 * 字体版本为2时，在应用市场中打开对应的应用
	 * @param font 字体描述
	 * @param context Context
	 */
	public void applyFont(final FontItem font, final Context context){
		if(font.getVersion()==2) {
			// For these fonts fileDir carries the package name handed to the market.
			String packageName = font.getFileDir();
			FontDownloader.openInMarket(context, packageName);
		}
	}

	/**
	 * 获取字体列表，合并两个来源并去除重复的字体。
	 * @return FontItem集合
	 */
    public List getAllFonts()
    {
      // Two lists come from the service: one with no folder and one read from fontDir.
      List allOnline = service.loadLocalFonts(null);
      List currentdown = service.loadLocalFonts(FontConfig.fontDir);
      List fontList = new ArrayList();
      for (Iterator i = allOnline.iterator(); i.hasNext();) {
        FontItem f = (FontItem)i.next();
        // Entries of the second list whose icon equals one in the first are removed, while null
        // icons never match and stay. Example: icons [a, b] and [b, c] give [a, b, c].
        for (Iterator j = currentdown.iterator();j.hasNext();) {
          FontItem f1 = (FontItem)j.next();
          if ((f.getIcon()==null) || (f1.getIcon()==null))
          {
            continue;
          }
          if (f.getIcon().equals(f1.getIcon())) {
                  //filter
            j.remove();
          }
        }
      }

      // First-list entries come first, followed by what is left of the second.
      fontList.addAll(allOnline);
      fontList.addAll(currentdown);
      return fontList;
    }

	/**
	 * 初始化后进行同步操作：记录事件并启动两个上报线程。
	 */
	public void startSync() {
		// Each call starts a fresh pair of reporters, and earlier ones are not stopped here.
		lastSyncTime = System.currentTimeMillis();
		FontLog.logFontEvent(application, "123456", 1, System.currentTimeMillis());
		PendingReporter pf = new PendingReporter(application);
		pf.start();
		OperateReporter oreport = new OperateReporter(application);
		oreport.start();
	}

	//获取列表
    public void loadFont( ObjectListener listener,String baseurl)
    {
      service.loadAllFonts(listener,baseurl);
    }

	/**
	 * 加载缩略图
	 * @param fontListener
	 * @param font
	 */
	public void fetchThumbnail( FontListener fontListener, FontItem font)
  {
		// Each call starts a new FontLoadThread for this font.
		new FontLoadThread(this,null,font,fontListener).start();
  }

	/**
	 * @param fontPath
	 * @param activity
	 * @param listener
	 */
    public void applyFontToActivity(String fontPath,
			 Activity activity, MarkerListener listener)
    {
      service.downloadFont(fontPath, activity);
    }

    public void registerListener(DownloadListener apkFileListener)
    {
      service.downloadFontManagerApk(apkFileListener);
    }

	public int getStatus()
	{
		return service.getInstallState();
	}

	public String getAppKey(){
		return appKey;
	}
}
