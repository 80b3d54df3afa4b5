package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the music chosen on the camera screen while a clip is recorded, from the music's start
 * time, so that the recorded video and the music begin together. The flags tell the camera's
 * recording thread when the service is bound (isBound, set by the camera), when the music is
 * ready (isPrepared), playing (isPlaying) and when it ran out (isStopped).
 */
public class CaptureAudioService extends Service {
	public static volatile boolean isBound = false;
	public static volatile boolean isPrepared = false;
	public static volatile boolean isPlaying = false;
	public static volatile boolean isStopped = false;

	private final IBinder binder = new AudioBinder();
	private MediaPlayer player;
	private SoundEntity soundEntity;

	public class AudioBinder extends Binder {
		public CaptureAudioService getService() {
			return CaptureAudioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The music to play with the next recording; null records without music.
	 */
	public void setSoundEntity(SoundEntity soundEntity) {
		if (this.soundEntity != soundEntity) {
			releaseAudio();
		}
		this.soundEntity = soundEntity;
	}

	/**
	 * Opens the music at its start time, or keeps the paused player where it stopped so that the
	 * next clip goes on with the music.
	 */
	public synchronized void prepareAudio() {
		if (soundEntity == null) {
			isPrepared = false;
			return;
		}
		if (isStopped) {
			releaseAudio();
			isStopped = false;
		}
		if (player == null) {
			try {
				player = new MediaPlayer();
				player.setDataSource(soundEntity.path);
				player.setLooping(soundEntity.isLoop);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						isPlaying = false;
						isStopped = true;
					}
				});
				player.prepare();
				player.seekTo(soundEntity.start_time);
			} catch (Exception e) {
				Log.e("CaptureAudioService", "cannot open " + soundEntity.path + ": " + e);
				releaseAudio();
				return;
			}
		}
		isPrepared = true;
	}

	public synchronized void startAudio() {
		if (player != null && isPrepared && !player.isPlaying()) {
			player.start();
			isPlaying = true;
		}
	}

	public synchronized void pauseAudio() {
		isPlaying = false;
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void releaseAudio() {
		isPlaying = false;
		isPrepared = false;
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player = null;
		}
	}

	@Override
	public void onDestroy() {
		releaseAudio();
		super.onDestroy();
	}
}
