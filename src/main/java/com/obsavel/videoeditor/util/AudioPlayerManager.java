package com.obsavel.videoeditor.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The one music preview player of the app. play() loads a local file (prepared at once) or a
 * remote URL (prepared in the background); the listener hears when loading starts, when the
 * track is prepared (callers start it then), buffering, the play position and the end.
 */
public class AudioPlayerManager {

	public interface AudioPlayerListener {

		/** Play position as a fraction of the duration, about five times a second. */
		void onProgress(MediaPlayer mp, float progress);

		void onBufferingUpdate(MediaPlayer mp, int percent);

		void onPrepared(MediaPlayer mp);

		default void onLoadingStart(MediaPlayer mp) {
		}

		default void onCompletion(MediaPlayer mp) {
		}
	}

	private static final int PROGRESS_INTERVAL = 200;
	private static AudioPlayerManager instance;

	private MediaPlayer player;
	private boolean prepared = false;
	private AudioPlayerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (player != null && prepared && player.isPlaying()) {
				int duration = player.getDuration();
				if (listener != null && duration > 0) {
					listener.onProgress(player, player.getCurrentPosition() / (float) duration);
				}
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public static synchronized AudioPlayerManager getInstance() {
		if (instance == null) {
			instance = new AudioPlayerManager();
		}
		return instance;
	}

	public static AudioPlayerManager getInstance(AudioPlayerListener listener) {
		AudioPlayerManager manager = getInstance();
		manager.setPlayerListener(listener);
		return manager;
	}

	public void setPlayerListener(AudioPlayerListener listener) {
		this.listener = listener;
	}

	public void play(String path, boolean remote) {
		release();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (listener != null) {
					listener.onPrepared(mp);
				}
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (listener != null) {
					listener.onBufferingUpdate(mp, percent);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressTask);
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		try {
			player.setDataSource(path);
			if (listener != null) {
				listener.onLoadingStart(player);
			}
			if (remote) {
				player.prepareAsync();
			} else {
				player.prepare();
				prepared = true;
				if (listener != null) {
					// A local file is fully there: report it buffered, then prepared.
					listener.onBufferingUpdate(player, 100);
					listener.onPrepared(player);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void start() {
		if (player != null && prepared) {
			player.start();
			handler.removeCallbacks(progressTask);
			handler.post(progressTask);
		}
	}

	public void pause() {
		if (player != null && prepared && player.isPlaying()) {
			player.pause();
		}
	}

	public void stop() {
		if (player != null && prepared) {
			player.pause();
			player.seekTo(0);
		}
		handler.removeCallbacks(progressTask);
	}

	public void release() {
		handler.removeCallbacks(progressTask);
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	/** Duration in ms, 0 while nothing is prepared. */
	public int getDuration() {
		return player != null && prepared ? player.getDuration() : 0;
	}

	/** Moves to a time in ms. */
	public void seekTo(int position) {
		if (player != null && prepared) {
			player.seekTo(position);
		}
	}

	/** Moves to a fraction (0 to 1) of the duration. */
	public void seekTo(float progress) {
		seekTo((int) (getDuration() * progress));
	}

	public void setVolume(float left, float right) {
		if (player != null) {
			player.setVolume(left, right);
		}
	}
}
