/*
 * Abstract base for a timed effect that holds a start time, an end time and up to maxSlots
 * textures. updateProgress passes the time straight to the subclass's onProgress, and applyParam
 * takes parameters by string name.
 */
package hl.productor.fxlib;

public abstract class EffectBase {
	protected float startTime = 0;
	protected float endTime = 0;
	protected int activeSlot = -1;
	protected boolean enabled = false;
	protected static int maxSlots = 8;
	protected Texture[] slots = new Texture[maxSlots];

	public void setStartTime(float t) {
		startTime = t;
	}

	public void setEndTime(float t) {
		endTime = t;
	}

	public void setSlot(int slot, Texture texture) {
		// A slot index outside 0 to maxSlots-1 falls back to slot 0 and replaces the texture held
		// there.
		if (slot < 0 || slot >= maxSlots) {
			slot = 0;
		}
		slots[slot] = texture;
	}

	public void updateProgress(float t) {
		onProgress(t);
	}

	/**
	 * 设置滤镜的参数。
	 * 
	 * @param name
	 * @param value
	 */
	public abstract void applyParam(String name, String value);

	/**
	 * Update the effect for time t.
	 */
	protected abstract void onProgress(float t);
}
