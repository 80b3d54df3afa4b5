package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker on the timeline: an image file (path) or a built-in resource (resId, resName).
 * startTime and endTime are in seconds, gVideoStartTime and gVideoEndTime the same range in
 * milliseconds. Positions and sizes are in pixels of the view it was edited in
 * (stickerModifyView*).
 */
public class FxStickerEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int sort;
	public String path;
	public int resId;
	public String resName;
	public String themeName;
	public float startTime;
	public float endTime;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public float stickerPosX;
	public float stickerPosY;
	public float stickerWidth;
	public float stickerHeight;
	public float stickerRotation;
	public float stickerInitWidth;
	public float stickerInitHeight;
	public float stickerInitRotation;
	public float stickerModifyViewWidth;
	public float stickerModifyViewHeight;
	public float stickerModifyViewPosX;
	public float stickerModifyViewPosY;
	public float configStickerPosX;
	public float configStickerPosY;
	public float configStickerWidth;
	public float configStickerHeight;
	public float change_x;
	public float change_y;
	public float rotate_init;
	public int[] border = new int[4];
	public float[] matrix_value = new float[9];
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
