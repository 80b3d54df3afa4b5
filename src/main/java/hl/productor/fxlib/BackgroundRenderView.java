package hl.productor.fxlib;

import android.content.Context;

/**
 * The view HD export renders through: like the preview view, but it only renders between
 * startRendering and stopRendering, and frames go to the buffer set with setBuffer.
 */
public class BackgroundRenderView extends FxGraphicsView {
	FxRenderer render = new FxRenderer();
	EffectCompositor videoTrack = new EffectCompositor();

	public BackgroundRenderView(Context context) {
		super(context);
		render.setListener(videoTrack);
		setRenderer(render);
		pause();
	}

	public FxRenderer getRender() {
		return render;
	}

	public EffectCompositor getVideoTrack() {
		return videoTrack;
	}

	public boolean isRendering() {
		return !isPaused();
	}

	public void startRendering() {
		resume();
	}

	public void stopRendering() {
		pause();
	}

	/**
	 * Stops the render thread shared by the graphics views.
	 */
	public static void exitRender() {
		exitRenderThread();
	}
}
