package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a part of a music track, and a mark that shows the playing
 * position inside that part. The thumbs' values go from 0 to 100 (percent of the track); the
 * progress goes from 0 to 1 across the chosen part.
 */
public class MusicRangeSeekBar<T extends Number> extends View {
	private static final int MAX_VALUE = 100;
	private static final float THUMB_RADIUS_DP = 10;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	private float progress;
	/** The thumb being dragged: 0 the start, 1 the end, -1 none. */
	private int pressedThumb = -1;
	private OnRangeSeekBarChangeListener<T> listener;

	public interface OnRangeSeekBarChangeListener<T extends Number> {
		/**
		 * @param thumbIndex 0 start thumb, 1 end thumb, -1 a touch beside the thumbs
		 * @param action     the MotionEvent action of the touch
		 */
		public void onRangeSeekBarValuesChanged(MusicRangeSeekBar<T> bar, int thumbIndex, T minValue,
				T maxValue, int action);
	}

	public MusicRangeSeekBar(Context context) {
		this(context, null);
	}

	public MusicRangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbRadius = THUMB_RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/** Start of the chosen part, 0 to 1; it cannot pass the end. */
	public void setNormalizedMinValue(double value) {
		normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
		invalidate();
	}

	/** End of the chosen part, 0 to 1; it cannot pass the start. */
	public void setNormalizedMaxValue(double value) {
		normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
		invalidate();
	}

	/** Playing position inside the chosen part, 0 to 1. */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		return (T) Float.valueOf((float) (normalized * MAX_VALUE));
	}

	private float toPixel(double normalized) {
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}

	private double toNormalized(float x) {
		float width = getWidth() - 2 * thumbRadius;
		if (width <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (thumbRadius * 3);
		setMeasuredDimension(getDefaultSize(200, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		float x = event.getX();
		if (action == MotionEvent.ACTION_DOWN) {
			float toMin = Math.abs(x - toPixel(normalizedMin));
			float toMax = Math.abs(x - toPixel(normalizedMax));
			if (Math.min(toMin, toMax) <= thumbRadius * 2) {
				pressedThumb = toMin <= toMax ? 0 : 1;
				// Both thumbs at the right end: only the start one can move away.
				if (normalizedMin == normalizedMax && normalizedMax >= 1d) {
					pressedThumb = 0;
				} else if (normalizedMin == normalizedMax && normalizedMin <= 0d) {
					// Both thumbs at the left end: only the end one can move away.
					pressedThumb = 1;
				}
			} else {
				pressedThumb = -1;
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (pressedThumb == 0) {
				setNormalizedMinValue(toNormalized(x));
			} else if (pressedThumb == 1) {
				setNormalizedMaxValue(toNormalized(x));
			}
		} else if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return true;
		}
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, pressedThumb, toValue(normalizedMin),
					toValue(normalizedMax), action);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			pressedThumb = -1;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float left = toPixel(normalizedMin);
		float right = toPixel(normalizedMax);
		paint.setStrokeWidth(thumbRadius / 3);
		paint.setColor(Color.GRAY);
		canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
		paint.setColor(Color.rgb(0xff, 0x66, 0x33));
		canvas.drawLine(left, y, right, y, paint);
		paint.setColor(Color.WHITE);
		float mark = left + progress * (right - left);
		canvas.drawLine(mark, y - thumbRadius, mark, y + thumbRadius, paint);
		canvas.drawCircle(left, y, thumbRadius, paint);
		canvas.drawCircle(right, y, thumbRadius, paint);
	}
}
