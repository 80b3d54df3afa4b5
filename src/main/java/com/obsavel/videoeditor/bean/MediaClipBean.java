package com.obsavel.videoeditor.bean;

/**
 * Size of one clip as shown, used to pick the output size. orientationType 0 is landscape
 * (width above height), 1 portrait.
 */
public class MediaClipBean {
	public int width;
	public int height;
	public int orientationType;
}
