package com.obsavel.videoeditor.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * One album of the media library with its clips. A folderId of -1 marks a built-in entry that
 * shows iconResId; an itemType of 1 marks an ad row.
 */
public class ClipFolder {
	public int folderId;
	public String name;
	/** Directory of the album. */
	public String path;
	public int iconResId;
	public int itemType;
	/** 1 once videos were merged into a picture album of the same directory. */
	public int flag;
	/** Set once the clips were sorted and split into sections. */
	public boolean sorted;
	public List<ClipItem> clips = new ArrayList<ClipItem>();
}
