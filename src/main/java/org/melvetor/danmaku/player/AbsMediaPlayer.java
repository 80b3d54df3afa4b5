package org.melvetor.danmaku.player;

import android.view.SurfaceHolder;

/**
 * The player the trim, split and screenshot screens drive: the default one plays through Android's
 * MediaPlayer, the other is the VLC-based one. Listeners get the player back; progress is
 * reported in milliseconds while playing, until setTimerStop(true).
 */
public abstract class AbsMediaPlayer {

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(AbsMediaPlayer mp, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(AbsMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(AbsMediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(AbsMediaPlayer mp);
	}

	public interface OnProgressUpdateListener {
		void onProgressUpdate(AbsMediaPlayer mp, int time, int duration);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChangedListener(AbsMediaPlayer mp, int width, int height);
	}

	/**
	 * A new default player, or a new VLC-based one when useDefault is false.
	 */
	public static AbsMediaPlayer getMediaPlayer(boolean useDefault) {
		if (useDefault) {
			return new DefMediaPlayer();
		}
		return new VlcMediaPlayer();
	}

	public abstract int getDuration();

	public abstract int getVideoWidth();

	public abstract int getVideoHeight();

	public abstract boolean isPlaying();

	public abstract void setDataSource(String path);

	public abstract void setDisplay(SurfaceHolder holder);

	public abstract void setAudioStreamType(int streamType);

	public abstract void setVolume(float left, float right);

	/**
	 * Mode 0 plays normally; other modes are for the VLC player's frame grabbing.
	 */
	public abstract void setFrameGrabMode(int mode);

	public abstract void setTimerStop(boolean stop);

	public abstract void prepareAsync();

	public abstract void start();

	public abstract void pause();

	public abstract void stop();

	public abstract void seekTo(int msec);

	public abstract void reset();

	public abstract void release();

	public abstract void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	public abstract void setOnCompletionListener(OnCompletionListener listener);

	public abstract void setOnErrorListener(OnErrorListener listener);

	public abstract void setOnInfoListener(OnInfoListener listener);

	public abstract void setOnPreparedListener(OnPreparedListener listener);

	public abstract void setOnProgressUpdateListener(OnProgressUpdateListener listener);

	public abstract void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
}
