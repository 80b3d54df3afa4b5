package com.obsavel.videoeditor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;

import com.obsavel.videoeditor.VideoEditorApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Files and folders, sizes, bitmaps on disk, and paths behind content URIs.
 */
public class FileUtil {

	/** The app's private files folder, "" before the application has started. */
	public static String getAppFilesDir() {
		Context context = VideoEditorApplication.appContext;
		return context == null ? "" : context.getFilesDir().getAbsolutePath();
	}

	public static boolean exists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** Makes the folder with its parents; true when it is there afterwards. */
	public static boolean createDir(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteFile(String path) {
		if (path == null) {
			return false;
		}
		return deleteRecursive(new File(path));
	}

	private static boolean deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete();
	}

	/** Empties a folder and keeps it. */
	public static void clearDir(String path) {
		if (path == null) {
			return;
		}
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
	}

	/**
	 * Adds the paths of the files under dir to files and of the folders to dirs, going into the
	 * subfolders when recursive.
	 */
	public static void listFiles(List<String> files, List<String> dirs, String dir, boolean recursive) {
		File[] children = new File(dir).listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				dirs.add(child.getAbsolutePath());
				if (recursive) {
					listFiles(files, dirs, child.getAbsolutePath(), true);
				}
			} else {
				files.add(child.getAbsolutePath());
			}
		}
	}

	/** Size in bytes, 0 when the file is missing. */
	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	public static double toMegabytes(long bytes) {
		return bytes / (1024.0 * 1024.0);
	}

	/**
	 * Size as text with two decimals in the largest unit, up to maxUnit (1 << 30 for GB), that the
	 * size reaches: 5 MB with maxUnit GB gives "5.00MB".
	 */
	public static String formatSize(long size, long maxUnit) {
		long[] units = {1L << 30, 1L << 20, 1L << 10};
		String[] names = {"GB", "MB", "KB"};
		for (int i = 0; i < units.length; i++) {
			if (units[i] <= maxUnit && size >= units[i]) {
				return String.format(Locale.ENGLISH, "%.2f%s", size / (double) units[i], names[i]);
			}
		}
		return size + "B";
	}

	/** Free space of the storage holding path, in MB. */
	public static double getAvailableSize(String path) {
		try {
			StatFs stat = new StatFs(path);
			return toMegabytes(stat.getAvailableBytes());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Extension without the dot ("mp4"), "" when there is none. */
	public static String getFileExtension(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** File name without folder and extension. */
	public static String getFileNameNoExt(String path) {
		if (path == null) {
			return "";
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/** Reads the first line of a text file as a number, 0 when missing or not a number. */
	public static int readIntFromFile(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			reader.close();
			return Integer.parseInt(line.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A string meta-data value of the application in the manifest, or def. */
	public static String getMetaValue(Context context, String key, String def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				return String.valueOf(info.metaData.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}

	/** Copies a raw resource to path. */
	public static boolean copyRawFile(Context context, int resId, String path) {
		try {
			return copyStream(context.getResources().openRawResource(resId), new File(path));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Copies the stream to dst, making its folder, and closes the stream. */
	public static boolean copyStream(InputStream in, File dst) {
		try {
			if (dst.getParentFile() != null) {
				dst.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the bitmap as JPEG. A path that is a folder (or ends with a separator) gets a file
	 * named after the current time.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		if (path.endsWith(File.separator) || file.isDirectory()) {
			file.mkdirs();
			file = new File(file, System.currentTimeMillis() + ".jpg");
		} else if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static Bitmap decodeResource(Context context, int resId) {
		try {
			return BitmapFactory.decodeResource(context.getResources(), resId);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public static BitmapDrawable bitmapToDrawable(Resources res, Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * A blurred copy (box blur of the given radius, run twice); recycleSource frees the original.
	 */
	public static Bitmap blurBitmap(Bitmap source, float radius, boolean recycleSource) {
		if (source == null) {
			return null;
		}
		int r = Math.max(1, Math.round(radius));
		int w = source.getWidth();
		int h = source.getHeight();
		int[] pixels = new int[w * h];
		source.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < 2; pass++) {
			boxBlur(pixels, tmp, w, h, r, true);
			boxBlur(tmp, pixels, w, h, r, false);
		}
		Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		if (recycleSource && result != source) {
			source.recycle();
		}
		return result;
	}

	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = horizontal ? in[line * w + k] : in[k * w + line];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				int idx = horizontal ? line * w + i : i * w + line;
				out[idx] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	/** The file path behind a file:// or content:// URI, null when there is none. */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}
}
