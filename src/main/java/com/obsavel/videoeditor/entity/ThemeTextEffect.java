package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * One effect of a U3D theme: type 1 runs over the body of the video, 3 over the head clip and 4
 * over the tail clip. Times are in seconds; textPath is its text image (textWhRatio its width to
 * height), isWater marks the watermark.
 */
public class ThemeTextEffect implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public String u3dEffectPath;
	public String textPath;
	public float textWhRatio;
	public boolean isWater;
	public boolean isAppendClip;
	public float duration;
	public float gVideoStartTime;
	public float gVideoEndTime;
}
