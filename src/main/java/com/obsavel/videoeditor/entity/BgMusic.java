package com.obsavel.videoeditor.entity;

/**
 * A background music track as the player mixes it. Times are in seconds; a trimEndTime of 0 means
 * the file is played to its end. Volumes are in percent.
 */
public class BgMusic {
	public int musicId;
	public String srcPath;
	public String dstPath;
	public boolean loop;
	public float trimStartTime;
	public float trimEndTime;
	public float musicDuration;
	public float gVideoStartTime;
	public float gVideoEndTime;
	public int videoVolume;
	public int musicVolume;
}
