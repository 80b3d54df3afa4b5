package com.obsavel.videoeditor.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * Plays the preview of a sound or music material once: the downloaded file when there is one,
 * else the preview on the server (material_pic). The sound icon shows while it plays, and the row
 * is enabled again once playing started or failed.
 */
public class AudioPlayTask extends AsyncTask<String, Void, MediaPlayer> {

	private final Material material;
	private final View itemView;
	private ImageView soundIcon;
	private MediaPlayer player;
	private boolean stopped = false;

	public AudioPlayTask(Context context, Material material, View itemView, ImageView soundIcon) {
		this.material = material;
		this.itemView = itemView;
		this.soundIcon = soundIcon;
		soundIcon.setTag(this);
	}

	/** Moves the playing indicator to a (recycled) row's icon. */
	public void setSoundIcon(ImageView soundIcon) {
		this.soundIcon = soundIcon;
		showIcon(isPlaying());
	}

	public synchronized void stop() {
		stopped = true;
		if (player != null) {
			player.release();
			player = null;
		}
		showIcon(false);
	}

	@Override
	protected MediaPlayer doInBackground(String... params) {
		String source = material.getAudioPath();
		if (TextUtils.isEmpty(source)) {
			source = material.getMaterial_pic();
		}
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(source);
			mp.prepare();
			return mp;
		} catch (Exception e) {
			mp.release();
			return null;
		}
	}

	@Override
	protected synchronized void onPostExecute(MediaPlayer mp) {
		itemView.setEnabled(true);
		if (mp == null) {
			return;
		}
		if (stopped) {
			mp.release();
			return;
		}
		player = mp;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer m) {
				stop();
			}
		});
		player.start();
		showIcon(true);
	}

	private synchronized boolean isPlaying() {
		return player != null;
	}

	/** Only an icon still showing this task (its tag) is changed. */
	private void showIcon(boolean show) {
		if (soundIcon != null && soundIcon.getTag() == this) {
			soundIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
