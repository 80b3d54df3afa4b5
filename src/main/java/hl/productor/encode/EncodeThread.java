package hl.productor.encode;

import android.os.Build;
import android.os.Handler;

import hl.productor.fxlib.FxRenderer;

/**
 * Paces hardware-encoded export: while the renderer draws output frames it ticks at the frame rate
 * until the export ends or setEncodingAbort is called.
 */
public class EncodeThread implements Runnable {
	/**
	 * Pixels of one frame at the encode size, for the encoder's buffer.
	 */
	public static int encodeBufferSize = 0;
	static volatile boolean aborted = false;

	FxRenderer renderer = null;
	float fps = 25.0f;
	int width = 0;
	int height = 0;
	Handler handler = null;
	int frames = 0;

	public EncodeThread(FxRenderer renderer) {
		this.renderer = renderer;
		aborted = false;
	}

	/**
	 * Whether frames have to be handed to the hardware encoder by the app: platforms before 4.3 have
	 * no encoder input surface.
	 */
	public static boolean needClientEncode() {
		return Build.VERSION.SDK_INT < 18;
	}

	public static void setEncodingAbort() {
		aborted = true;
	}

	public void setFps(float fps) {
		this.fps = fps;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		encodeBufferSize = width * height;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		long frameMillis = (long) (1000.0f / fps);
		while (!aborted && renderer != null && FxRenderer.isOutputRendering()) {
			frames++;
			try {
				Thread.sleep(frameMillis);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
}
