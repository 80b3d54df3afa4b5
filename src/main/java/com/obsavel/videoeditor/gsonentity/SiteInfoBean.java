/*
 * Describes one material download as a serializable bean. Its public fields hold the material's
 * metadata, the target path and name, the byte counts, and the task, listeners and handler that
 * follow the download. getProgress and getProgressText turn downloadLength and fileSize into
 * thousandths and percent. setFlagProcess groups the thousandths into steps, and compareTo orders
 * beans by state. The music path helpers repeat Material's lookup, reading materialPic and
 * materialID directly.
 */
package com.obsavel.videoeditor.gsonentity;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.obsavel.VsCommunity.Api.VSCommunityUtils;
import com.obsavel.videoeditor.materialdownload.DownloadTask;
import com.obsavel.videoeditor.materialdownload.MaterialDownloadListener;
import com.obsavel.videoeditor.path.FileManager;

import java.io.File;
import java.io.Serializable;

public class SiteInfoBean implements Serializable, Comparable {

	private static final long serialVersionUID = 1L;
	// 当前下载的状态
	public int downloadstateHeader = 1;
	// 是否允许弹通知栏
	public boolean isShowNotification = true;
	public int isFirstUrl = 1;
	/**
	 * flagprocess starts at 1 and is recomputed only by setFlagProcess.
	 */
	public int flagprocess = 1;
	// 素材id
	public int materialID;
	// 音乐id
	public int musicID;
	// 素材类型
	public int materialType;
	public String zipUrl; // 下载路径

	public String sFilePath; // 文件保存目录
	public String sFileName; // 文件名称
	public int place;

	public String materialName;// 素材名称
	public String materialIcon;// 素材图标
	public int materialOldVerCode;// 素材旧版本号
	public int materialVerCode;// 素材版本号
	public double materialPrice;// 素材价格
	public String materialPaper;// 素材海报
	public String materialDetail;// 素材详情
	public String materialPubTime;// 素材发布时间
	public int materialIsNew;// 新素材标志
	public String materialPic;// 素材文件地址,用于取后缀
	public int materialSort;// 素材排序规则
	public String itemList;// 素材内容列表
	public int fileSize; // 文件大小
	public int state = 0; // 下载文件状态
	public int nSplitter;
	/**
	 * getProgress and getProgressText divide downloadLength by fileSize.
	 */
	public int downloadLength;
	public DownloadTask siteFileFecth;
	/** 用于Notification显示的drawable */
	public Drawable dicon;
	public MaterialDownloadListener notification;
	public MaterialDownloadListener listener;
	public Handler handler;
	// 请求ID
	public String logId;

	/**
	 * Passes empty strings and zeros except materialType 1 and nSplitter 1, with null listeners
	 * and handler.
	 */
	public SiteInfoBean() {
		this("", "", "", 0, "", "", 0, 0, 1, 0, 0, 0D, "", "", "", 0, "", 0,
				"", 0, 0, 1, null, null, null);
	}

	public SiteInfoBean(String zipUrl, String sFilePath, String sFileName,
			int place, String materialName, String materialIcon,
			int materialID, int musicID, int materialType,
			int materialOldVerCode, int materialVerCode, double materialPrice,
			String materialPaper, String materialDetail, String materialPubTime,
			int materialIsNew, String materialPic, int materialSort,
			String itemList, int fileSize, int state, int nSplitter,
			MaterialDownloadListener listener,
			MaterialDownloadListener notification, Handler handler,
			String... x) {
		super();
		this.zipUrl = zipUrl;
		this.sFilePath = sFilePath;
		this.sFileName = sFileName;
		this.place = place;
		this.materialName = materialName;
		this.materialIcon = materialIcon;
		this.materialID = materialID;
		this.musicID = musicID;
		this.materialType = materialType;
		this.materialOldVerCode = materialOldVerCode;
		this.materialVerCode = materialVerCode;
		this.materialPrice = materialPrice;
		this.materialPaper = materialPaper;
		this.materialDetail = materialDetail;
		this.materialPubTime = materialPubTime;
		this.materialIsNew = materialIsNew;
		this.materialPic = materialPic;
		this.materialSort = materialSort;
		this.itemList = itemList;
		this.fileSize = fileSize;
		this.state = state;
		this.nSplitter = nSplitter;
		this.listener = listener;
		this.notification = notification;
		this.handler = handler;
		// Every instance gets its own request ID when it is built, including one made with the
		// no-argument constructor, since that one calls this constructor.
		logId = VSCommunityUtils.getRequestID();
	}

