package com.obsavel.videoeditor.bean;

/**
 * What the export notification shows: title, tip line, progress (0-100), and the activity class,
 * relative to the app package (for example "activity.MyStudioActivity"), that a tap opens.
 */
public class ExportNotifyBean {
	public String title;
	public String tip;
	public int progress;
	public String speedStr;
	public String exportInfo;
	public String clsName;
}
