package com.obsavel.videoeditor.entity;

/**
 * A stretch of the video timeline (seconds): a transition from clipEntity0 to clipEntity1, or
 * (effectID 0) clipEntity0 played alone.
 */
public class FxTransitionEntity {
	public int effectID = -1;
	public String effectPath;
	public int effectMode;
	public int effectType;
	public ClipInfo clipEntity0;
	public ClipInfo clipEntity1;
	public float startTime;
	public float endTime;
}
