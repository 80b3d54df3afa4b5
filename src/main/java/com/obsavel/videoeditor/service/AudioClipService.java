package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the background music clips of a project (MediaDatabase.getSoundList()) with the preview.
 */
public class AudioClipService extends ClipSoundService {
	private final IBinder binder = new AudioBinder();

	public class AudioBinder extends Binder {
		public AudioClipService getService() {
			return AudioClipService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setSoundList(List<SoundEntity> soundList) {
		setSounds(soundList);
	}
}
