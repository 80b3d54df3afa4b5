package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Shows the current pen width as a dot of that diameter.
 */
public class PenPreviewView extends View {
	protected final Paint paint = new Paint();
	protected int size;
	protected int painterType;

	public PenPreviewView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	/**
	 * @param size        width in pixels
	 * @param color       colour of the dot
	 * @param painterType 1 pen, 2 eraser (the tool the pad is set to)
	 */
	public void updatePreview(int size, int color, int painterType) {
		this.size = size;
		this.painterType = painterType;
		paint.setColor(color);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int side = size + 2;
		setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, paint);
	}
}
