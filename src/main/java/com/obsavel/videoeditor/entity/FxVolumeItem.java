package com.obsavel.videoeditor.entity;

/**
 * A span of the timeline (milliseconds) where a music or voice track plays at its own volume
 * (0-100); the gradual change times, when set, are the lengths of its fade in and fade out.
 */
public class FxVolumeItem {
	public String path = "";
	public int startTime = 0;
	public int endTime = 0;
	public int volume = 50;
	public int startGradualChangeTime = 0;
	public int endGradualChangeTime = 0;

	public boolean hasGradualChange() {
		return startGradualChangeTime > 0 || endGradualChangeTime > 0;
	}

	@Override
	public String toString() {
		return "FxVolumeItem{path=" + path + ", startTime=" + startTime + ", endTime=" + endTime + ", volume=" + volume
				+ ", startGradualChangeTime=" + startGradualChangeTime + ", endGradualChangeTime=" + endGradualChangeTime + "}";
	}
}
