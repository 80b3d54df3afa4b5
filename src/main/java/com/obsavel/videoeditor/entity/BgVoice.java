package com.obsavel.videoeditor.entity;

/**
 * A recorded voice track as the player mixes it. Times are in seconds, volumes in percent.
 */
public class BgVoice {
	public String srcPath;
	public float trimStartTime;
	public float trimEndTime;
	public float voiceDuration;
	public float gVideoStartTime;
	public float gVideoEndTime;
	public int videoVolume;
	public int voiceVolume;
}
