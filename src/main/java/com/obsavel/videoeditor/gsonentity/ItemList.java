package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/**
 * One file of a material package: its name and its path inside the unpacked material folder.
 */
public class ItemList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String item_name;
	private String item_url;

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getItem_url() {
		return item_url;
	}
}
