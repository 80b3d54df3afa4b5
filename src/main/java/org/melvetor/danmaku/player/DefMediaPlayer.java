package org.melvetor.danmaku.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

/**
 * The default player, on android.media.MediaPlayer. While playing it reports the position to the
 * progress listener every 100 ms on the main thread.
 */
public class DefMediaPlayer extends AbsMediaPlayer {
	static final int PROGRESS_INTERVAL_MS = 100;

	MediaPlayer player = new MediaPlayer();
	Handler handler = new Handler(Looper.getMainLooper());
	boolean timerStopped = false;
	int frameGrabMode = 0;
	OnBufferingUpdateListener bufferingListener = null;
	OnCompletionListener completionListener = null;
	OnErrorListener errorListener = null;
	OnInfoListener infoListener = null;
	OnPreparedListener preparedListener = null;
	OnProgressUpdateListener progressListener = null;
	OnVideoSizeChangedListener sizeListener = null;

	Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (player == null || timerStopped) {
				return;
			}
			if (player.isPlaying() && progressListener != null) {
				progressListener.onProgressUpdate(DefMediaPlayer.this, player.getCurrentPosition(), player.getDuration());
			}
			handler.postDelayed(this, PROGRESS_INTERVAL_MS);
		}
	};

	public DefMediaPlayer() {
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (bufferingListener != null) {
					bufferingListener.onBufferingUpdate(DefMediaPlayer.this, percent);
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (completionListener != null) {
					completionListener.onCompletion(DefMediaPlayer.this);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return errorListener != null && errorListener.onError(DefMediaPlayer.this, what, extra);
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				return infoListener != null && infoListener.onInfo(DefMediaPlayer.this, what, extra);
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (preparedListener != null) {
					preparedListener.onPrepared(DefMediaPlayer.this);
				}
			}
		});
		player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (sizeListener != null) {
					sizeListener.onVideoSizeChangedListener(DefMediaPlayer.this, width, height);
				}
			}
		});
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * A path that cannot be opened is reported to the error listener.
	 */
	@Override
	public void setDataSource(String path) {
		try {
			player.setDataSource(path);
		} catch (Exception e) {
			e.printStackTrace();
			if (errorListener != null) {
				errorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void setAudioStreamType(int streamType) {
		player.setAudioStreamType(streamType);
	}

	@Override
	public void setVolume(float left, float right) {
		player.setVolume(left, right);
	}

	@Override
	public void setFrameGrabMode(int mode) {
		frameGrabMode = mode;
	}

	@Override
	public void setTimerStop(boolean stop) {
		timerStopped = stop;
		handler.removeCallbacks(progressTask);
		if (!stop && player.isPlaying()) {
			handler.post(progressTask);
		}
	}

	@Override
	public void prepareAsync() {
		try {
			player.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		player.start();
		handler.removeCallbacks(progressTask);
		if (!timerStopped) {
			handler.post(progressTask);
		}
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void stop() {
		handler.removeCallbacks(progressTask);
		player.stop();
	}

	@Override
	public void seekTo(int msec) {
		player.seekTo(msec);
	}

	@Override
	public void reset() {
		handler.removeCallbacks(progressTask);
		player.reset();
	}

	@Override
	public void release() {
		handler.removeCallbacks(progressTask);
		player.release();
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		infoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
		progressListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		sizeListener = listener;
	}
}
