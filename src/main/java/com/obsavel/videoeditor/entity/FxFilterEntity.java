package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * A filter applied to a clip from startTime to endTime (seconds); index is its place in the
 * filter list and filterId the renderer's id for it.
 */
public class FxFilterEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int index;
	public int filterId;
	public float startTime;
	public float endTime;
}
