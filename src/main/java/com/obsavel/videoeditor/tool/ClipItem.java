package com.obsavel.videoeditor.tool;

/**
 * One picture or video of the media library. order is its modification time, by which the
 * clips are sorted (newest first); sectionId numbers the folder header it shows under.
 */
public class ClipItem {
	public String path;
	public String folderName;
	/** Video length in ms, 0 for a picture. */
	public int duration;
	public long modifiedTime;
	public long order;
	public int sectionId;
	/** 0 when not selected, otherwise how many times the clip was picked. */
	public int selected;
}
