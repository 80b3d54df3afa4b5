package com.obsavel.videoeditor.bean;

/**
 * One editing tip of the settings' skill list: its title and its steps.
 */
public class EditSkillInf {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
