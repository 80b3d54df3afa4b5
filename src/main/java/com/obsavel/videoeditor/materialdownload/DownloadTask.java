package com.obsavel.videoeditor.materialdownload;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one material package from bean.zipUrl into bean.sFilePath/bean.sFileName, going on
 * from the bytes already on disk, and unpacks it into the folder
 * bean.sFilePath/bean.sFileName + "material", where the app reads material files. The record is
 * saved and the material's state set to done (3); progress, errors and the end are reported to
 * bean.notification and bean.listener.
 */
public class DownloadTask implements Runnable {

	public static final int STATE_DONE = 3;
	public static final int STATE_ERROR = 6;

	private final SiteInfoBean bean;
	public boolean isCanceled = false;
	private volatile boolean stopped = false;

	public DownloadTask(SiteInfoBean bean) {
		this.bean = bean;
		isCanceled = bean == null || bean.zipUrl == null || bean.zipUrl.length() == 0;
	}

	public void stopDownload() {
		stopped = true;
	}

	@Override
	public void run() {
		File file = new File(bean.sFilePath, bean.sFileName);
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			long done = file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(bean.zipUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			long length = conn.getContentLength();
			if (length >= 0) {
				bean.fileSize = (int) (done + length);
			}
			bean.downloadLength = (int) done;
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			out.setLength(done);
			out.seek(done);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			int lastStep = -1;
			try {
				while ((n = in.read(buffer)) != -1) {
					if (stopped) {
						return;
					}
					out.write(buffer, 0, n);
					bean.downloadLength += n;
					int step = bean.getProgress() / 10;
					if (step != lastStep) {
						lastStep = step;
						if (bean.notification != null) {
							bean.notification.onProgress(bean);
						}
						if (bean.listener != null) {
							bean.listener.onProgress(bean);
						}
					}
				}
			} finally {
				in.close();
				out.close();
			}
			unzip(file, new File(bean.sFilePath, bean.sFileName + "material"));
			file.delete();
			bean.state = STATE_DONE;
			record(true);
			if (bean.notification != null) {
				bean.notification.onFinish(bean);
			}
			if (bean.listener != null) {
				bean.listener.onFinish(bean);
			}
		} catch (Exception e) {
			bean.state = STATE_ERROR;
			record(false);
			if (bean.notification != null) {
				bean.notification.onError(e, e.getMessage(), bean);
			}
			if (bean.listener != null) {
				bean.listener.onError(e, e.getMessage(), bean);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Saves the record; a finished download also leaves the downloading list as done. */
	private void record(boolean done) {
		VideoEditorApplication app = VideoEditorApplication.getInstance();
		if (app == null) {
			return;
		}
		app.getDownloadManager().siteInfoDao.update(bean);
		if (done) {
			app.getMaterialStateMap().put(bean.materialID, STATE_DONE);
			app.getDownloadingIds().remove(Integer.valueOf(bean.materialID));
		}
	}

	/** Unpacks the zip into dir; entries that would land outside dir are refused. */
	static void unzip(File zip, File dir) throws IOException {
		dir.mkdirs();
		String root = dir.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(root)) {
					throw new IOException("Bad zip entry " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
