/*
 * Holds one theme entry: id, name, description, pro flag, new flag, icon name, version and
 * sequence number. It also builds a list of these from the themes array of a server reply. The
 * accessors are plain; all parsing happens in parseThemes.
 */
package com.obsavel.videoeditor.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeInfo {
	
	private int id;
	
	private String theme_name;
	
	private String theme_des;
	
	private int is_pro;
	
	/**
	 * Boxed Boolean filled by getBoolean in parseThemes; null on an instance whose setter was
	 * never called.
	 */
	private Boolean is_new;
	
	private String icon_name;
	
	private String version;
	
	private int seq_no;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}

	public String getTheme_des() {
		return theme_des;
	}

	public void setTheme_des(String theme_des) {
		this.theme_des = theme_des;
	}

	public int getIs_pro() {
		return is_pro;
	}

	public void setIs_pro(int is_pro) {
		this.is_pro = is_pro;
	}

	public Boolean getIs_new() {
		return is_new;
	}

	public void setIs_new(Boolean is_new) {
		this.is_new = is_new;
	}

	public String getIcon_name() {
		return icon_name;
	}

	public void setIcon_name(String icon_name) {
		this.icon_name = icon_name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getSeq_no() {
		return seq_no;
	}

	public void setSeq_no(int seq_no) {
		this.seq_no = seq_no;
	}
	
	/**
	 * Returns null when the themes array is missing or empty, or when the text fails to parse. If
	 * an element lacks a key or has the wrong type, the error is printed and the themes read
	 * before it are returned.
	 */
	public static ArrayList<ThemeInfo> parseThemes(String responseResult) {
		ArrayList<ThemeInfo> appList = null;
		try {
			JSONObject localJSONObject = new JSONObject(responseResult);
			JSONArray jsonArray = localJSONObject.getJSONArray("themes");
			int length = jsonArray.length();
			if (length > 0) {
				appList = new ArrayList<ThemeInfo>();
			}
			for (int i = 0; i < length; i++) {
				JSONObject appJson = jsonArray.getJSONObject(i);
				ThemeInfo app = new ThemeInfo();
				app.setId(appJson.getInt("id"));
				app.setTheme_name(appJson.getString("theme_name"));
				app.setTheme_des(appJson.getString("theme_des"));
				app.setIs_pro(appJson.getInt("is_pro"));
				// org.json getBoolean accepts a JSON boolean or the strings true and false; any
				// other value throws and ends parsing.
				app.setIs_new(appJson.getBoolean("is_new"));
				app.setIcon_name(appJson.getString("icon_name"));
				app.setVersion(appJson.getString("version"));
				app.setSeq_no(appJson.getInt("seq_no"));
				
				// Elements are appended in array order; no sorting by seq_no happens here.
				appList.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appList;
	}

}
