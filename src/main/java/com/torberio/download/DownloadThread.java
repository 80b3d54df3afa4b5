/*
 * Downloads one byte range of a remote file into the task's temp file, resuming from the progress
 * stored in the request. Each chunk is written at its matching offset and saved through
 * task.store, so a later run can pick up where this one stopped. Reading ends at end of stream,
 * when the task status reaches 3 or more, or when task.downloading turns false. Any failure resets
 * the task and reports status 6.
 */
package com.torberio.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 */
final class DownloadThread extends Thread {
    /**
     * Shared with the rest of one download: its info, store, handler and downloading flag are read
     * and written here.
     */
    private FontDownloader task;
    private DownloadRequest request;

    DownloadThread(FontDownloader task, DownloadRequest request) {
        this.task = task;
        this.request = request;
    }

    @Override
    public final void run() {
        InputStream inputStream = null;
        RandomAccessFile raf = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(this.request.getUrl());
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            // Identity encoding keeps the received bytes equal to the file bytes, so completed
            // sizes line up with file offsets.
            connection.setRequestProperty("Accept-Encoding", "identity");
            String tempPath = task.info.getTempPath();
            boolean fileExist;
            if (tempPath == null) {
                fileExist = false;
            } else {
                File tempFile = new File(tempPath);
                fileExist = tempFile.exists() && tempFile.isFile();
            }

            // 临时文件不存在时从头下载
            if (!fileExist) {
                request.setCompleteSize(0);
            }

            // Range bounds are inclusive; for example startPos 1000, completeSize 200 and endPos
            // 1999 ask for bytes=1200-1999.
            connection.setRequestProperty("Range", "bytes=" + (this.request.getStartPos() + this.request.getCompleteSize()) + "-" + this.request.getEndPos());
            raf = new RandomAccessFile(task.info.getTempPath(), "rwd");
            // Seeking to the same offset the range starts at puts each byte at its own place in
            // the file.
            raf.seek(this.request.getStartPos() + this.request.getCompleteSize());
            inputStream = connection.getInputStream();
            byte[] buffer = new byte[1024 * 100];
            int len;
            while ((len = inputStream.read(buffer)) != -1 && task.info.getStatus() < 3 && task.downloading) {
                raf.write(buffer, 0, len);
                request.setCompleteSize(this.request.getCompleteSize() + len);
                // The part counts as finished once completeSize reaches endPos - startPos, for
                // example 999 bytes for startPos 1000 and endPos 1999.
                if (request.getCompleteSize() >= this.request.getEndPos() - this.request.getStartPos()) {
                    request.setStatus(5);
                }

                task.store.save(this.request);
                if (task.info.getStatus() == 2) {
                    task.updateState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            task.reset();
            // A task already at status 6 gets no second error message.
            if (task.info.getStatus() != 6) {
                task.info.setStatus(6);
                task.handler.sendEmptyMessage(4);
            }
        } finally {
            // Saving again here keeps the last progress after an exception or a stop too.
            task.store.save(this.request);

            try {
                // Any stream that was never opened is still null here and is skipped; the catch
                // keeps the thread from ending with a close exception.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (raf != null) {
                    raf.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
