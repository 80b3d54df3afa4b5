package com.obsavel.videoeditor.painttool;

/**
 * String checks used by the paint and sticker screens.
 */
public class StringValidator {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
