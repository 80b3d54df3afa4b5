package com.obsavel.videoeditor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding to a number of decimals; roundingMode is one of the BigDecimal.ROUND_* values
 * (0 up, 4 half up).
 */
public class MathUtil {

	public static float round(float value, int scale, int roundingMode) {
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.valueOf(roundingMode)).floatValue();
	}

	public static String formatDecimal(double value, int scale, int roundingMode) {
		return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.valueOf(roundingMode)).toPlainString();
	}

	/** A name made only of ASCII letters, digits, '_' and '-', safe to build file names from. */
	public static boolean isValid(String name) {
		return name != null && name.matches("[A-Za-z0-9_\\-]+");
	}
}
