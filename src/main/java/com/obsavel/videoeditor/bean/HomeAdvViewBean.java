package com.obsavel.videoeditor.bean;

/**
 * One advert of the home page; type tells whether a tap opens an activity, a dialog or a URL.
 */
public class HomeAdvViewBean {
	public int id;
	public String name;
	public int type;
	public String advert_activity;
	public String advert_url;
	public String pic_url;
}
