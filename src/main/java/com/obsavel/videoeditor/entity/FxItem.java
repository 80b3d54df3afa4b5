package com.obsavel.videoeditor.entity;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * One entry of a filter or transition list: a built-in one shows iconResId, a downloaded one
 * (iconResId 0) has its icon in the material folder at path. isDown 1 means the material still has
 * to be downloaded, isLock 1 that it is locked.
 */
public class FxItem {
	public int iconResId;
	public String name;
	public String path;
	public int effectId;
	public int isDown;
	public int isLock;
	private Material material;

	public Material getMaterial() {
		return material;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	/**
	 * The id of the material behind this entry, 0 for a built-in one.
	 */
	public int getMaterialId() {
		return material != null ? material.getId() : 0;
	}
}
