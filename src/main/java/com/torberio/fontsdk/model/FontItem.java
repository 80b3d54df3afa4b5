/*
 * Serializable model of one downloadable font, holding its server data (id, name, URLs, flags,
 * ranking) and the local files it unpacks to. resolveStatus works out where the font stands: it
 * asks the shared DownloadManager for an active downloader keyed by the download URL, and if there
 * is none it looks for unpacked .ttf files under FontConfig.baseDir. When those files are found it
 * also records their paths on the item. loadTypeface reads the zh path to build an Android
 * Typeface. Equality and hashing use only fontId, so two items with the same id count as the same
 * font in collections.
 */
package com.torberio.fontsdk.model;

import android.graphics.Typeface;

import com.torberio.download.DownloadManager;
import com.torberio.download.FontDownloader;
import com.torberio.download.LoadInfo;
import com.torberio.fontsdk.FontConfig;

import org.dradelor.videoeditor.database.ConfigServer;

import java.io.File;
import java.io.Serializable;

public class FontItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int fontId;
	private String fontName;
	private long fontSize;
	private String icon;
	private String userName;
	private String downloadUrl;
	private String backUpUrl;
	private String thumbnailUrl;
	private boolean hot;
	private boolean newFlag;
	private long downloadDate;
	/**
	 * Local paths start as empty strings, not null; loadTypeface treats a blank zhLocalPath as
	 * having no file.
	 */
	private String fontLocalPath = "";
	private String zhLocalPath = "";
	private String enLocalPath = "";
	private String thumbnailLocalPath = "";
	private int priority;// 优先级
	private int type;
	private String fileDir;
	private float scale;
	private int rank;
	private int version;
	private String tempPath;
	private boolean showImg;
	private String showImgUrl;
	private String[] previewUrls;
	private String filePath;
	private boolean hidden;
	private boolean pinned;
	private String fontFamily;

	/**
	 * Builds preview image URLs from the server base URL; for fipre "abc" it returns one entry,
	 * base + "/fipre/abc_0.jpg".
	 */
	public static String[] buildImageUrls(String fipre) {
		// The array length fixes how many URLs are built; with length 1 the loop runs once, with i
		// = 0.
		String[] paths = new String[1];
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < paths.length; i++) {
			// The buffer is reused across iterations, so it is cleared before each URL is built.
			sb.setLength(0);
			sb.append(ConfigServer.getBaseUrl() + "/fipre/").append(fipre)
					.append("_").append(i).append(".jpg");
			paths[i] = sb.toString();
		}
		return paths;
	}

	public int getPriority() {
		return priority;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setFontSize(long fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Copies only local, per-device state (download date, scale, local font paths, hidden and
	 * pinned flags), so a fresh server copy of a font can keep what this device already has;
	 * server fields such as URLs and names are left alone.
	 */
	public void copyFrom(FontItem item) {
		this.downloadDate = item.downloadDate;
		this.scale = item.scale;
		this.enLocalPath = item.enLocalPath;
		this.fontLocalPath = item.fontLocalPath;
		this.hidden = item.hidden;
		this.pinned = item.pinned;
		this.zhLocalPath = item.zhLocalPath;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public void setPreviewUrls(String[] previewUrls) {
		this.previewUrls = previewUrls;
	}

	public int getFontId() {
		return fontId;
	}

	public void setFontId(int fontId) {
		this.fontId = fontId;
	}

	public void setDownloadDate(long downloadDate) {
		this.downloadDate = downloadDate;
	}

	public void setBackUpUrl(String backUpUrl) {
		this.backUpUrl = backUpUrl;
	}

	public void setNew(boolean newFlag) {
		this.newFlag = newFlag;
	}

	public String getFontName() {
		return fontName;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getBackUpUrl() {
		return backUpUrl;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setShowImg(boolean showImg) {
		this.showImg = showImg;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFontLocalPath(String fontPath) {
		this.fontLocalPath = fontPath;
	}

	/**
	 * Two items are equal when their fontId matches, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FontItem other = (FontItem) obj;
		if (fontId != other.fontId)
			return false;
		return true;
	}

	public String getUserName() {
		return userName;
	}

	public void setZhLocalPath(String zhLocalPath) {
		this.zhLocalPath = zhLocalPath;
	}

	public long getFontSize() {
		return fontSize;
	}

	public void setEnLocalPath(String enLocalPath) {
		this.enLocalPath = enLocalPath;
	}

	public long getDownloadDate() {
		return downloadDate;
	}

	public void setThumbnailLocalPath(String thumbnailLocalPath) {
		this.thumbnailLocalPath = thumbnailLocalPath;
	}

	/**
	 * Kept in step with equals by hashing fontId alone; for fontId 5 the result is 31 * 1 + 5 =
	 * 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fontId;
		return result;
	}

	public String getFontLocalPath() {
		return fontLocalPath;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getZhLocalPath() {
		return zhLocalPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

	public String getEnLocalPath() {
		return enLocalPath;
	}

	public void setShowImgUrl(String showImgPath) {
		this.showImgUrl = showImgPath;
	}

	public String getThumbnailLocalPath() {
		return thumbnailLocalPath;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isHot() {
		return hot;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public boolean isNew() {
		return newFlag;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public float getScale() {
		return scale;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Returns ERROR when there is no download URL. With no active downloader it returns LOCAL or
	 * ONLINE from what is on disk. With a downloader it maps the downloader's numeric status to a
	 * state.
	 */
	public FontState resolveStatus() {
		if (this.getDownloadUrl() != null) {
			FontDownloader download = DownloadManager.getInstance().findByUrl(
					this.getDownloadUrl());
			if (download == null) {
				// Expected unpacked files are baseDir + fontName + "-zh.ttf" and "-en.ttf"; for
				// fontName "Kai" these are baseDir + "Kai-zh.ttf" and baseDir + "Kai-en.ttf".
				String zhPath = FontConfig.baseDir + this.getFontName()
						+ "-zh.ttf";
				String enPath = FontConfig.baseDir + this.getFontName()
						+ "-en.ttf";
				File zhFile = new File(zhPath);
				File enFile = new File(enPath);
				if (zhFile.exists() || enFile.exists()) {
					// The archive path is rebuilt as baseDir + md5(downloadUrl) + ".zip", so it
					// follows the download URL rather than the font name.
					this.setFontLocalPath(FontConfig.baseDir
							+ FontDownloader.md5(this.getDownloadUrl())
							+ ".zip");
					// Both paths are recorded even when only one of the two files exists.
					this.setZhLocalPath(zhPath);
					this.setEnLocalPath(enPath);
					return FontState.LOCAL;
				} else {
					return FontState.ONLINE;
				}
			} else {
				LoadInfo info = download.getInfo();
				// A downloader with no LoadInfo falls through to ERROR below.
				if (info != null) {
					int state = info.getStatus();
					// Status 0 or 1 gives PREPARE, 2 or 5 gives PROCESS, 3 gives PAUSE and 7 gives
					// SUCCESS.
					if (state == 0 || state == 1) {
						return FontState.PREPARE;
					}
					if (state == 2 || state == 5) {
						return FontState.PROCESS;
					}
					if (state == 3) {
						return FontState.PAUSE;
					}
					if (state == 7) {
						return FontState.SUCCESS;
					}
					// Any other status code, for example 4 or 6, is reported as FAIL.
					return FontState.FAIL;
				}
			}
		}
		return FontState.ERROR;
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isShowImg() {
		return showImg;
	}

	@Override
	public String toString() {
		return "Font [fontId=" + fontId + ", fontName=" + fontName
				+ ", fontSize=" + fontSize + ", userName="
				+ userName + ", downloadUr=" + downloadUrl + ", backUpUrl="
				+ backUpUrl + ", thumbnailUrl=" + thumbnailUrl + ", isHot="
				+ hot + ", isNew=" + newFlag + ", downloadDate="
				+ downloadDate + ", fontLocalPath=" + fontLocalPath
				+ ", zhLocalPath=" + zhLocalPath + ", enLocalPath="
				+ enLocalPath + ", thumbnailLocalPath=" + thumbnailLocalPath
				+ ", showImg=" + showImgUrl + "]";
	}

	public int getVersion() {
		return version;
	}

	public String getFileDir() {
		return fileDir;
	}

	public int getType() {
		return type;
	}

	/**
	 * Uses only zhLocalPath; the en file is never read here. Returns null when the path is null,
	 * blank or missing, or when Typeface creation fails.
	 */
	public Typeface loadTypeface() {
		Typeface typeface = null;
		if (this.zhLocalPath != null && !"".equals(this.zhLocalPath.trim())) {
			File fontFile = new File(this.zhLocalPath);
			if (fontFile.exists()) {
				try {
					typeface = Typeface.createFromFile(fontFile);
				} catch (Exception exception) {
					// A file that cannot be parsed as a font is logged, and the method still
					// returns null instead of throwing.
					exception.printStackTrace();
				}
			}
		}
		return typeface;
	}
}
