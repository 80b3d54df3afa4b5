package com.obsavel.resources;

import com.videomaker.videomusic.R;

/**
 * Styleable attribute sets of the app's own views.
 */
public final class Styleables {

	public static final class RangeSeekBarStyleable {
		/**
		 * absoluteMinValue, absoluteMaxValue, selectedMinValue and selectedMaxValue, at indices 0
		 * to 3 (res/values/attrs_h8.xml).
		 */
		public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;
	}
}
