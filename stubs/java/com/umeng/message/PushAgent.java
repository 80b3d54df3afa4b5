/*
 * Stand-in for the Umeng push SDK's PushAgent (the push service cannot be had here).
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {
	private static PushAgent instance;
	private final TagManager tagManager = new TagManager();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public TagManager getTagManager() {
		return tagManager;
	}
}
