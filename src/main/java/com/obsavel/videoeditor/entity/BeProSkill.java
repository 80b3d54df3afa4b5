package com.obsavel.videoeditor.entity;

/**
 * One editing-skill lesson of the be-pro task list, shown with its gif.
 */
public class BeProSkill {
	private String title;
	private boolean completed;
	private String gifName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public String getGifName() {
		return gifName;
	}

	public void setGifName(String gifName) {
		this.gifName = gifName;
	}
}
