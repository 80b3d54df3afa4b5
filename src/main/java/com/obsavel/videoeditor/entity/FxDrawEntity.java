package com.obsavel.videoeditor.entity;

import android.graphics.Bitmap;

/**
 * A drawing shown from startTime to endTime (seconds): the image at path, or bitmap once loaded.
 */
public class FxDrawEntity {
	public String path;
	public Bitmap bitmap;
	public float startTime;
	public float endTime;
}
