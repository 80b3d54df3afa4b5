package com.obsavel.videoeditor.task;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsavel.videoeditor.gsonentity.Material;

import org.melvetor.danmaku.helper.SystemUtility;

/**
 * Plays a material's audio once as a preview. While it plays, the row's sound icon is shown and
 * animated and the duration label counts down the time left; at the end both return to rest. The
 * row view that started the task is enabled again once playing has begun.
 */
public class AudioPreviewTask extends AsyncTask<String, Integer, Integer> {
	private static final int TICK_MS = 200;

	private final Material material;
	private final View rowView;
	private ImageView soundIcon;
	private TextView durationLabel;
	private MediaPlayer player;
	private int duration;
	private volatile boolean stopped;
	private boolean playing;

	public AudioPreviewTask(Material material, View rowView, ImageView soundIcon, TextView durationLabel) {
		this.material = material;
		this.rowView = rowView;
		this.soundIcon = soundIcon;
		this.durationLabel = durationLabel;
	}

	/** Moves the playing state to the views of a row that now shows this material. */
	public void attachViews(ImageView soundIcon, TextView durationLabel) {
		this.soundIcon = soundIcon;
		this.durationLabel = durationLabel;
		if (playing) {
			showPlaying();
		}
	}

	/** Ends the preview; the views return to rest when the task finishes. */
	public void stop() {
		stopped = true;
	}

	@Override
	protected void onPreExecute() {
		playing = true;
		showPlaying();
	}

	@Override
	protected Integer doInBackground(String... params) {
		try {
			player = new MediaPlayer();
			player.setDataSource(material.getAudioPath());
			player.prepare();
			duration = player.getDuration();
			player.start();
			publishProgress(duration);
			while (!stopped && player.isPlaying()) {
				publishProgress(Math.max(0, duration - player.getCurrentPosition()));
				Thread.sleep(TICK_MS);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (player != null) {
				try {
					player.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
				player.release();
				player = null;
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		rowView.setEnabled(true);
		if (durationLabel != null) {
			durationLabel.setText(SystemUtility.getTimeMinSecFormt(values[0]));
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		playing = false;
		rowView.setEnabled(true);
		if (soundIcon != null) {
			Drawable d = soundIcon.getDrawable();
			if (d instanceof AnimationDrawable) {
				((AnimationDrawable) d).stop();
			}
			soundIcon.setVisibility(View.GONE);
		}
		if (durationLabel != null) {
			durationLabel.setVisibility(View.VISIBLE);
			if (duration > 0) {
				durationLabel.setText(SystemUtility.getTimeMinSecFormt(duration));
			}
		}
	}

	private void showPlaying() {
		if (soundIcon != null) {
			soundIcon.setVisibility(View.VISIBLE);
			Drawable d = soundIcon.getDrawable();
			if (d instanceof AnimationDrawable) {
				((AnimationDrawable) d).start();
			}
		}
	}
}
