package com.obsavel.videoeditor.tool;

/**
 * Told which grid position the user picked in a GridSelectDialog, or that it was cancelled.
 */
public interface SelectionListener {
	void onSelect(int index);

	void onCancel(int index);
}
