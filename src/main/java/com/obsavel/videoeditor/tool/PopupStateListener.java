package com.obsavel.videoeditor.tool;

/**
 * Told when a popup menu opens and when it closes.
 */
public interface PopupStateListener {
	void onShow();

	void onDismiss();
}
