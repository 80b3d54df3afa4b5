/*
 * Serializable record of a media file's path, title, lasttime and fileSize; both longs start at 0.
 */
package com.obsavel.videoeditor.activity;

import java.io.Serializable;

public class MediaItem implements Serializable {
	private static final long serialVersionUID=1L;
	public String path;
	public String title;
	public long lasttime =0;
	public long fileSize=0;
}
