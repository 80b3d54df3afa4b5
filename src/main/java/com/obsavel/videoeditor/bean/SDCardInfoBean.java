package com.obsavel.videoeditor.bean;

/**
 * Sizes in bytes of one storage card; sdCardNum is 1 for the built-in card and 2 for the
 * removable one.
 */
public class SDCardInfoBean {
	public int sdCardNum;
	public String sdCardPath;
	public long totalSize;
	public long freeSize;
}
