package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A framed swatch that shows one colour.
 */
public class ColorPickerPanelView extends View {
	private final Paint borderPaint = new Paint();
	private final Paint colorPaint = new Paint();
	private int color = Color.BLACK;

	public ColorPickerPanelView(Context context) {
		this(context, null);
	}

	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setColor(Color.GRAY);
		colorPaint.setAntiAlias(true);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, borderPaint);
		colorPaint.setColor(color);
		canvas.drawRect(1, 1, w - 1, h - 1, colorPaint);
	}
}
