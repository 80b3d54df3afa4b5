/*
 * A two-handle trim bar fed with raw start, end and duration times through setRange. It uses
 * separate left and right thumb images and is inset by 0.8 of a thumb width from each edge. Handle
 * positions are view pixels, set from the times when the window first gains focus, or by setRange
 * after that. The range is reported through the listener as fractions of the usable width on every
 * down, up and handle move, in either mode. Outside trimming mode, a drag inside the selection
 * sets a progress fraction and moves the marker.
 */
package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.videomaker.videomusic.R;

/**
 * Variant of TrimSeekBar that takes raw times, keeps its bounds in view coordinates,
 * and keeps at least one thumb width between the handles.
 */
public class TrimToolSeekBar extends View {

	private final Paint paint = new Paint();
	private final Bitmap leftThumb;
	private final Bitmap rightThumb;

	private int trackColor = 0xFF000000;
	private int selectionColor = 0xFFFFFFFF;

	private final Bitmap axisBitmap;

	private static float barTop;
	private RectF progressRect = new RectF();
	private float markerWidthDp = 3f;
	private float touchDownX;

	private final float thumbWidth;
	private final float halfThumb;
	private final float edgeInset;

	private float minPos;
	private float maxPos;
	private float progress = 0f;
	private float minBound = 0f;
	private float maxBound = 0f;
	/**
	 * This is set to 0 at the first layout. It enters both the bounds and the reported fractions,
	 * so it shifts neither.
	 */
	private float offset = 0;

	private int activeSide = -1;
	private HandleSide pressedHandle = null;
	private boolean trimming = true;

	private final float minGap = 0.1f;

	/**
	 * These are the raw times from setRange; all three at 0 means no range has been given.
	 */
	private int startTime, endTime, duration;
	private DisplayMetrics metrics;
	private int centerY;
	private float viewWidth, viewHeight;

	private int defaultValue = 30;

