package com.obsavel.videoeditor.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Posts events by id to the listeners registered for that id. Listeners are called on the main
 * thread: at once when posting from it, otherwise through its message queue.
 */
public class EventBus {
	private static EventBus instance = null;

	private final HashMap<Integer, ArrayList<EditorEventListener>> listeners = new HashMap<Integer, ArrayList<EditorEventListener>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	/**
	 * A listener registered twice for one id is called once.
	 */
	public synchronized void register(Integer eventId, EditorEventListener listener) {
		ArrayList<EditorEventListener> list = listeners.get(eventId);
		if (list == null) {
			list = new ArrayList<EditorEventListener>();
			listeners.put(eventId, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void unregister(int eventId, EditorEventListener listener) {
		ArrayList<EditorEventListener> list = listeners.get(eventId);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void post(int eventId, Object data) {
		final MaterialEvent event = new MaterialEvent(eventId, data);
		final ArrayList<EditorEventListener> targets;
		synchronized (this) {
			ArrayList<EditorEventListener> list = listeners.get(eventId);
			if (list == null || list.isEmpty()) {
				return;
			}
			targets = new ArrayList<EditorEventListener>(list);
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(targets, event);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliver(targets, event);
				}
			});
		}
	}

	private void deliver(ArrayList<EditorEventListener> targets, MaterialEvent event) {
		for (EditorEventListener listener : targets) {
			listener.onMaterialEvent(event);
		}
	}
}
