package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/**
 * A page of the music category list from the server.
 */
public class MaterialMusicCategoryResult {

	private List<MusicCategory> musicTypelist;

	public List<MusicCategory> getMusicTypelist() {
		return musicTypelist;
	}
}
