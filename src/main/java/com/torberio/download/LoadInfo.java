package com.torberio.download;

/**
 * State of one download task: url, target and temp paths, size, bytes done, status and the
 * caller's tag. Status: 0 start, 1 connected, 2 loading, 3 paused, 4 stopped, 5 all bytes in,
 * 6 failed, 7 done, 8 processing failed.
 */
public class LoadInfo {
	private String url;
	private String savePath;
	private String tempPath;
	private long fileSize;
	private long complete;
	private int status;
	private Object tag;

	LoadInfo(String url, String savePath) {
		this.url = url;
		this.savePath = savePath;
		this.tempPath = savePath + ".tmp";
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public String getTempPath() {
		return tempPath;
	}

	public long getFileSize() {
		return fileSize;
	}

	void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getComplete() {
		return complete;
	}

	void setComplete(long complete) {
		this.complete = complete;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}
}
