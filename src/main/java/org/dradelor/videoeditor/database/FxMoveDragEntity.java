package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One step of a dragged sticker or text: from startTime to endTime (seconds) it stays centred at
 * (posX, posY).
 */
public class FxMoveDragEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public float startTime = 0.0f;
	public float endTime = 0.0f;
	public float posX = 0.0f;
	public float posY = 0.0f;

	public FxMoveDragEntity(float startTime, float endTime, float posX, float posY) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.posX = posX;
		this.posY = posY;
	}
}
