package com.obsavel.videoeditor.materialdownload;

/**
 * Told about a material download; each call carries the download's SiteInfoBean.
 */
public interface MaterialDownloadListener {

	void onProgress(Object object);

	void onError(Exception e, String msg, Object object);

	void onFinish(Object object);
}
