package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A text on the timeline. startTime and endTime are in seconds, gVideoStartTime and
 * gVideoEndTime the same range in milliseconds; start_time and end_time are the range inside
 * its clip in milliseconds. offset_x, offset_y and size are in pixels of the view it was edited
 * in (textModifyView*). color 1 to 36 picks a palette colour, any other value is the colour.
 */
public class TextEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int TextId;
	public int sort;
	public String title;
	public float size;
	public float freeTextSize;
	public float config_size;
	public int color;
	public String font_type;
	public String png_path;
	public float startTime;
	public float endTime;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public int start_time;
	public int end_time;
	public float offset_x;
	public float offset_y;
	public float config_offset_x;
	public float config_offset_y;
	public float local_x;
	public float local_y;
	public float rotate_rest;
	public float rotate_init;
	public float scale_sx = 1;
	public float scale_sy = 1;
	public float textModifyViewWidth;
	public float textModifyViewHeight;
	public float textModifyViewPosX;
	public float textModifyViewPosY;
	public int text_width;
	public int text_height;
	public int bmp_x;
	public int bmp_y;
	public int bmp_w;
	public int bmp_h;
	public float cellWidth;
	public float cellHeight;
	public float tempH;
	public int hightLines;
	public String[] texts;
	public int[] border = new int[4];
	public float[] points;
	public float[] matrix_value;
	public List<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();

	public void setBorder(int[] border) {
		this.border = border;
	}
}
