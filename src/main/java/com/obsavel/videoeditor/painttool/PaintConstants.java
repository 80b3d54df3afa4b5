package com.obsavel.videoeditor.painttool;

import android.graphics.Color;

/**
 * Colours shared by the paint screens.
 */
public class PaintConstants {
	/** Starting pen and pad background colour. */
	public static final int PEN_COLORS_INIT_COLOR = Color.BLACK;
	/** Colour of the pen size preview dot. */
	public static final int PREVIEW_BACKGROUND_COLOR = Color.BLACK;
	/** Colour of the eraser size preview dot. */
	public static final int ERASER_PREVIEW_BACKGROUND_COLOR = Color.GRAY;
}
