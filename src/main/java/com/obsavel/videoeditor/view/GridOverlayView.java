/*
 * Draws a white, one-pixel rule-of-thirds grid: an outline plus two vertical and two horizontal
 * lines. The grid covers a square whose side is the application's screen width. It is drawn on
 * each onDraw while enabled, and setIsDraw turns it on or off and requests a redraw.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obsavel.videoeditor.VideoEditorApplication;

public class GridOverlayView extends View {

	private Paint gridPaint;
	private int gridWidth;
	private int gridHeight;

	private boolean drawEnabled;

	public GridOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		// Both sides are set from the screen width, so the grid is a screenWidth-by-screenWidth
		// square anchored at the view's top-left corner, whatever the view's own size.
		this.gridWidth = VideoEditorApplication.screenWidth;
		this.gridHeight = VideoEditorApplication.screenWidth;
		gridPaint = new Paint();
		drawEnabled = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The filter adds anti-aliasing and bitmap filtering to every paint drawn through this
		// canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		if (this.drawEnabled) {
			drawGrid(canvas);
		}
		canvas.restore();
	}

	private void drawGrid(Canvas canvas) {
		gridPaint.setAntiAlias(true);
		gridPaint.setStrokeWidth(1f);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(0xFFFFFFFF);

		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(gridWidth, 0);
		path.lineTo(gridWidth, gridHeight);
		path.lineTo(0, gridHeight);
		path.lineTo(0, 0);

		// The thirds use integer division: with a width of 1000 the inner lines fall at x = 333
		// and x = 666.
		path.moveTo(gridWidth / 3, 0);
		path.lineTo(gridWidth / 3, gridHeight);
		path.moveTo(gridWidth * 2 / 3, 0);
		path.lineTo(gridWidth * 2 / 3, gridHeight);
		path.moveTo(0, gridHeight / 3);
		path.lineTo(gridWidth, gridHeight / 3);
		path.moveTo(0, gridHeight * 2 / 3);
		path.lineTo(gridWidth, gridHeight * 2 / 3);
		path.close();
		canvas.drawPath(path, gridPaint);
	}

	/**
	 * postInvalidate lets this be called from a thread other than the UI thread.
	 */
	public void setIsDraw(boolean isDraw) {
		this.drawEnabled = isDraw;
		this.postInvalidate();
	}
}
