/*
 * Serializable holder for a list of ItemList entries, read and replaced whole through one getter
 * and one setter.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;
import java.util.ArrayList;

public class EmojiSortList implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private ArrayList<ItemList> itemlist;
	public ArrayList<ItemList> getItemlist() {
		return itemlist;
	}
	public void setItemlist(ArrayList<ItemList> itemlist) {
		this.itemlist = itemlist;
	}

}
