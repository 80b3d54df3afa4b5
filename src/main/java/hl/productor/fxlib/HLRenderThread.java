package hl.productor.fxlib;

import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.obsavel.videoeditor.tool.LogUtil;

import java.nio.ByteBuffer;

/**
 * Render loop that owns the native graphics device; runOffline() hands off through the stopping
 * flag, which run() clears once it idles or frees the device, and quit() waits until run() exits.
 */
public class HLRenderThread implements Runnable {
	String tag = "HLRenderThread";
	FxGraphicsView view = null;
	Surface surface = null;
	int surfaceWidth = 1;
	int surfaceHeight = 1;

	// sleep time when the render is idle.
	static int idleSleepMillis = 20;

	boolean renderPending = false;
	boolean running = true;
	boolean needsRedraw = false;

	static {
		Log.i("HLRenderThread", "Load OpenGLES2 lib");
		System.loadLibrary("MobileFXV2");
	}

	public HLRenderThread(FxGraphicsView v) {
		view = v;
	}

	public void setView(FxGraphicsView v) {
		LogUtil.debug(tag, "setView = " + v);
		view = v;
	}

	/**
	 * Zero size marks the loop as idle, and the next active frame always differs from it, so
	 * onSurfaceChanged fires again on resume.
	 */
	private void resetSize() {
		// make size ready to tell the thread state. other side is waiting for
		// size reset at stopping
		surfaceWidth = 0;
		surfaceHeight = 0;
	}

