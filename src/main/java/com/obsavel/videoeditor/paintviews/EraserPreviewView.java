package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Shows the current eraser width as an outlined circle of that diameter.
 */
public class EraserPreviewView extends PenPreviewView {

	public EraserPreviewView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(1, size / 2f - 1), paint);
	}
}