	public TrimToolSeekBar(Context context) {
		super(context);
		leftThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_trim_left);
		rightThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_trim_right);
		axisBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_music_axis);

		thumbWidth = leftThumb.getWidth();
		halfThumb = thumbWidth * 0.5f;
		// A 40 px thumb gives an inset of 32, so the bounds sit at 32 and viewWidth - 32.
		edgeInset = thumbWidth * 0.8f;

		init(context);
	}

	public TrimToolSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_trim_left);
		rightThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_trim_right);
		axisBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_music_axis);

		thumbWidth = leftThumb.getWidth();
		halfThumb = thumbWidth * 0.5f;
		edgeInset = thumbWidth * 0.8f;

		init(context);
	}

	public TrimToolSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		leftThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_trim_left);
		rightThumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_trim_right);
		axisBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_music_axis);

		thumbWidth = leftThumb.getWidth();
		halfThumb = thumbWidth * 0.5f;
		edgeInset = thumbWidth * 0.8f;

		init(context);
	}

	private void init(Context context) {
		metrics = context.getResources().getDisplayMetrics();
		barTop = 5 * metrics.density;
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(metrics.density * 2);
		trackColor = Color.parseColor("#363636");

		selectionColor = getResources().getColor(R.color.theme_color);
		paint.setColor(selectionColor);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if (viewWidth == 0.0f && hasWindowFocus) {
			viewWidth = getWidth();
			viewHeight = getHeight() - 5 * metrics.density;
			centerY = (int) ((viewHeight + barTop) / 2f);

			// The canvas and touch events are view-local, so the bounds need no shift.
			offset = 0;
			minBound = edgeInset + offset;
			maxBound = viewWidth - minBound;

			float left = minBound - markerWidthDp * metrics.density;
			progressRect = new RectF(left, barTop, left + markerWidthDp
					* metrics.density, viewHeight);
			// With no range given, non-zero positions restored from saved state are kept;
			// otherwise the handles go to the bounds.
			if (startTime == 0 && endTime == 0 && duration == 0) {
				if (minPos == 0) {
					minPos = minBound;
				}

				if (maxPos == 0) {
					maxPos = maxBound;
				}
			} else {
				if (startTime == 0) {
					minPos = minBound;
				} else {
					// This is the same mapping setRange uses. A 1000 px view with a 40 px thumb
					// (inset 32) leaves 936 px, so a start of 3000 out of 12000 lands at 0.25 *
					// 936 + 32 = 266.
					minPos = (viewWidth - 2 * edgeInset)
							* (startTime * 1.0f / duration) + minBound;
				}
				if (endTime == 0) {
					maxPos = maxBound;
				} else {
					maxPos = (viewWidth - 2 * edgeInset)
							* (endTime * 1.0f / duration) + minBound;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		
			// Tell the parent view we don't want this event interrupted
			getParent().requestDisallowInterceptTouchEvent(true);

			touchDownX = event.getX();
			pressedHandle = this.handleAt(event.getX());

			if (HandleSide.LEFT == pressedHandle) {
				progress = 0;
				activeSide = 0;
				if (minPos < minBound) {
					minPos = minBound;
				}

				// On down only a 0.1 px gap is enforced; the one-thumb gap applies once the handle
				// moves.
				if (minPos >= maxPos) {
					minPos = maxPos - 0.1f;
				}

			} else if (HandleSide.RIGHT == pressedHandle) {
				progress = 0;
				activeSide = 1;
				if (maxPos > maxBound) {
					maxPos = maxBound;
				}

				if (maxPos <= minPos) {
					maxPos = minPos + 0.1f;
				}
			} else {
				activeSide = -1;
			}

			invalidate();

			// The range is reported here whether or not trimming is on.
			if (listener != null) {
				listener.onRangeChanged(this, getMinValue(), getMaxValue(),
						activeSide, event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchDownX = 0;
			pressedHandle = null;
			activeSide = -1;
			invalidate();

			if (listener != null) {
				listener.onRangeChanged(this, getMinValue(), getMaxValue(),
						activeSide, event);
			}

			// Let the parent view intercept events again
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedHandle != null) {
				float touchX = event.getX();
				float delta = touchX - touchDownX;
				if (Math.abs(delta) < 0.1f) {
					touchDownX = touchX;
					break;
				}

				progress = 0;

				if (HandleSide.LEFT == pressedHandle) {
					minPos += delta;
					if (minPos < minBound) {
						minPos = minBound;
					}

					// This keeps the handles at least a thumb width plus 0.1 px apart. With the
					// right handle at 500 and a 40 px thumb, the left one stops at 459.9. The
					// right-handle branch mirrors this.
					if (minPos >= maxPos - thumbWidth) {
						minPos = maxPos - 0.1f - thumbWidth;
					}

				} else if (HandleSide.RIGHT == pressedHandle) {
					maxPos += delta;
					if (maxPos > maxBound) {
						maxPos = maxBound;
					}

					if (maxPos <= minPos + thumbWidth) {
						maxPos = minPos + 0.1f + thumbWidth;
					}
				}
				invalidate();

				touchDownX = touchX;

				if (listener != null) {
					listener.onRangeChanged(this, getMinValue(), getMaxValue(),
							activeSide, event);
				}
			}
			if (!trimming) {
				float touchX = event.getX();
				// Touches on or outside either handle are consumed without effect. With the
				// handles at 266 and 734, a touch at 500 gives progress 0.5.
				if (touchX <= minPos || touchX >= maxPos) {
					return true;
				}
				progress = (touchX - minPos) / (maxPos - minPos);
				invalidate();

				if (listener != null) {
					listener.onProgressChanged(this, progress);
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawARGB(204, 31, 33, 33);

		if (viewWidth == 0.0f) {
			return;
		}

		paint.setColor(trackColor);
		// The dark track starts one inset inside each bound, so it spans 2 * inset to viewWidth -
		// 2 * inset: 64 to 936 for a 1000 px view with a 40 px thumb.
		canvas.drawRect(minBound + edgeInset, 0.f + barTop, maxBound
				- edgeInset, viewHeight, paint);

		paint.setColor(selectionColor);
		// The selection is drawn 0.2 thumb widths inside each handle centre. If the handles come
		// closer than 0.4 thumb widths, it shrinks to zero width.
		float left = minPos + thumbWidth * 0.2f;
		float right = maxPos - thumbWidth * 0.2f;
		if (left > right) {
			right = left;
		}
		canvas.drawRect(left, 0.0f + barTop, right, viewHeight, paint);

		// The top and bottom of progressRect come from the first layout; only its horizontal edges
		// change here.
		if (pressedHandle == null && !trimming)
		{
			float x = (maxPos - minPos) * progress + minPos;
			progressRect.left = x;
			progressRect.right = progressRect.left + markerWidthDp
					* metrics.density;
			// The marker is skipped once its right edge would reach the right bound.
			if (progressRect.right < maxBound) {
				canvas.drawBitmap(axisBitmap, null, progressRect, null);
			}
		}

		if (trimming) {
			// The draw order decides which thumb is on top: the right one while the left handle is
			// in the first sixth of the width, otherwise the left one.
			if (minPos <= viewWidth / 6) {
				if (pressedHandle == HandleSide.LEFT) {
					drawThumb(minPos, true, canvas, HandleSide.LEFT);
					drawThumb(maxPos, false, canvas, HandleSide.RIGHT);
				} else if (pressedHandle == HandleSide.RIGHT) {
					drawThumb(minPos, false, canvas, HandleSide.LEFT);
					drawThumb(maxPos, true, canvas, HandleSide.RIGHT);
				} else {
					drawThumb(minPos, false, canvas, HandleSide.LEFT);
					drawThumb(maxPos, false, canvas, HandleSide.RIGHT);
				}
			} else {
				if (pressedHandle == HandleSide.LEFT) {
					drawThumb(maxPos, false, canvas, HandleSide.RIGHT);
					drawThumb(minPos, true, canvas, HandleSide.LEFT);
				} else if (pressedHandle == HandleSide.RIGHT) {
					drawThumb(maxPos, true, canvas, HandleSide.RIGHT);
					drawThumb(minPos, false, canvas, HandleSide.LEFT);
				} else {
					drawThumb(maxPos, false, canvas, HandleSide.RIGHT);
					drawThumb(minPos, false, canvas, HandleSide.LEFT);
				}
			}
		}
	}

	public void setTriming(boolean isTriming) {
		this.trimming = isTriming;
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(final float progress) {
		this.progress = progress;
		invalidate();
	}

	public float getMinValue() {
		// Subtracting the inset and offset leaves the values as fractions of the view's own
		// usable width.
		return (minPos - edgeInset - offset) / (viewWidth - edgeInset * 2);
	}

	public float getMaxValue() {
		return (maxPos - edgeInset - offset) / (viewWidth - edgeInset * 2);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		// Raw pixel positions are saved. They are kept only if no range was set before the first
		// layout.
		bundle.putFloat("MIN", minPos);
		bundle.putFloat("MAX", maxPos);
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcelable) {
		final Bundle bundle = (Bundle) parcelable;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		minPos = bundle.getFloat("MIN");
		maxPos = bundle.getFloat("MAX");
	}

	private void drawThumb(float xPos, boolean pressed, Canvas canvas, HandleSide thumb) {
		Bitmap buttonToDraw = thumb == HandleSide.LEFT ? leftThumb : rightThumb;
		// Each image is scaled into a box one thumb wide, centred on xPos and as tall as the view.
		canvas.drawBitmap(buttonToDraw, new Rect(0, 0, buttonToDraw.getWidth(),
				buttonToDraw.getHeight()), new RectF(xPos - halfThumb, 0,
				xPos + halfThumb, getHeight()), null);
	}

	/** 判断当前操作 **/
	private HandleSide handleAt(float touchX) {
		// Hit zones reach two thumb widths to either side of each centre, excluding both ends.
		// Where zones overlap, the order of the checks decides which handle wins.
		final float padding = 2 * thumbWidth;
		HandleSide pressedThumb = null;
		if (trimming) {
			// In the first sixth of the width the right handle is tried first, so it can be pulled
			// away when both handles crowd the left edge.
			if (touchX <= viewWidth / 6) {
				if (touchX > maxPos - padding && touchX < maxPos + padding) {
					pressedThumb = HandleSide.RIGHT;
				} else if (touchX > minPos - padding && touchX < minPos + padding) {
					pressedThumb = HandleSide.LEFT;
				}
			} else {
				if (touchX > minPos - padding && touchX < minPos + padding) {
					pressedThumb = HandleSide.LEFT;
				} else if (touchX > maxPos - padding && touchX < maxPos + padding) {
					pressedThumb = HandleSide.RIGHT;
				}
			}
		}

		return pressedThumb;
	}

	private enum HandleSide {
		LEFT, RIGHT
	}

	public void setRange(int startTime, int endTime, int duration) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.duration = duration;

		// Before the first layout the times are only stored, and onWindowFocusChanged maps them
		// later. A start or end of 0 pins that handle to its bound.
		if (viewWidth != 0) {
			if (startTime == 0) {
				minPos = minBound;
			} else {
				minPos = (viewWidth - 2 * edgeInset)
						* (startTime * 1.0f / duration) + minBound;
			}
			if (endTime == 0) {
				maxPos = maxBound;
			} else {
				maxPos = (viewWidth - 2 * edgeInset)
						* (endTime * 1.0f / duration) + minBound;
			}
			invalidate();
		}
	}

	private SeekBarListener listener;

	public void setSeekBarListener(SeekBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike TrimSeekBar's listener there is no trim-end callback; range values are fractions of
	 * the usable width.
	 */
	public static interface SeekBarListener {
		public void onProgressChanged(TrimToolSeekBar seekBar, float progress);

		public void onRangeChanged(TrimToolSeekBar seekBar, float minValue,
				float maxValue, int activeSide, MotionEvent event);
	}
}
