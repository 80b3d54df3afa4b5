package com.obsavel.videoeditor.entity;

import org.dradelor.videoeditor.database.FxMoveDragEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A text as the player draws it, in preview pixels; times in seconds.
 */
public class FxTextEntity {
	public String content;
	public int textColor;
	public String textFontType;
	public float textFontSize;
	public float textSize;
	public float scale;
	public int textRotation;
	public float textPosX;
	public float textPosY;
	public float startTime;
	public float endTime;
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
