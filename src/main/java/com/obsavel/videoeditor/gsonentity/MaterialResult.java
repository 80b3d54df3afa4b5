package com.obsavel.videoeditor.gsonentity;

import java.util.ArrayList;

/**
 * A page of a material list from the server; icon and picture paths of the materials are
 * relative to resource_url.
 */
public class MaterialResult {

	private String resource_url;
	private ArrayList<Material> materiallist;

	public String getResource_url() {
		return resource_url;
	}

	public ArrayList<Material> getMateriallist() {
		return materiallist != null ? materiallist : new ArrayList<Material>();
	}
}
