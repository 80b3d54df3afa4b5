package com.obsavel.videoeditor.gifdecoder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Plays an animated GIF in a loop, scaled to the display size when one is set.
 */
public class GifView extends View {

	/**
	 * SYNC_DECODER decodes on the caller's thread and plays at once; COVER decodes in the
	 * background and keeps the view empty until the GIF is ready.
	 */
	public enum GifImageType {
		COVER, SYNC_DECODER
	}

	private Movie movie;
	private long movieStart;
	private int showWidth = -1;
	private int showHeight = -1;
	private GifImageType imageType = GifImageType.SYNC_DECODER;
	private int decodeGeneration;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	public void setGifImage(InputStream is) {
		final InputStream in = is.markSupported() ? is : new BufferedInputStream(is, 64 * 1024);
		final int generation = ++decodeGeneration;
		if (imageType == GifImageType.SYNC_DECODER) {
			showMovie(Movie.decodeStream(in));
			return;
		}
		movie = null;
		invalidate();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Movie decoded = Movie.decodeStream(in);
				post(new Runnable() {
					@Override
					public void run() {
						if (generation == decodeGeneration) {
							showMovie(decoded);
						}
					}
				});
			}
		}).start();
	}

	private void showMovie(Movie decoded) {
		movie = decoded;
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	/** Stops playing and frees the decoded GIF. */
	public void release() {
		decodeGeneration++;
		movie = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = showWidth;
		int height = showHeight;
		if (width <= 0 || height <= 0) {
			width = movie != null ? movie.width() : 0;
			height = movie != null ? movie.height() : 0;
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Movie current = movie;
		if (current == null || current.width() <= 0 || current.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = current.duration() > 0 ? current.duration() : 1000;
		current.setTime((int) ((now - movieStart) % duration));
		canvas.save();
		canvas.scale((float) getWidth() / current.width(), (float) getHeight() / current.height());
		current.draw(canvas, 0, 0);
		canvas.restore();
		postInvalidateDelayed(40);
	}
}
