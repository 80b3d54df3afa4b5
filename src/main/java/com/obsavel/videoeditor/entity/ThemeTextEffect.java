package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * One effect of a 3D theme, kept in its own folder (u3dEffectPath, ending in a separator). type 1
 * plays over the project from gVideoStartTime to gVideoEndTime (seconds), type 3 over the head clip
 * and type 4 over the tail clip for duration seconds; isAppendClip says it needs that clip.
 * A positive textWhRatio means it shows a text picture (textPath, else text.png in its folder);
 * isWater marks the theme's watermark effect.
 */
public class ThemeTextEffect implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type = 0;
	public String u3dEffectPath = null;
	public String textPath = null;
	public float textWhRatio = 0.0f;
	public float gVideoStartTime = 0.0f;
	public float gVideoEndTime = 0.0f;
	public float duration = 0.0f;
	public boolean isAppendClip = false;
	public boolean isWater = false;
}