	/**
	 * Compares by state: returns -1 when the argument's state is higher, otherwise 1, so equal
	 * states also give 1. A null argument gives 0, and an argument that is not a SiteInfoBean
	 * makes the cast throw ClassCastException.
	 */
	@Override
	public int compareTo(Object arg0) {

		if (arg0 != null) {
			SiteInfoBean siteInfoBean = (SiteInfoBean) arg0;
			if (siteInfoBean.state > this.state) {
				return -1;
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Turns progress in thousandths into a 1-based step number: with step 100 and progress 250,
	 * flagprocess becomes 250 / 100 + 1 = 3. step must be non-zero.
	 */
	public void setFlagProcess(int step) {

		flagprocess = getProgress() / step + 1;
	}

	/**
	 * Returns progress in thousandths, capped at 1000; when fileSize is 0 or less it stays 0, so
	 * there is never a division by zero. For example, 250 of 1000 bytes gives 250.
	 */
	public int getProgress() {
		int num = 0;
		if (fileSize > 0) {
			float rate = downloadLength / (float) fileSize;
			// The cap at 1000 handles a downloadLength larger than fileSize.
			num = (int) (rate * 1000) <= 1000 ? (int) (rate * 1000) : 1000;
		}

		return num;
	}

	/**
	 * Same ratio as getProgress but in percent, capped at 100: 250 of 1000 bytes gives 25.
	 */
	public int getProgressText() {
		int num = 0;
		if (fileSize > 0) {
			float rate = downloadLength / (float) fileSize;
			num = (int) (rate * 100) <= 100 ? (int) (rate * 100) : 100;
		}

		return num;
	}

	/**
	 * 获取音乐的后缀类型
	 */
	public String getMusicExtension() {
		// Same extension rule as Material.getMusicExtension, read from the materialPic field.
		String source_url = materialPic;
		String extension = ".aac";
		if (source_url != null && !"".equals(source_url)) {
			extension = source_url.substring(source_url.lastIndexOf("."));
		}
		return extension;
	}
	
	/**
	 * Same layout as Material.getMusicPath, with materialID in place of getId().
	 */
	public String getMusicPath() {
		String extension = getMusicExtension();
		String filePath = FileManager.getMusicDownloadDir() + File.separator
				+ materialID + "material" + File.separator + "music";
		String sFilePath = filePath + extension;
		File file = new File(sFilePath);
		if (!file.exists()) {
			return getMusicOrAudioPath(filePath, extension);
		}
		return sFilePath;
	}

	/**
	 * Same fallback order as Material.getMusicOrAudioPath; keep the two in step when changing
	 * either one.
	 */
	public String getMusicOrAudioPath(String filePath, String extension) {
		String sFilePath = "";
		if (".aac".equals(extension)) {
			sFilePath = filePath + ".m4a";
			File file = new File(sFilePath);
			if (!file.exists()) {
				sFilePath = filePath + ".mp3";
				file = new File(sFilePath);
				if (!file.exists()) {
					sFilePath = "";
				}
			}
		} else if (".mp3".equals(extension)) {
			sFilePath = filePath + ".m4a";
			File file = new File(sFilePath);
			if (!file.exists()) {
				sFilePath = filePath + ".aac";
				file = new File(sFilePath);
				if (!file.exists()) {
					sFilePath = "";
				}
			}
		}else if (".m4a".equals(extension)) {
			sFilePath = filePath + ".aac";
			File file = new File(sFilePath);
			if (!file.exists()) {
				sFilePath = filePath + ".mp3";
				file = new File(sFilePath);
				if (!file.exists()) {
					sFilePath = "";
				}
			}
		}
		return sFilePath;
	}

}
