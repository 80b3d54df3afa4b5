package hl.productor.fxlib;

import android.opengl.GLES20;
import android.os.SystemClock;

/**
 * What the engine knows about the GPU and the current viewport, shared by all renderers.
 */
public class DisplayInfo {
	public static String gpuRenderer = null;
	public static String gpuVendor = null;
	/**
	 * Texture coordinate scale passed to every shader as target_fix.
	 */
	public static float targetFixX = 1.0f;
	public static float targetFixY = 1.0f;
	/**
	 * 1 when decoded video frames are RGB24, otherwise RGB565.
	 */
	public static int videoDecFmtIsRGB24OrNot = 0;
	public static int viewWidth = 0;
	public static int viewHeight = 0;
	public static int frameCount = 0;
	public static long frameMillis = 0;
	static long frameStart = 0;

	/**
	 * Called when a GL surface is created: forgets the old GPU and viewport.
	 */
	public static void init() {
		gpuRenderer = null;
		gpuVendor = null;
		targetFixX = 1.0f;
		targetFixY = 1.0f;
		viewWidth = 0;
		viewHeight = 0;
		frameCount = 0;
	}

	/**
	 * Reads the GL viewport after a glViewport call, so viewWidth and viewHeight follow it.
	 */
	public static void onViewportChanged() {
		int[] viewport = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
		viewWidth = viewport[2];
		viewHeight = viewport[3];
	}

	public static void beginFrame() {
		frameStart = SystemClock.uptimeMillis();
	}

	/**
	 * Counts the frame and keeps how long it took in frameMillis.
	 */
	public static void endFrame() {
		frameMillis = SystemClock.uptimeMillis() - frameStart;
		frameCount++;
	}
}
