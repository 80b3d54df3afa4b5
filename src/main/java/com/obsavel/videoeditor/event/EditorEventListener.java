package com.obsavel.videoeditor.event;

/**
 * Receives the events posted for the ids it was registered for.
 */
public interface EditorEventListener {
	void onMaterialEvent(MaterialEvent event);
}
