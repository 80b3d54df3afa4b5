package com.torberio.fontsdk.util;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.FontConfig;
import com.torberio.fontsdk.model.FontItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * File helpers of the font SDK.
 */
public final class FileUtils {

	public static boolean exists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	public static boolean existsInDir(String dir, String name) {
		return new File(dir, name).exists();
	}

	/** Renames src to dst, copying when a rename is not possible. */
	public static void moveFile(String src, String dst) throws IOException {
		File from = new File(src);
		File to = new File(dst);
		to.delete();
		if (from.renameTo(to)) {
			return;
		}
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			copy(in, out);
		} finally {
			FontDownloader.closeQuietly(in);
			FontDownloader.closeQuietly(out);
		}
		from.delete();
	}

	/**
	 * Unpacks a downloaded font archive (baseDir/md5(url).zip, holding name-zh.ttf and
	 * name-en.ttf) into baseDir, records the local paths on the font and writes its .meta file
	 * (one JSON line) into fontDir, where the font list and isFontReady look for it.
	 */
	public static void processFont(FontItem font) {
		String key = FontDownloader.md5(font.getDownloadUrl());
		String zipPath = FontConfig.baseDir + key + ".zip";
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.isDirectory()) {
					continue;
				}
				String name = new File(entry.getName()).getName();
				OutputStream out = new FileOutputStream(FontConfig.baseDir + name);
				try {
					copy(zis, out);
				} finally {
					FontDownloader.closeQuietly(out);
				}
			}
			font.setFontLocalPath(zipPath);
			font.setZhLocalPath(FontConfig.baseDir + font.getFontName() + "-zh.ttf");
			font.setEnLocalPath(FontConfig.baseDir + font.getFontName() + "-en.ttf");
			font.setDownloadDate(System.currentTimeMillis());

			JSONObject o = new JSONObject();
			o.put("fontId", font.getFontId());
			o.put("fontName", font.getFontName());
			o.put("fontSize", font.getFontSize());
			o.put("icon", font.getIcon());
			o.put("userName", font.getUserName());
			o.put("downloadUrl", font.getDownloadUrl());
			o.put("backUpUrl", font.getBackUpUrl());
			o.put("thumbnailUrl", font.getThumbnailUrl());
			o.put("hot", font.isHot());
			o.put("new", font.isNew());
			o.put("version", font.getVersion());
			o.put("type", font.getType());
			o.put("fileDir", font.getFileDir());
			o.put("downloadDate", font.getDownloadDate());
			o.put("fontLocalPath", font.getFontLocalPath());
			o.put("zhLocalPath", font.getZhLocalPath());
			o.put("enLocalPath", font.getEnLocalPath());
			o.put("thumbnailLocalPath", font.getThumbnailLocalPath());
			new File(FontConfig.fontDir).mkdirs();
			FileWriter writer = new FileWriter(FontConfig.fontDir + key + ".meta");
			try {
				writer.write(o.toString());
			} finally {
				FontDownloader.closeQuietly(writer);
			}
		} catch (Exception e) {
			throw new RuntimeException("processing failed: " + zipPath, e);
		} finally {
			FontDownloader.closeQuietly(zis);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
