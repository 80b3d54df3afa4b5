package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import org.dradelor.videoeditor.database.MediaClip;

/**
 * Shows a clip's picture filling the square frame; the user moves it with one finger, zooms it
 * with two and turns it a quarter at a time. applyToClip writes the part of the picture inside
 * the frame, in the picture's own pixels, and the turn into the clip. The clip given at creation
 * is the one being framed; its picture comes through setImageBitmap.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private Bitmap bitmap;
	private float minScale = 1f;
	private float lastX;
	private float lastY;
	/** Quarter turns added by the user, in degrees (0, 90, 180 or 270). */
	private int addedRotation = 0;

	public ZoomImageView(Context context, MediaClip clip, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = currentScale();
						float factor = detector.getScaleFactor();
						float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * factor));
						factor = target / scale;
						matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						keepFrameCovered();
						return true;
					}
				});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		fitToFrame();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToFrame();
	}

	/**
	 * Turns the picture a quarter clockwise and fits it to the frame again.
	 */
	public void rotate() {
		if (bitmap == null) {
			return;
		}
		Matrix turn = new Matrix();
		turn.postRotate(90);
		Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
		addedRotation = (addedRotation + 90) % 360;
		setImageBitmap(turned);
	}

	/**
	 * Writes the framed part and the turn into the given clip and returns it. preview is true when
	 * the clip is a copy made to play the framing before the user confirms it; both are written the
	 * same way.
	 */
	public MediaClip applyToClip(MediaClip target, boolean preview) {
		if (target == null || bitmap == null || getWidth() == 0) {
			return target;
		}
		RectF frame = new RectF(getPaddingLeft(), getPaddingTop(),
				getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		inverse.mapRect(frame);
		frame.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		int turns = (target.video_rotate + addedRotation) % 360;
		// The picture's size as stored in the file, before any turn; swapped below when the whole
		// turn is a quarter, as the bitmap shown is turned by it.
		int picW = target.picWidth;
		int picH = target.picHeight;
		if (picW == 0 || picH == 0) {
			picW = bitmap.getWidth();
			picH = bitmap.getHeight();
		} else if (turns % 180 != 0) {
			int t = picW;
			picW = picH;
			picH = t;
		}
		float ratio = picW / (float) bitmap.getWidth();
		target.topleftXLoc = Math.round(frame.left * ratio);
		target.topleftYLoc = Math.round(frame.top * ratio);
		target.adjustWidth = Math.round(frame.width() * ratio);
		target.adjustHeight = Math.round(frame.height() * ratio);
		if (addedRotation != 0) {
			target.video_rotate = turns;
			target.rotate_changed = true;
		}
		return target;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return true;
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepFrameCovered();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(keep);
			lastY = event.getY(keep);
			break;
		}
		return true;
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Scales the picture so that it just covers the frame, centred.
	 */
	private void fitToFrame() {
		if (bitmap == null || getWidth() == 0) {
			return;
		}
		float frameW = getWidth() - getPaddingLeft() - getPaddingRight();
		float frameH = getHeight() - getPaddingTop() - getPaddingBottom();
		minScale = Math.max(frameW / bitmap.getWidth(), frameH / bitmap.getHeight());
		matrix.reset();
		matrix.postScale(minScale, minScale);
		matrix.postTranslate(getPaddingLeft() + (frameW - bitmap.getWidth() * minScale) / 2,
				getPaddingTop() + (frameH - bitmap.getHeight() * minScale) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * Moves the picture back so that no part of the frame is left empty.
	 */
	private void keepFrameCovered() {
		RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(shown);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float dx = 0;
		float dy = 0;
		if (shown.left > left) {
			dx = left - shown.left;
		} else if (shown.right < right) {
			dx = right - shown.right;
		}
		if (shown.top > top) {
			dy = top - shown.top;
		} else if (shown.bottom < bottom) {
			dy = bottom - shown.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
