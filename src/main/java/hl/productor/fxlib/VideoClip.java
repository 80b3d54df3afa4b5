package hl.productor.fxlib;

/**
 * An effect placed on the timeline from startTime to endTime (seconds). Its inputs are the
 * textures of the media it works on; each input may first pass through its own filter. The effect
 * is given times relative to the clip start, with the clip length as its end time.
 */
public class VideoClip {
	public int layerType = 0;
	int zOrder = 0;
	float startTime = 0.0f;
	float endTime = 0.0f;
	float seekTime = 0.0f;
	EffectBase effect = null;
	Texture[] inputs = new Texture[3];
	EffectBase[] inputFilters = new EffectBase[3];

	public VideoClip(EffectBase effect, float startTime, float endTime) {
		this.effect = effect;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public EffectBase getEffect() {
		return effect;
	}

	public float getStartTime() {
		return startTime;
	}

	public float getEndTime() {
		return endTime;
	}

	public void setLayer(int layer) {
		layerType = layer;
	}

	public void setZOrder(int z) {
		zOrder = z;
	}

	public void setInput(int index, Texture texture) {
		inputs[index] = texture;
	}

	public Texture getInput(int index) {
		return inputs[index];
	}

	public void setInputFilter(int index, EffectBase filter) {
		inputFilters[index] = filter;
	}

	/**
	 * Passes a parameter to the filter of input index, or to the given effect when index is
	 * negative.
	 */
	public void setParam(EffectBase target, int index, String name, String value) {
		if (index >= 0 && inputFilters[index] != null) {
			inputFilters[index].applyParam(name, value);
		} else if (target != null) {
			target.applyParam(name, value);
		}
	}

	/**
	 * Active from startTime up to, not including, endTime.
	 */
	public boolean isActive(float t) {
		return startTime <= t && t < endTime;
	}

	/**
	 * Whether the first input shows a still image.
	 */
	public boolean isImage() {
		return inputs[0] != null && inputs[0].fromBitmap;
	}

	public void seek(int msec) {
		seekTime = msec / 1000.0f;
	}

	void runEffect(EffectBase e, float t) {
		e.setStartTime(0.0f);
		e.setEndTime(endTime - startTime);
		e.updateProgress(t - startTime);
	}

	/**
	 * Draws the effect into the bound target with the inputs in its slots.
	 */
	public void render(float t) {
		if (effect == null) {
			return;
		}
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] != null) {
				effect.setSlot(i, inputs[i]);
			}
		}
		runEffect(effect, t);
	}

	/**
	 * Renders a track clip: each filtered input is drawn through its filter into the matching
	 * transition buffer, then the effect draws into the first pass buffer, whose index (0) is
	 * returned.
	 */
	public int renderTrack(float t, Exporter pass0, Exporter pass1, Exporter pass2, Exporter trans0, Exporter trans1, Exporter trans2) {
		Exporter[] filtered = new Exporter[] { trans0, trans1, trans2 };
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] == null) {
				continue;
			}
			if (inputFilters[i] != null) {
				filtered[i].bind(true);
				inputFilters[i].setSlot(0, inputs[i]);
				runEffect(inputFilters[i], t);
				filtered[i].unbind();
				if (effect != null) {
					effect.setSlot(i, filtered[i].getTexture());
				}
			} else if (effect != null) {
				effect.setSlot(i, inputs[i]);
			}
		}
		pass0.bind(false);
		if (effect != null) {
			runEffect(effect, t);
		}
		pass0.unbind();
		return 0;
	}
}
