package com.obsavel.videoeditor.materialdownload;

import android.content.Context;
import android.content.Intent;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

/**
 * Starts material downloads: hands the download record to FileDownloaderService, which runs a
 * DownloadTask for it. The result array holds a message and a code; code "0" means the download
 * was started, "1" no record, "2" not enough free space.
 */
public class MaterialDownloader {

	public static String[] startDownload(SiteInfoBean bean, Context context) {
		String[] result = new String[2];
		if (bean == null || context == null) {
			result[0] = "No download task";
			result[1] = "1";
			return result;
		}
		if (MaterialDownloadManager.getAvailableSpace() < bean.fileSize - bean.downloadLength) {
			result[0] = "Not enough free space";
			result[1] = "2";
			return result;
		}
		// The record goes into the intent; the task, listeners and handler of an earlier run are
		// not serializable and are set again by the service.
		bean.siteFileFecth = null;
		bean.notification = null;
		bean.listener = null;
		bean.handler = null;
		bean.dicon = null;
		VideoEditorApplication.getInstance().getMaterialStateMap().put(bean.materialID, 1);
		Intent intent = new Intent(context, FileDownloaderService.class);
		intent.putExtra("download_bean", bean);
		context.startService(intent);
		result[0] = "";
		result[1] = "0";
		return result;
	}

	/** Goes on with a paused or failed download from the bytes already on disk. */
	public static void resumeDownload(SiteInfoBean bean, Context context) {
		if (bean != null) {
			startDownload(bean, context);
		}
	}
}
