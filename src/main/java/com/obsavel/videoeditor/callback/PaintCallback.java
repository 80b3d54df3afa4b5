package com.obsavel.videoeditor.callback;

/**
 * Told by the paint pad when the user touches it and when a stroke has been added.
 */
public interface PaintCallback {
	/** A finger went down on the pad, before anything is drawn. */
	public void onTouchDown();

	/** A stroke was finished and added to the undo history (the redo history is now empty). */
	public void onStrokeDrawn();
}
