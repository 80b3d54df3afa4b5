package hl.productor.fxlib;

/**
 * Told by FxRenderer when its surface is made and around every frame it draws.
 */
public interface RenderProgressListener {
	public void onSurfaceCreated();

	public void onBeginRender(float renderTime);

	public void onEndRender(float renderTime);
}
