package hl.productor.fxlib;

import android.content.Context;

/**
 * The preview view: a graphics view whose renderer draws the compositor's output.
 */
public class FxSurfaceView extends FxGraphicsView {
	FxRenderer render = new FxRenderer();
	EffectCompositor videoTrack = new EffectCompositor();

	public FxSurfaceView(Context context) {
		super(context);
		render.setListener(videoTrack);
		setRenderer(render);
	}

	public FxRenderer getRender() {
		return render;
	}

	public EffectCompositor getVideoTrack() {
		return videoTrack;
	}
}
