/*
 * Receives an HTTP response body for a DownloadTask and writes it to the task's savePath. It
 * reports progress, completion and failure by posting messages to the task's handler. Data is
 * collected in memory and flushed to the file in chunks. Each flush updates task.loadedBytes,
 * which DownloadHandler reads when it reports progress.
 */
package com.torberio.fontsdk.download;

import android.os.Environment;
import android.os.Message;

import com.torberio.download.FontDownloader;
import com.torberio.fontsdk.FontConfig;
import com.torberio.fontsdk.network.StreamCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

final class DownloadStreamCallback
		implements StreamCallback
{
	private DownloadTask task;

	DownloadStreamCallback(DownloadTask task)
	{
		this.task = task;
	}

	@Override
	public final void onResponse(InputStream inputStream, long totalBytes) {
		RandomAccessFile rand = null;
		ByteArrayOutputStream baos = null;
		int MAX_BUFFER = FontConfig.bufferSize;
		byte[] buf = new byte[MAX_BUFFER];
		int len = -1;
		long loadedBytes = 0L;
		long remainingBytes = 0L;
		try
		{
			if (this.task.savePath == null || "".equals(this.task.savePath)) {
				// With no save path given, the file goes into the external Download folder, named
				// by the md5 of the URL.
				this.task.savePath = Environment.getExternalStorageDirectory() + "/Download/" + FontDownloader.md5(this.task.url);
			}

			// A path without '/' makes lastIndexOf return -1 and substring throw; that exception
			// is caught and posted as a failure.
			String dir = this.task.savePath.substring(0, this.task.savePath.lastIndexOf("/"));
			File parentDir = new File(dir);
			if (!(parentDir.exists()))
				parentDir.mkdirs();
		}
		catch (Exception e) {
			e.printStackTrace();
			Message message = new Message();
		    message.what = 3;
		    message.obj = e;
		    task.handler.sendMessage(message);
		}

		// Set before reading so every progress event can report the total alongside the loaded
		// count.
		this.task.totalBytes = totalBytes;

		if (inputStream != null) {
			rand = null;
			baos = null;
			try {
				// Mode "rwd" makes each write reach the storage device before returning.
				rand = new RandomAccessFile(this.task.savePath, "rwd");

				baos = new ByteArrayOutputStream();

				while ((len = inputStream.read(buf, 0, MAX_BUFFER)) != -1) {
					baos.write(buf, 0, len);
					loadedBytes += len;

					remainingBytes += len;
					// write buffered data to disk every 160 KB and report progress
					if (remainingBytes >= 163840L) {
						// remainingBytes counts bytes since the last flush. With 8192-byte reads,
						// for example, the twentieth read reaches 163840, the buffer goes to disk,
						// and the count restarts at zero.
						remainingBytes = 0L;
						rand.write(baos.toByteArray());
						baos.reset();

						this.task.loadedBytes = loadedBytes;
						Message message = new Message();
						message.what = 4;
						// The progress message carries no payload; DownloadHandler reads
						// task.totalBytes and task.loadedBytes itself.
						task.handler.sendEmptyMessage(4);
					}
				}

				// Writes the remainder below the flush threshold once the stream ends.
				rand.write(baos.toByteArray());

				// Completion is posted only when at least totalBytes arrived; a shorter body ends
				// without a completion message.
				if (loadedBytes >= totalBytes) {
					Message message = new Message();
					message.what = 2;
					message.obj = this.task.savePath;

					this.task.handler.sendMessage(message);
					// onMessage runs directly on the download thread, unlike onComplete, which the
					// handler delivers.
					this.task.listener.onMessage(this.task.savePath);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Message message = new Message();
			    message.what = 3;
			    message.obj = e;
			    task.handler.sendMessage(message);
			} catch (IOException e) {
				Message message = new Message();
			    message.what = 3;
			    message.obj = e;
			    task.handler.sendMessage(message);
				e.printStackTrace();
			}
			finally {
				// Both streams are closed whether the copy succeeded or failed.
				FontDownloader.closeQuietly(rand);
				FontDownloader.closeQuietly(baos);
				buf = null;
			}
		}
	}
}
