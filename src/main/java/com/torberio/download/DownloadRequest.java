package com.torberio.download;

/**
 * One byte range of a download and how much of it is written.
 */
public class DownloadRequest {
	private String url;
	private long startPos;
	private long endPos;
	private long completeSize;
	private int status;

	DownloadRequest(String url, long startPos, long endPos) {
		this.url = url;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	public String getUrl() {
		return url;
	}

	public long getStartPos() {
		return startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
