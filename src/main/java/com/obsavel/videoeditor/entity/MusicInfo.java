package com.obsavel.videoeditor.entity;

import java.io.Serializable;

/**
 * A music track shown in the music lists and kept in the music history.
 */
public class MusicInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String artist;
	/** Duration as text, as "03:25". */
	public String time;
	/** Duration in milliseconds. */
	public int duration;
	public String albumArtist;
	public String express;
	public String musicName;
	public String musicUser;
	/** Media store id; 0 for a file that is not in the media store. */
	public long songId;
	public long albumId;
	public String path;
	public boolean type;
	public boolean isplay;
	/** Download state of the list entry. */
	public int fileState;
	/** Last use, milliseconds since 1970. */
	public long last_time;
}
