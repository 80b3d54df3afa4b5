/*
 * A horizontal two-handle trim bar over a media clip. The handle positions are pixel x values
 * between a left bound of half a thumb width and the mirrored right bound. Sizes are read when the
 * window first gains focus, and the clip's start and end times are mapped to pixels then;
 * setMinMaxValue does the same mapping later. In trimming mode, dragging a handle moves it and
 * reports the range through the listener as fractions of the usable width. Otherwise, dragging
 * inside the selection sets a progress fraction and moves a marker there.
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

import org.dradelor.videoeditor.database.MediaClip;

public class TrimSeekBar extends View {

	private final Paint paint = new Paint();
	private final Bitmap leftThumb;
	private final Bitmap rightThumb;

	private int trackColor = 0xFF000000;
	private int selectionColor = 0xFFFFFFFF;

	private final Bitmap axisBitmap;

	/**
	 * This field is static, so all instances share the value init last wrote: 5 dp from the top,
	 * where the track and selection begin.
	 */
	private static float barTop;
	private RectF progressRect = new RectF();
	private float markerWidthDp = 3f;
    private float    touchDownX;

	private final float thumbWidth;
	private final float halfThumb;
	private final float edgeInset;

	/**
	 * These are the handle centres in view pixels. A value of 0 means not yet placed, and the
	 * first layout replaces it with a bound.
	 */
	private float minPos;
	private float maxPos;
	private float progress = 0f;
	private float minBound = 0f;
	private float maxBound = 0f;

	/**
	 * This is 0 while the left handle is held, 1 for the right, and -1 otherwise; it is passed to
	 * onRangeChanged.
	 */
	private int activeSide = -1;
	private HandleSide pressedHandle = null;
	private boolean trimming = true;

	private final float                    minGap = 0.1f;
	private MediaClip clip;
	private DisplayMetrics metrics;
	private int centerY;
	private float viewWidth, viewHeight;

	private int defaultValue = 30;

	public TrimSeekBar(Context context) {
		super(context);
		leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_trim_thumb);
		rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_trim_thumb);
		axisBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_music_axis);

		thumbWidth = leftThumb.getWidth();
		halfThumb = thumbWidth * 0.5f;

		edgeInset = halfThumb;
		init(context);
	}

	public TrimSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_trim_thumb);
		rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_trim_thumb);
		axisBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_music_axis);

		thumbWidth = leftThumb.getWidth();
		halfThumb = thumbWidth * 0.5f;

		edgeInset = halfThumb;
		init(context);
	}

	public TrimSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		leftThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_trim_thumb);
		rightThumb = BitmapFactory.decodeResource(getResources(), R.drawable.img_trim_thumb);
		axisBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_conf_music_axis);

		thumbWidth = leftThumb.getWidth();
		halfThumb = thumbWidth * 0.5f;

		edgeInset = halfThumb;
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

		// This runs once, because viewWidth stays 0 only until the view first gains focus. Later
		// focus changes leave the positions alone.
		if (viewWidth == 0.0f && hasWindowFocus) {
			viewWidth = getWidth();
			viewHeight = getHeight() - 5 * metrics.density;
			centerY = (int) ((viewHeight + barTop) / 2f);

			minBound = edgeInset;
			// maxBound comes from the view width, so the right bound always matches the view.
			maxBound = viewWidth - minBound;


			float left = minBound - markerWidthDp * metrics.density;
			progressRect = new RectF(left, barTop, left + markerWidthDp
					* metrics.density, viewHeight);
			// Without a clip, non-zero positions restored from saved state are kept; otherwise the
			// handles go to the bounds.
			if (clip == null) {
				if (minPos == 0) {
					minPos = minBound;
				}

				if (maxPos == 0) {
					maxPos = maxBound;
				}
			} else {
				if (clip.startTime == 0) {
					minPos = minBound;
				} else {
					// Time maps to pixels as usable width times start/duration plus the left
					// bound. With a 1000 px view and a 40 px thumb the usable width is 960, so a
					// start of 2500 in a duration of 10000 gives 0.25 * 960 + 20 = 260.
					minPos = (viewWidth - 2 * edgeInset)
							* (clip.startTime * 1.0f / clip.duration) + minBound;
				}
				// An end time of 0 is taken as the clip's end, which puts the right handle on the
				// right bound.
				if (clip.endTime == 0) {
					maxPos = maxBound;
				} else {
					maxPos = (viewWidth - 2 * edgeInset)
							* (clip.endTime * 1.0f / clip.duration) + minBound;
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

			// Moves are measured from the last x seen, not from the down point, so touchDownX is
			// advanced after each move.
			touchDownX = event.getX();
			pressedHandle = this.handleAt(event.getX());

			if (HandleSide.LEFT == pressedHandle) {
				progress = 0;
				activeSide = 0;
				// The grabbed handle is re-clamped before any move, so the range reported below
				// stays inside the bounds with the left handle at least 0.1 px before the right.
				if (minPos < minBound) {
					minPos = minBound;
				}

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

			// This fires on down even when no handle was hit, with activeSide -1. Nothing is
			// reported here outside trimming mode.
			if (listener != null && trimming) {
				listener.onRangeChanged(this, getMinValue(), getMaxValue(),
						activeSide, event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchDownX = 0;
			pressedHandle = null;
			// This is reset before notifying, so the listener receives activeSide -1 with the up
			// or cancel event.
			activeSide = -1;
			invalidate();

			if (listener != null && trimming) {
				listener.onRangeChanged(this, getMinValue(), getMaxValue(),
						activeSide, event);
			}
			// onTrimEnd is raised only when a gesture ends in progress mode.
			if (!trimming && listener != null) {
				listener.onTrimEnd(this);
			}

			// Let the parent view intercept events again
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressedHandle != null) {
				float touchX = event.getX();
				float delta = touchX - touchDownX;
				// Moves under 0.1 px are dropped. touchDownX still follows the finger, so such
				// steps are discarded rather than summed.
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

					// This keeps the left handle at least 0.1 px left of the right one; the
					// right-handle branch mirrors it.
					if (minPos >= maxPos) {
						minPos = maxPos - 0.1f;
					}

				} else if (HandleSide.RIGHT == pressedHandle) {
					maxPos += delta;
					if (maxPos > maxBound) {
						maxPos = maxBound;
					}

					if (maxPos <= minPos) {
						maxPos = minPos + 0.1f;
					}
				}
				invalidate();

				touchDownX = touchX;

				if (listener != null && trimming) {
					listener.onRangeChanged(this, getMinValue(), getMaxValue(), activeSide, event);
				}
			}
			// handleAt returns null when not trimming, so this branch handles progress drags
			// instead. Touches outside [minPos, maxPos) are consumed without effect. With the
			// handles at 260 and 760, a touch at 510 gives progress 0.5.
			if (!trimming) {
				float touchX = event.getX();
				if (touchX < minPos || touchX >= maxPos) {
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
		// The view is cleared to transparent first, then a translucent dark fill (alpha 204 of
		// 255) covers the whole view.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawARGB(204, 31, 33, 33);

		if (viewWidth == 0.0f) {
			return;
		}



		paint.setColor(trackColor);
		canvas.drawRect(minBound, 0.f + barTop, maxBound, viewHeight, paint);

		paint.setColor(selectionColor);
		// The thumb-width factor of 0 makes the selection run exactly from one handle centre to
		// the other; the check below keeps the rectangle's width from going negative.
		float left = minPos + thumbWidth * 0.0f;
		float right = maxPos - thumbWidth * 0.0f;
		if (left > right) {
			right = left;
		}
		canvas.drawRect(left, 0.0f + barTop, right, viewHeight, paint);

		// The marker sits at minPos plus progress times the span, and is shown only in progress
		// mode while no handle is held.
		if (pressedHandle == null && !trimming)
		{
			float x = (maxPos - minPos) * progress + minPos;
			progressRect.left = x;
			progressRect.right = x + markerWidthDp * metrics.density;
			canvas.drawBitmap(axisBitmap, null, progressRect, null);
		}

		if (trimming) {
			// The thumb drawn last is on top. When the left handle is in the first sixth of the
			// width, the right thumb is drawn last; otherwise the left one is. Which handle is
			// pressed doesn't change the order.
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
		// This inverts the time-to-pixel mapping: (260 - 20) / 960 = 0.25 for the example above.
		// The result is only valid after the first layout has set viewWidth.
		return (minPos - edgeInset) / (viewWidth - edgeInset * 2);
	}

	public float getMaxValue() {
		return (maxPos - edgeInset) / (viewWidth - edgeInset * 2);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		// Positions are saved as raw pixels, not fractions. After a restore, they survive the
		// first layout only when no clip is set.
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
		// Each thumb bitmap is stretched into a box one thumb wide, centred on xPos and as tall as
		// the view.
		canvas.drawBitmap(buttonToDraw, new Rect(0, 0, buttonToDraw.getWidth(),
				buttonToDraw.getHeight()), new RectF(xPos - halfThumb, 0,
				xPos + halfThumb, getHeight()), null);
	}

	/** 判断当前操作 **/
	private HandleSide handleAt(float touchX) {
		// Each handle accepts touches within two thumb widths of its centre on either side,
		// inclusive. The zones of nearby handles overlap, so the order of the checks decides which
		// handle wins.
		final float padding = 2 * thumbWidth;
		HandleSide pressedThumb = null;
		if (trimming) {
			// In the first sixth of the width the right handle wins, so it can still be dragged
			// away when both handles sit at the left edge. Elsewhere the left handle wins.
			if (touchX <= viewWidth / 6) {
				if (touchX >= maxPos - padding && touchX <= maxPos + padding) {
					pressedThumb = HandleSide.RIGHT;
				} else if (touchX >= minPos - padding && touchX <= minPos + padding) {
					pressedThumb = HandleSide.LEFT;
				}
			} else {
				if (touchX >= minPos - padding && touchX <= minPos + padding) {
					pressedThumb = HandleSide.LEFT;
				} else if (touchX >= maxPos - padding && touchX <= maxPos + padding) {
					pressedThumb = HandleSide.RIGHT;
				}
			}
		}

		return pressedThumb;
	}

	private enum HandleSide {
		LEFT, RIGHT
	}

	public void setMinMaxValue(MediaClip clip) {
		if (clip == null) {
			return;
		}

		this.clip = clip;

		// Before the first layout only the clip is stored; onWindowFocusChanged maps it once the
		// width is known.
		if (viewWidth != 0) {

			if (this.clip.startTime == 0) {
				minPos = minBound;
			} else {
				minPos = (viewWidth - 2 * edgeInset)
						* (this.clip.startTime * 1.0f / this.clip.duration) + minBound;
			}
			if (this.clip.endTime == 0) {
				maxPos = maxBound;
			} else {
				maxPos = (viewWidth - 2 * edgeInset)
						* (this.clip.endTime * 1.0f / this.clip.duration) + minBound;
			}
			invalidate();
		}
	}

	private SeekBarListener listener;

	public void setSeekBarListener(SeekBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Range values are fractions of the usable width, taken from getMinValue and getMaxValue;
	 * progress is a fraction of the selected span.
	 */
	public static interface SeekBarListener {
		public void onProgressChanged(TrimSeekBar seekBar, float progress);

		public void onRangeChanged(TrimSeekBar seekBar, float minValue,
				float maxValue, int activeSide, MotionEvent event);

		public void onTrimEnd(TrimSeekBar seekBar);
	}
}
