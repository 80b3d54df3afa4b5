package com.obsavel.videoeditor.entity;

import hl.productor.fxlib.MediaType;

/**
 * A clip as the player draws it, built from a MediaClip. All times are in seconds: trimStartTime
 * and trimEndTime cut the source, gVideoClipStartTime and gVideoClipEndTime place it in the video,
 * gVideoEffect* is its incoming transition.
 */
public class ClipInfo {
	public MediaType type = MediaType.Video;
	public String path;
	public String cacheImagePath;
	public boolean isAppendClip;
	public ThemeTextEffect u3dEffectEntityPinP;
	public float trimStartTime;
	public float trimEndTime;
	public float duration;
	public float gVideoClipStartTime;
	public float gVideoClipEndTime;
	public float gVideoEffectStartTime;
	public float gVideoEffectEndTime;
	public boolean hasEffect;
	public int effectID = -1;
	public String effectPath;
	public int effectMode;
	public float effectDuration;
	public boolean hasFiterEffect;
	public int fiterEffectID = -1;
	public int width;
	public int height;
	public int picWidth;
	public int picHeight;
	public int adjustWidth;
	public int adjustHeight;
	public int topleftXLoc;
	public int topleftYLoc;
	public int rotation;
	public int rotationNew;
	public int video_rotation;
	public int userRotation;
	public boolean userChangeRotation;
}
