package com.obsavel.videoeditor.paintviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a colour ramp (black, red, yellow, green, cyan, blue, magenta, white). Its
 * progress is the position on the ramp, which callers store; the listener receives the colour at
 * that position.
 */
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	private static final int[] RAMP = { Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE };
	/** Steps between two neighbouring ramp colours. */
	private static final int STEPS = 256;

	private ColorChangeListener colorChangeListener;

	public interface ColorChangeListener {
		/** colour is the ARGB colour at the new progress. */
		public void onProgressChanged(SeekBar seekBar, int colour, boolean fromUser);

		public void onStartTrackingTouch(SeekBar seekBar);

		public void onStopTrackingTouch(SeekBar seekBar);
	}

	public ColorPickerSeekBar(Context context) {
		this(context, null);
	}

	public ColorPickerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax((RAMP.length - 1) * STEPS - 1);
		setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, RAMP));
		super.setOnSeekBarChangeListener(this);
	}

	public void setOnColorSeekbarChangeListener(ColorChangeListener listener) {
		this.colorChangeListener = listener;
	}

	/** The colour at a progress value; values outside the bar are clamped. */
	public static int getColor(int progress) {
		int max = (RAMP.length - 1) * STEPS - 1;
		if (progress < 0) {
			progress = 0;
		} else if (progress > max) {
			progress = max;
		}
		int index = progress / STEPS;
		float fraction = (progress % STEPS) / (float) (STEPS - 1);
		int from = RAMP[index];
		int to = RAMP[index + 1];
		int r = Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
		int g = Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
		int b = Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
		return Color.rgb(r, g, b);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (colorChangeListener != null) {
			colorChangeListener.onProgressChanged(seekBar, getColor(progress), fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (colorChangeListener != null) {
			colorChangeListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (colorChangeListener != null) {
			colorChangeListener.onStopTrackingTouch(seekBar);
		}
	}
}
