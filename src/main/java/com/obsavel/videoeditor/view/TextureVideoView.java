package com.obsavel.videoeditor.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video (a file or URL) into a TextureView, so it can sit in a list row. setDataSource
 * prepares the player once the view's surface exists; the listener hears when it is prepared,
 * done or failed, and decides when to start.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

	public interface PlayerStateListener {
		void onPrepared();

		void onCompletion();

		void onError();
	}

	private MediaPlayer player;
	private Surface surface;
	private String source;
	private boolean prepared;
	private boolean looping;
	private PlayerStateListener listener;

	public TextureVideoView(Context context) {
		this(context, null);
	}

	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setListener(PlayerStateListener listener) {
		this.listener = listener;
	}

	public void setDataSource(String path) {
		source = path;
		open();
	}

	public boolean hasDataSource() {
		return source != null;
	}

	public boolean isPrepared() {
		return prepared;
	}

	/** Plays once prepared; before that the listener's onPrepared is the place to start. */
	public void start() {
		if (player == null && source != null) {
			open();
		} else if (prepared) {
			player.start();
		}
	}

	public void pause() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	public void seekTo(int msec) {
		if (prepared) {
			player.seekTo(msec);
		}
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (player != null) {
			player.setLooping(looping);
		}
	}

	/** Stops and frees the player; the source is kept, so start opens it again. */
	public void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	/** Frees the player and forgets the source. */
	public void release() {
		stopPlayback();
		source = null;
	}

	private void open() {
		stopPlayback();
		if (surface == null || source == null) {
			return;
		}
		player = new MediaPlayer();
		player.setSurface(surface);
		player.setLooping(looping);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (listener != null) {
					listener.onPrepared();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onCompletion();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopPlayback();
				if (listener != null) {
					listener.onError();
				}
				return true;
			}
		});
		try {
			player.setDataSource(source);
			player.prepareAsync();
		} catch (Exception e) {
			stopPlayback();
			if (listener != null) {
				listener.onError();
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
		surface = new Surface(texture);
		if (source != null) {
			open();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
		stopPlayback();
		surface.release();
		surface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
	}
}
