/*
 * Gives callers a local file path for an image. The path comes from a disk cache, or else from a
 * download, a video thumbnail or a shrunk local picture. Each load method checks its input, then
 * on a new thread looks in the cache through resolveLocalPath. On a miss, queueRequest decides
 * whether this thread does the work or waits. The worker saves bytes through saveImageToCache,
 * then tells its own callback and, through finishPending or failPending, every waiter queued for
 * the same URL. pendingRequests and loadingUrls are shared across threads and are only touched
 * while holding lock.
 */
package com.obsavel.videoeditor.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.obsavel.videoeditor.cache.ImageCacheStore;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageLoader {

	/**
	 * Callbacks waiting on a URL that another thread is already producing. finishPending or
	 * failPending drains them.
	 */
	private static List<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();
	/**
	 * URLs with a worker in progress. While a URL is listed here, new requests for it are queued
	 * instead of starting a second worker. The entry stays until finishPending or failPending
	 * removes it.
	 */
	private static List<String> loadingUrls = new ArrayList<String>();
	private static byte[] lock = new byte[0];

	/**
	 * Callbacks run on the loader's background thread. The empty-input failure is the one
	 * exception and runs on the caller's thread.
	 */
	public interface ImageCallback {
		void onSuccess(String path);

		void onFailed(int code, String msg);
	}

	/**
	 * 加载大图
	 */
	public static void loadImage(final String url,
			final ImageCallback callback) {
		// Null or empty input fails at once with code 0 and starts no thread. A null callback
		// turns the call into a silent no-op.
		if (callback == null || url == null || "".equals(url)) {
			if (callback != null) {
				callback.onFailed(0, "图片url为空！");
			}
			return;
		}
		new Thread() {
			public void run() {
				String imageLocalPath = resolveLocalPath(url);
				if (imageLocalPath != null) {
					callback.onSuccess(imageLocalPath);
				} else {
					// False means this thread registered the URL and must do the download. True
					// means the callback was queued behind a running worker.
					if (!queueRequest(url, callback)) {
						downloadImage(callback, url);
					}
				}

			}

		}.start();
	}

	public static void loadVideoThumbnail(final String url,
			final ImageCallback callback) {
		if (callback == null || url == null || "".equals(url)) {
			if (callback != null) {
				callback.onFailed(0, "图片url为空！");
			}
			return;
		}
		new Thread() {
			public void run() {
				String imageLocalPath = resolveLocalPath(url);
				if (imageLocalPath != null) {
					callback.onSuccess(imageLocalPath);
				} else {
					if (!queueRequest(url, callback)) {
						makeVideoThumbnail(callback, url);
					}
				}
			}
		}.start();
	}

	public static void loadLocalThumbnail(final String url,
			final ImageCallback callback) {
		if (callback == null || url == null || "".equals(url)) {
			if (callback != null) {
				callback.onFailed(0, "图片url为空！");
			}
			return;
		}
		new Thread() {
			public void run() {
				String imageLocalPath = resolveLocalPath(url);
				if (imageLocalPath != null) {
					callback.onSuccess(imageLocalPath);
				} else {
					if (!queueRequest(url, callback)) {
						makeFileThumbnail(callback, url);
					}
				}
			}
		}.start();
	}

	/**
	 * Checking and registering happen under one lock, so two threads asking for a new URL at once
	 * cannot both become the worker. Example: threads A then B ask for URL X. A finds no entry,
	 * adds X, gets false and loads. B finds X, queues its callback, gets true and returns.
	 */
	private static boolean queueRequest(String url, ImageCallback callback) {
		synchronized (lock) {
			for (String loadingUrl : loadingUrls) {
				if (loadingUrl.equals(url)) {
					pendingRequests.add(new PendingRequest(url, callback));
					return true;
				}
			}
			loadingUrls.add(url);
			return false;
		}
	}

	private static void failPending(int code, byte[] result, String url,
			String msg) {
		// Matching callbacks are copied out under the lock and called after it is released, so
		// slow callbacks do not hold up other threads. Removing the URL lets the next request for
		// it start a fresh attempt. The worker's own callback is not in this list and is called
		// separately.
		List<ImageCallback> callbacks = new ArrayList<ImageCallback>();
		synchronized (lock) {
			Iterator<PendingRequest> iter = pendingRequests.iterator();
			while (iter.hasNext()) {
				PendingRequest entry = iter.next();
				if (url.equals(entry.url)) {
					callbacks.add(entry.callback);
					iter.remove();
				}
			}
			loadingUrls.remove(url);
		}
		for (ImageCallback callback : callbacks) {
			callback.onFailed(code, msg);
		}
	}

	private static void finishPending(String url, String imageLocalPath) {
		List<ImageCallback> callbacks = new ArrayList<ImageCallback>();
		synchronized (lock) {
			Iterator<PendingRequest> iter = pendingRequests.iterator();
			while (iter.hasNext()) {
				PendingRequest entry = iter.next();
				if (url.equals(entry.url)) {
					callbacks.add(entry.callback);
					iter.remove();
				}
			}
			loadingUrls.remove(url);
		}
		for (ImageCallback callback : callbacks) {
			callback.onSuccess(imageLocalPath);
		}
	}

	/**
	 * 获取图片的本地文件路径
	 */
	public static String resolveLocalPath(final String sourcePath) {
		// A cache hit counts only if the file still decodes as an image. inJustDecodeBounds reads
		// just the header. A cached path whose width comes back non-positive is dropped from the
		// cache, its file is deleted, and null is returned. A null result therefore means a miss
		// or a stale entry.
		long time = System.nanoTime();
		String imageLocalPath = ImageCacheStore.getLocalPath(sourcePath);
		LogUtil.debug("ImageLoader", "get localPath nano: "
				+ ((System.nanoTime() - time) / 1000000));
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(imageLocalPath, opts);
			if (imageLocalPath != null && opts.outWidth <= 0) {
				throw new IllegalStateException();
			}
		} catch (Exception e1) {
			ImageCacheStore.removeLocalPath(sourcePath);
			File file = new File(imageLocalPath);
			if (file.exists()) {
				file.delete();
			}
			imageLocalPath = null;
		}
		return imageLocalPath;
	}

	/**
	 * 下载大图
	 */
	private static void downloadImage(final ImageCallback callback,
			final String url) {
		ImageLoader.httpGet(url, new HttpResponseCallback() {

			@Override
			public void onResponse(int code, byte[] result) {
				// Status 200 through 300 inclusive counts as success. Anything else fails every
				// waiter, including the 0 that httpGet reports for network errors. Example: 300
				// passes, 304 fails.
				if (code >= 200 && code <= 300) {
					String mimeType;
					try {
						// Only the header is decoded, to confirm the body is an image. A body that
						// is not an image leaves outWidth non-positive and is rejected before
						// anything is written.
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(result, 0, result.length,
								opts);
						mimeType = opts.outMimeType;
						if (opts.outWidth <= 0) {
							throw new IllegalArgumentException();
						}
					} catch (Exception e) {
						callback.onFailed(code, "图片解析出错");
						failPending(code, result, url, "图片解析出错");
						return;
					}
					String imageLocalPath = saveImageToCache(url, result,
							mimeType);
					// If saving fails, the caller and the waiters are told and the URL leaves
					// loadingUrls.
					if (imageLocalPath != null) {
						callback.onSuccess(imageLocalPath);
						finishPending(url, imageLocalPath);
					} else {
						callback.onFailed(code, "图片保存失败");
						failPending(code, result, url, "图片保存失败");
					}
				} else {
					callback.onFailed(code, "图片请求失败");
					failPending(code, result, url, "图片请求失败");
				}
			}
		});
	}

	/**
	 * 解析视频文件的缩略图
	 */
	private static void makeVideoThumbnail(final ImageCallback callback,
			final String url) {
		Bitmap thumbnail = null;
		try {
			// MICRO_KIND gives a small frame, which extractThumbnail then center-crops to 120 by
			// 120, recycling the intermediate bitmap. A null frame passes through as null and
			// reaches the failure path below.
			thumbnail = ThumbnailUtils.createVideoThumbnail(url,
					MediaStore.Images.Thumbnails.MICRO_KIND);
			thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, 120, 120,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (java.lang.OutOfMemoryError e) {
			// After OutOfMemoryError the initiating callback and the waiters are told.
			callback.onFailed(0, e.getMessage());
			failPending(0, null, url, e.getMessage());
			return;
		}
		if (thumbnail != null) {
			byte[] imageData = compressBitmap(thumbnail);
			String imageLocalPath = saveImageToCache(url, imageData, "0");
			if (imageLocalPath != null) {
				callback.onSuccess(imageLocalPath);
				finishPending(url, imageLocalPath);
				return;
			}
		}
		callback.onFailed(0, "缩略图生成失败");
		failPending(0, null, url, "缩略图生成失败");
	}

	private static void makeFileThumbnail(final ImageCallback callback,
			final String url) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at one tenth of the width and height, about one hundredth of the pixels, to keep
		// memory low before cropping to 120 by 120.
		opts.inSampleSize = 10;
		Bitmap origin = BitmapFactory.decodeFile(url, opts);
		// A file that cannot be decoded is reported as a failure to every callback.
		if (origin != null) {
			Bitmap thumbnail = ThumbnailUtils.extractThumbnail(origin, 120,
					120);
			// The full-size decode is recycled right after cropping, since only the thumbnail is
			// kept.
			if (origin != null && !origin.isRecycled()) {
				origin.recycle();
			}
			System.gc();
			if (thumbnail != null) {
				byte[] imageData = compressBitmap(thumbnail);
				String imageLocalPath = saveImageToCache(url, imageData, "0");
				if (imageLocalPath != null) {
					callback.onSuccess(imageLocalPath);
					finishPending(url, imageLocalPath);
					return;
				}
			}
		}
		callback.onFailed(0, "缩略图生成失败");
		failPending(0, null, url, "缩略图生成失败");
	}

	/**
	 * 保存图片到本地
	 */
	private static String saveImageToCache(String sourcePath, byte[] result,
			String mimeType) {
		// On a write failure, the partial file and any cache entry for sourcePath are removed, so
		// this call leaves no entry pointing at a missing file. Returning null tells the caller to
		// fail all waiters.
		String imageLocalPath = newImagePath(mimeType);
		try {
			FileSaver.writeBytes(imageLocalPath, result);
			// 本地缓存
			ImageCacheStore.putLocalPath(sourcePath, imageLocalPath);
		} catch (Exception ex) {
			ex.printStackTrace();
			File file = new File(imageLocalPath);
			if (file.exists()) {
				file.delete();
			}
			ImageCacheStore.removeLocalPath(sourcePath);
			imageLocalPath = null;
		}
		return imageLocalPath;
	}

	private static String newImagePath(String mimeType) {
		// The file name is the decimal form of a random long. When it is negative, splitting on
		// the minus sign drops the sign. Example: "-4821" splits into "" and "4821", giving 4821,
		// while "4821" stays as is.
		String suffix = String.valueOf(UUID.randomUUID().getLeastSignificantBits());
		String[] arr = suffix.split("-");
		if (arr.length > 1) {
			suffix = arr[1];
		} else {
			suffix = arr[0];
		}
		return ImageCacheStore.rootPath+"downloadimages/"+suffix;
	}

	/**
	 * 图片转换成二进制
	 */
	public static byte[] compressBitmap(Bitmap bitmap) {
		// Encodes as PNG, so the thumbnail stays lossless; the whole encoding is held in memory.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	/**
	 * http GET 请求，只允许以 http://ads 开头的地址
	 */
	public static void httpGet(final String uri,
			final HttpResponseCallback callback) {
		new Thread() {
			public void run() {
				HttpGet mHttpGet = new HttpGet(uri);
				HttpClient httpclient = new DefaultHttpClient();
				try {
					if (uri.startsWith("http://ads")) {
						HttpResponse mHttpResponse = httpclient
								.execute(mHttpGet);
						callback.onResponse(mHttpResponse.getStatusLine()
								.getStatusCode(), EntityUtils
								.toByteArray(mHttpResponse.getEntity()));
					} else {
						throw new RuntimeException("公共资源下载失败，uri: " + uri);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					callback.onResponse(0, "网络异常".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
					callback.onResponse(0, "网络异常".getBytes());
				}  catch (Exception e) {
					LogUtil.debug("OFHttpProxy", e.getMessage());
					e.printStackTrace();
					callback.onResponse(0, "网络异常".getBytes());
				}
			}
		}.start();
	}

	/**
	 * Pairs a queued callback with the URL it is waiting on.
	 */
	private static class PendingRequest {
		String url;
		ImageCallback callback;

		PendingRequest(String url, ImageCallback callback) {
			this.url = url;
			this.callback = callback;
		}
	}
}
