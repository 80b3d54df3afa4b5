package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.obsavel.videoeditor.MediaDataController;

import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays a list of sound clips in step with the video preview. Each clip covers
 * [gVideoStartTime, gVideoEndTime) of the video time line and plays [start_time, end_time) of its
 * file, from the start again when it loops. All times are milliseconds. The screens tell the
 * service the preview time; it starts, moves or pauses one player to match.
 */
abstract class ClipSoundService extends Service {
	/** A player further than this from the expected position is moved. */
	static final int MAX_DRIFT_MS = 300;

	/** The project's own list, so later changes to it are heard at the next time update. */
	private List<SoundEntity> sounds = new ArrayList<SoundEntity>();
	private MediaPlayer player;
	private SoundEntity currentSound;
	private boolean playing;
	private int timeMs;
	private float leftVolume = 1.0f;
	private float rightVolume = 1.0f;

	void setSounds(List<SoundEntity> list) {
		sounds = list != null ? list : new ArrayList<SoundEntity>();
		if (currentSound != null && !sounds.contains(currentSound)) {
			releasePlayer();
		}
		follow(timeMs, true);
	}

	public void setVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
		if (player != null) {
			player.setVolume(left, right);
		}
	}

	/** Moves to a video time; playing tells whether the preview is running. */
	public void seekTo(int ms, boolean playing) {
		this.playing = playing;
		follow(ms, true);
	}

	/** The preview reached this time. */
	public void updateTime(int ms) {
		follow(ms, false);
	}

	/** Keeps the sound in step with the preview of controller at the given time. */
	public void syncPlayback(MediaDataController controller, int ms) {
		if (controller != null) {
			follow(ms, false);
		}
	}

	public void play() {
		playing = true;
		follow(timeMs, false);
	}

	public void pause() {
		playing = false;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void stop() {
		playing = false;
		releasePlayer();
	}

	/** The clip that sounds at a video time, or null. */
	static SoundEntity findSound(List<SoundEntity> list, int ms) {
		for (SoundEntity sound : list) {
			if (ms >= sound.gVideoStartTime && ms < sound.gVideoEndTime) {
				return sound;
			}
		}
		return null;
	}

	/**
	 * The position in the clip's file at a video time, or -1 when the clip is silent then (before
	 * it, or past the end of a clip that does not loop).
	 */
	static int filePosition(SoundEntity sound, int ms) {
		int offset = ms - sound.gVideoStartTime;
		int length = sound.end_time - sound.start_time;
		if (offset < 0 || length <= 0) {
			return -1;
		}
		if (offset >= length) {
			if (!sound.isLoop) {
				return -1;
			}
			offset = offset % length;
		}
		return sound.start_time + offset;
	}

	private void follow(int ms, boolean force) {
		timeMs = ms;
		SoundEntity sound = findSound(sounds, ms);
		int position = sound == null ? -1 : filePosition(sound, ms);
		if (position < 0) {
			if (player != null && player.isPlaying()) {
				player.pause();
			}
			return;
		}
		try {
			if (sound != currentSound || player == null) {
				releasePlayer();
				player = new MediaPlayer();
				player.setDataSource(sound.path);
				player.prepare();
				player.setVolume(leftVolume, rightVolume);
				currentSound = sound;
				force = true;
			}
			if (force || Math.abs(player.getCurrentPosition() - position) > MAX_DRIFT_MS) {
				player.seekTo(position);
			}
			if (playing && !player.isPlaying()) {
				player.start();
			} else if (!playing && player.isPlaying()) {
				player.pause();
			}
		} catch (Exception e) {
			Log.e("ClipSoundService", "cannot play " + sound.path + ": " + e);
			releasePlayer();
		}
	}

	private void releasePlayer() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
		currentSound = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		stop();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
}
