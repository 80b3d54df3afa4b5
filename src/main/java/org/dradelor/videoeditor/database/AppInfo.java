package org.dradelor.videoeditor.database;

/**
 * One changelog entry: a title line and the lines under it. An appID of -1 marks a section
 * header whose heading is kept in ImageUrl.
 */
public class AppInfo {
	public int appID;
	public String title;
	public String info;
	public String ImageUrl;
}
