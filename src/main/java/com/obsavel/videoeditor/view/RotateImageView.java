package com.obsavel.videoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obsavel.videoeditor.util.ScreenOrientation;

/**
 * Icon that turns to stay upright for the user when the device is turned while the screen stays
 * in portrait.
 */
public class RotateImageView extends ImageView {
	private static final int ANIMATION_MS = 300;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void rotate(ScreenOrientation orientation, boolean animate) {
		float angle = RotateViewGroup.angleFor(orientation);
		animate().cancel();
		if (animate) {
			animate().rotation(angle).setDuration(ANIMATION_MS).start();
		} else {
			setRotation(angle);
		}
	}
}
