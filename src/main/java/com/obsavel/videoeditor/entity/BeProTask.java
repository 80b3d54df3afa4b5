package com.obsavel.videoeditor.entity;

/**
 * One task of the be-pro list.
 */
public class BeProTask {
	private int iconId;
	private String title;
	private boolean completed;

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
}