	/**
	 * Use the Thread as off line render thread.
	 */
	public void runOffline() {

		// wait one frame done for native surface record
		while (true) {
			// frameDone is set by run() after a frame completes and cleared at the start of the
			// next iteration.
			if (frameDone)
				break;

			if (view == null || view.isPaused() || exited)
				break;

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// notify is stopping
		surface = null;
		stopping = true;

		LogUtil.debug(tag, "Beging offline.");
		while (stopping && !exited) {
			// keep sending mode 999 until the render loop acknowledges the stop
			setMode(999);

			// Re-cleared every spin so a setSurface call racing with this loop cannot keep the
			// render loop active.
			surface = null;

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		resetSize();
		LogUtil.debug(tag, "offline quit.");
	}

	/**
	 * quit render thread and wait until it has freed the graphics device.
	 */
	public void quit() {
		// notify is stopping
		stopping = true;
		running = false;

		Log.i(tag, "Beging quit.");
		while (!exited) {
			// keep sending mode 999 until the render loop acknowledges the stop
			setMode(999);

			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Log.i(tag, "End quit.");

	}

	static Surface renderedSurface = null;

	/**
	 * set the surface for next render.
	 * 
	 * @param sur
	 */
	public void setSurface(Surface sur) {
		surface = sur;
		surfaceChanged = true;
	}

	public static void clearRenderedSurface() {
		renderedSurface = null;
	}

	static boolean surfaceChanged = false;

	public static void markSurfaceChanged() {
		surfaceChanged = true;
	}

	boolean stopping = false;
	boolean frameDone = false;
	// set when run() has returned, so waiters do not spin on a dead loop
	boolean exited = false;

	@Override
	public void run() {
		Log.i(tag, "start render---------------------------------------");
		exited = false;
		if (view == null) {
			Log.e(tag, "view is null!!!");
			exited = true;
			return;
		} else if (surface == null) {
			LogUtil.error(tag, "surface is null!!!");
			exited = true;
			return;
		}
		FxRenderer render = (FxRenderer) view.getRenderer();
		if (render == null) {
			Log.e(tag, "renderer of view is null!!!");
			exited = true;
			return;
		}

		int result = 0;
		// Any format other than 1 (RGB565) or 2 (RGBA8888) creates no device but leaves result at
		// 0, so the loop still starts.
		switch (Texture.pixelFormat) {
		case 1:
			result = createGraphicsRGB565();
			break;

		case 2:
			result = createGraphicsRGBA8888();
			break;

		default:
			break;
		}
		if (result != 0) {
			Log.e(tag, "to create graphics device is failed!");
			exited = true;
			return;
		}

		// Cleared so the first surface is always treated as new by the change check below.
		renderedSurface = null;
		render.onSurfaceCreated(null, null);
		// Zero forces onSurfaceChanged on the first drawn frame.
		surfaceWidth = 0;
		surfaceHeight = 0;

		int clearSurfaceCount = 0;
		boolean isResized = false;

		long dt;

		while (running) {

			frameDone = false;

			// Idle branch: this is where a pending offline request is acknowledged by clearing
			// stopping.
			if (surface == null || (view != null && view.isPaused())) {
				// sleep if render is not ready
				try {
					Thread.sleep(idleSleepMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// reset render state. for next run
				stopping = false;
				resetSize();

				continue;
			}

			// Both conditions are required; a changed flag for the surface already bound is
			// dropped only once a different one arrives.
			if (surfaceChanged && surface != null && surface != renderedSurface) {
				LogUtil.debug(tag, "change surface begin");
				changeSurface(surface);

				renderedSurface = surface;
				// The renderer is fetched again because the view may have been swapped through
				// setView.
				render = (FxRenderer) view.getRenderer();
				render.onSurfaceCreated(null, null);

				surfaceChanged = false;
				LogUtil.debug(tag, "create new surface!");
			}

			boolean isOutputMode = (render.getRenderMode() == RenderMode.Output);

			// draw output mode
			if (isOutputMode) {
				// Clears and swaps up to four times after entering output mode so stale preview
				// frames are not left in the buffers.
				if (clearSurfaceCount <= 3) {
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
					swapBuffers();
					clearSurfaceCount++;
				}
			}
			// get buffer
			if (isOutputMode) {

				setOutputBuffer(view.getBuffer());
				setMode(1);

				int width = render.getOutWidth();
				int height = render.getOutHeight();

				LogUtil.debug(tag, "resize:" + width + "x" + height);
				// Resize happens once per output session; isResized is reset only when preview
				// mode runs again.
				if (!isResized && width != 0 && height != 0) {
					resize(width, height);
					isResized = true;
				}
			} else {
				if (view.isToBack()) {
					setMode(1);
				} else {
					setMode(0);
				}
				isResized = false;
				clearSurfaceCount = 0;
			}

			// Frame budget in ms; e.g. 25 fps gives 40 ms. A zero FPS gives an infinite float that
			// casts to Long.MAX_VALUE.
			long frameTime = (long) (1000.0f / view.getFPS());// 获取预览帧刷新时间
			long renderStartTime = System.currentTimeMillis();

			makeCurrent();

			// begin draw a frame for output
			if (isOutputMode) {
				beginOutput();
			}

			// do the render
			if (isOutputMode) {
				int width = render.getOutWidth();
				int height = render.getOutHeight();

				if (width != surfaceWidth || height != surfaceHeight) {
					surfaceWidth = width;
					surfaceHeight = height;

					render.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
				}
			} else {
				int width = view.getWidth();
				int height = view.getHeight();

				if (width != surfaceWidth || height != surfaceHeight) {
					surfaceWidth = width;
					surfaceHeight = height;

					render.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
				}
			}

			render.onDrawFrame(null);

			if (isOutputMode) {
				LogUtil.debug(tag, ".");
				endOutput();
			}
			if (!isOutputMode) { // 预览模式交换缓冲区
				swapBuffers();
				dt = System.currentTimeMillis() - renderStartTime;
				dt = frameTime - dt;
				LogUtil.debug(tag, "delta is caculated to be " + dt);
				// Preview sleep is clamped to 1..500 ms, so an overrun frame still yields 1 ms and
				// a slow FPS never stalls beyond half a second.
				dt = Math.max(dt, 1);
				dt = Math.min(dt, 500);
			} else {
				// Output mode never sleeps; frames are produced as fast as the native side accepts
				// them.
				dt = frameTime;
			}

			frameDone = true;
			// wait for the rest of the frame time in preview mode
			if (!isOutputMode) {
				try {
					Thread.sleep(dt);
					LogUtil.debug(tag, "delta:" + dt);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			LogUtil.debug(tag, "run");
		}

		// free the OpenGLES device.
		freeGraphics();

		// Releases the waiters in quit() and runOffline() only after the device is freed.
		stopping = false;
		exited = true;
	}

	public native static int detectGraphicsPerformance();

	public native int createGraphicsRGB565();

	public native int createGraphicsRGBA8888();

	public native void freeGraphics();

	public native void changeSurface(Surface surface);

	public native void resize(int outWidth, int outHeight);

	public native void beginOutput();

	public native void endOutput();

	public native void swapBuffers();

	public native void makeCurrent();

	public native void setMode(int mode);

	public native void setOutputBuffer(ByteBuffer buffer);

	public native static int queryValue(int key);
}
