package com.obsavel.videoeditor.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows thumbnails of pictures, videos, web images and drawables named without a path in
 * ImageViews. Pictures are decoded off
 * the UI thread at about the size of the view, videos give a frame, and the results are kept in
 * a memory cache of this loader until clearCache. The type names the kind of thumbnail, so one
 * source shown in two kinds of views is cached twice.
 */
public class ImageLoader {
	private final Context context;
	private final LruCache<String, Bitmap> memoryCache;
	/** Shared by all loaders, so making many adapters starts no more threads. */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The key each view is waiting for, so a recycled view never gets an older image. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
		this.context = context;
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public void displayImage(String path, ImageView imageView, String type) {
		displayImage(path, imageView, type, false);
	}

	/**
	 * @param square crop the thumbnail to a square, as grid cells show it
	 */
	public void displayImage(final String path, final ImageView imageView, String type, final boolean square) {
		if (path == null || imageView == null) {
			return;
		}
		final String key = path + "|" + type + "|" + square;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			synchronized (pending) {
				pending.remove(imageView);
			}
			imageView.setImageBitmap(bitmap);
			return;
		}
		synchronized (pending) {
			pending.put(imageView, key);
		}
		imageView.setImageDrawable(null);
		final int size = targetSize(imageView);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(path, size, square);
				if (loaded == null) {
					return;
				}
				memoryCache.put(key, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							if (!key.equals(pending.get(imageView))) {
								return;
							}
							pending.remove(imageView);
						}
						imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	/**
	 * Loads an image into the cache before any view shows it.
	 */
	public void preload(final String path) {
		if (path == null) {
			return;
		}
		final String key = path + "|null|false";
		if (memoryCache.get(key) != null) {
			return;
		}
		final int size = context.getResources().getDisplayMetrics().widthPixels / 3;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = load(path, size, false);
				if (loaded != null) {
					memoryCache.put(key, loaded);
				}
			}
		});
	}

	/**
	 * Drops every cached thumbnail of this loader.
	 */
	public void clearCache() {
		memoryCache.evictAll();
	}

	private int targetSize(ImageView imageView) {
		int size = Math.max(imageView.getWidth(), imageView.getHeight());
		if (size <= 0) {
			size = context.getResources().getDisplayMetrics().widthPixels / 3;
		}
		return size;
	}

	private Bitmap load(String path, int size, boolean square) {
		Bitmap bitmap = null;
		try {
			if (path.startsWith("http://") || path.startsWith("https://")) {
				byte[] data = download(path);
				if (data != null) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, size);
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				}
			} else if (path.indexOf('/') < 0) {
				// A built-in picture named by its drawable, as the sticker picker names its emoji.
				int resId = context.getResources().getIdentifier(path, "drawable", context.getPackageName());
				if (resId != 0) {
					bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
					Drawable drawable = context.getResources().getDrawable(resId);
					drawable.setBounds(0, 0, size, size);
					drawable.draw(new Canvas(bitmap));
				}
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				if (opts.outWidth > 0 && opts.outHeight > 0) {
					opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, size);
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, opts);
				} else {
					// Not a picture: take a frame of the video.
					bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				}
			}
		} catch (OutOfMemoryError e) {
			memoryCache.evictAll();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (bitmap != null && square) {
			int side = Math.min(Math.min(bitmap.getWidth(), bitmap.getHeight()), size);
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, side, side, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}

	/** The largest power of two that keeps the shorter side at least size. */
	private static int sampleSize(int width, int height, int size) {
		int sample = 1;
		while (Math.min(width, height) / (sample * 2) >= size) {
			sample *= 2;
		}
		return sample;
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
