package com.obsavel.videoeditor.bean;

/**
 * Parameters of the theme list request: a material request that also sends the screen size.
 */
public class ThemeRequestParam extends MaterialVerRequestParam {
	private String screenResolution;

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}
}
