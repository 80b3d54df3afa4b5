package com.obsavel.videoeditor.entity;

/**
 * One row of the settings list: an optional group header above it, a title, a value line, a
 * "new" badge and, for TOGGLE rows, a switch.
 */
public class SettingItem {

	public enum ItemType {
		NONE, TOGGLE
	}

	private int id;
	private boolean visible;
	private boolean showHeader;
	private String header;
	private boolean showNew;
	private String title;
	private String value;
	private int toggleState;
	private ItemType itemType = ItemType.NONE;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isShowHeader() {
		return showHeader;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean isShowNew() {
		return showNew;
	}

	public void setShowNew(boolean showNew) {
		this.showNew = showNew;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setToggleState(int toggleState) {
		this.toggleState = toggleState;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}
}
