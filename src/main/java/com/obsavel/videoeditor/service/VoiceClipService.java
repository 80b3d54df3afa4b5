package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * Plays the recorded voice clips of a project (MediaDatabase.getVoiceList()) with the preview.
 */
public class VoiceClipService extends ClipSoundService {
	private final IBinder binder = new VoiceBinder();

	public class VoiceBinder extends Binder {
		public VoiceClipService getService() {
			return VoiceClipService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setVoiceList(List<SoundEntity> voiceList) {
		setSounds(voiceList);
	}
}
