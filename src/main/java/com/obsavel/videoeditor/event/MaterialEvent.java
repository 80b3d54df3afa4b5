package com.obsavel.videoeditor.event;

/**
 * One event posted to the registered EditorEventListener objects: its id (the number the listener
 * registered for) and the data posted with it, which may be null.
 */
public class MaterialEvent {
	private int eventId;
	private Object data;

	public MaterialEvent(int eventId, Object data) {
		this.eventId = eventId;
		this.data = data;
	}

	public int getEventId() {
		return eventId;
	}

	public Object getData() {
		return data;
	}
}
