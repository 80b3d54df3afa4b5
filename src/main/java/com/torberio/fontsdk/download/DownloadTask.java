/*
 * A worker thread that downloads one URL. It checks network and storage, posts a start event, then
 * requests the URL through HttpRequester with DownloadStreamCallback writing the body. The
 * package-visible fields are the state that the callback and DownloadHandler read and update. When
 * the run ends, the task removes itself from DownloadManager's pending map.
 */
package com.torberio.fontsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.callback.DownloadListener;
import com.torberio.fontsdk.network.HttpRequester;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

public final class DownloadTask
		extends Thread
{
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the task, so listener
	 * callbacks run on that thread, and that thread must have a Looper.
	 */
	Handler handler = new DownloadHandler(this);
	long totalBytes;
	long loadedBytes;
	String url;
	String savePath;
	private Context context;
	DownloadListener listener;

	DownloadTask(Context context, String url, String saveName, DownloadListener listener)
	{
		this.context = context;
		this.url = url;
		this.savePath = saveName;
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (FontDownloader.getNetworkType(this.context) == -1) {
			Message message = new Message();
			message.what = 1;
			message.obj = new Exception("");
			this.handler.sendMessage(message);
		}

		if (!FontDownloader.isExternalStorageMounted()) {
			Message message = new Message();
			message.what = 1;
			message.obj = new RuntimeException("SDCard can not use");
			this.handler.sendMessage(message);
		}

		this.handler.sendEmptyMessage(1);
		try {
			HashMap header = new HashMap();
			// Request headers sent with the download, built afresh for each run.
			header.put("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");

			header.put("Accept-Language", "zh-CN");
			header.put("Charset", "UTF-8");
			header.put("Connection", "Keep-Alive");
			new HttpRequester(this.context).request(this.url, header, new DownloadStreamCallback(this), true);
		} catch (HttpException e) {
			e.printStackTrace();
			Message message = new Message();
	         message.what = 3;
	         message.obj = e;
	         handler.sendMessage(message);
		}
		finally {
			// Removal happens even when the request throws, so a failed URL can be submitted
			// again.
			DownloadManager.getInstance(this.context).removeTask(this.url);
		}
	}
}
