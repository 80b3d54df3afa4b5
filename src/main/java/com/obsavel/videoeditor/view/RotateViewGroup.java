package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obsavel.videoeditor.util.ScreenOrientation;

/**
 * Layout whose content turns so that it stays upright for the user when the device is turned
 * while the screen stays in portrait. Views in a recycled list (the default) turn at once, others
 * turn with an animation.
 */
public class RotateViewGroup extends FrameLayout {
	private static final int ANIMATION_MS = 300;
	private boolean recycle = true;

	public RotateViewGroup(Context context) {
		super(context);
	}

	public RotateViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The angle that keeps content upright: the device turned to the left (landscape) needs a
	 * quarter turn clockwise, turned to the right a quarter turn back.
	 */
	public static float angleFor(ScreenOrientation orientation) {
		switch (orientation) {
		case LANDSCAPE:
			return 90;
		case LANDSCAPE_REVERSE:
			return -90;
		case PORTRAIT_REVERSE:
			return 180;
		default:
			return 0;
		}
	}

	public void setRecycle(boolean recycle) {
		this.recycle = recycle;
	}

	public void rotate(ScreenOrientation orientation) {
		rotate(orientation, !recycle);
	}

	public void rotate(ScreenOrientation orientation, boolean animate) {
		float angle = angleFor(orientation);
		animate().cancel();
		if (animate) {
			animate().rotation(angle).setDuration(ANIMATION_MS).start();
		} else {
			setRotation(angle);
		}
	}

	/**
	 * Used by list cells: while the list is turning (transition) the cell animates, otherwise it
	 * takes the angle at once. rotation is the device angle that led to this orientation.
	 */
	public void rotateTo(ScreenOrientation orientation, int rotation, boolean transition) {
		rotate(orientation, transition);
	}
}
