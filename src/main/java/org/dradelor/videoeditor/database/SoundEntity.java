package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * A music or voice track on the timeline. All times are in milliseconds: start_time and end_time
 * trim the file (duration is its full length), gVideoStartTime and gVideoEndTime place it in the
 * video. musicset_video is the video's own volume in percent, the track plays at the rest.
 */
public class SoundEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int soundId;
	public String name;
	public String path;
	public String local_path;
	public int start_time;
	public int end_time;
	public int duration;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public boolean isLoop = true;
	public int musicset_video = 50;
	public boolean deletable = false;

	public static SoundEntity createSoundEntity(String name, String path, int start_time,
			int end_time, int gVideoStartTime, int gVideoEndTime, boolean isLoop,
			int musicset_video) {
		SoundEntity entity = new SoundEntity();
		entity.name = name;
		entity.path = path;
		entity.local_path = path;
		entity.start_time = start_time;
		entity.end_time = end_time;
		entity.duration = end_time - start_time;
		entity.gVideoStartTime = gVideoStartTime;
		entity.gVideoEndTime = gVideoEndTime;
		entity.isLoop = isLoop;
		entity.musicset_video = musicset_video;
		return entity;
	}
}
