/*
 * Composites video tracks, effects and z-ordered layers into one output texture, with most methods
 * locked on the object's monitor. Clips are registered through addVideoTrack, addEffect and
 * addLayer. render(t) clears the three pass and three transition buffers, lets the first track
 * active at t draw into them and report which pass buffer holds its frame, then draws the active
 * effects over that buffer. It can then run a two-pass filter and a stamp layer. getOutputTexture
 * returns whichever buffer render left as currentTarget.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.path.EditorGlHelper;
import com.obsavel.videoeditor.tool.LogUtil;

import hl.productor.fxlib.filter.TransitionFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * 将图层、视频轨道和效果合成为最终输出的贴图。
 */

public class EffectCompositor implements GlResource {
	/**
	 * Effects are drawn over the track frame in render, tracks supply that frame, and layers are
	 * the z-ordered clips added by addLayer.
	 */
	Vector<VideoClip> layers = new Vector<VideoClip>();
	Vector<VideoClip> effects = new Vector<VideoClip>();
	Vector<VideoClip> tracks = new Vector<VideoClip>();

	Exporter currentTarget = null;
	/**
	 * The index renderTrack returns (0 to 2) picks which of these three buffers the effects and
	 * filter are drawn onto.
	 */
	Exporter[] passBuffers = new Exporter[3];
	Exporter[] transitionBuffers = new Exporter[3];

	/**
	 * Resized on every render that has a stamp layer and becomes currentTarget once the stamp is
	 * drawn.
	 */
	Exporter scratchBuffer = new Exporter();
	/**
	 * Target for the first, half-size pass of a TransitionFilter.
	 */
	Exporter outputBuffer = new Exporter();
	Exporter tempBuffer = null;

	/**
	 * Holds one Exporter per distinct z order given to addLayer, kept in ascending zOrder by
	 * bufferComparator.
	 */
	Vector<Exporter> sortedBuffers = new Vector<Exporter>();

	Texture state = new Texture();
	Quad unitRect = new Quad(2, 2);

	int width = 0;
	int height = 0;

	public EffectCompositor() {
		passBuffers[0] = new Exporter();
		passBuffers[1] = new Exporter();
		passBuffers[2] = new Exporter();
		transitionBuffers[0] = new Exporter();
		transitionBuffers[1] = new Exporter();
		transitionBuffers[2] = new Exporter();
	}

	/**
	 * Leaves minStart, maxEnd, layers and effects as they are, so the span from getMaxEnd still
	 * covers the removed tracks.
	 */
	public void clearTracks() {
		synchronized (this) {
			if (tracks != null) {
				tracks.clear();
			}
		}
	}

	/**
	 * Acts on layers, not tracks: it removes every layer whose layerType equals the mapped
	 * category. Walking from the end keeps the indexes of entries not yet visited valid as
	 * elements are removed.
	 */
	public void removeTrack(int category) {
		synchronized (this) {
			if (layers != null) {
				int c = layers.size();
				category = EditorGlHelper.mapType(category);
				for (int i = c - 1; i >= 0; i--) {
					VideoClip clip = layers.get(i);
					if (clip.layerType == category) {
						layers.remove(i);
					}
				}
			}
		}
	}

	public void removeEffect(int category) {
		synchronized (this) {
			if (effects != null) {
				int c = effects.size();
				category = EditorGlHelper.mapType(category);
				for (int i = c - 1; i >= 0; i--) {
					VideoClip clip = effects.get(i);
					if (clip.layerType == category) {
						effects.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Restores minStart and maxEnd to their starting values so that later addVideoTrack calls
	 * rebuild the span; sortedBuffers is kept.
	 */
	public void reset() {
		synchronized (this) {
			layers.clear();
			tracks.clear();
			effects.clear();
			minStart = 10000;
			maxEnd = 0;
		}
	}

	/**
	 * Running minimum start and maximum end over the tracks added since the last reset. For
	 * example, tracks spanning 2 to 5 and 4 to 9 give minStart 2 and maxEnd 9.
	 */
	float minStart = 10000;
	float maxEnd = 0;

	public float getMaxEnd() {
		return maxEnd;
	}

	public int addEffect(VideoClip clip) {
		effects.add(clip);
		return effects.size();
	}

	/**
	 * Does a linear search of sortedBuffers for a buffer with zOrder equal to m.
	 */
	public boolean hasBuffer(int m) {
		if (sortedBuffers != null) {
			int count = sortedBuffers.size();
			for (int i = 0; i < count; i++) {
				Exporter buffer = sortedBuffers.get(i);
				if (m == buffer.zOrder) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a sorted buffer only for a z order not seen before, so two layers at z 3 share one
	 * Exporter. Returns the new layer count.
	 */
	public int addLayer(VideoClip track, int m) {
		synchronized (this) {
			if (!hasBuffer(m)) {
				Exporter buffer = new Exporter(m);
				sortedBuffers.add(buffer);
				Collections.sort(sortedBuffers, bufferComparator);
			}

			track.setZOrder(m);
			layers.add(track);
			return layers.size();
		}
	}

	public int addVideoTrack(VideoClip track) {
		synchronized (this) {
			tracks.add(track);
			int c = tracks.size();
			minStart = Math.min(track.getStartTime(), minStart);
			maxEnd = Math.max(track.getEndTime(), maxEnd);
			return c;
		}
	}

	public void seekTracks(int msec) {
		synchronized (this) {
			int c = tracks.size();
			for (int i = 0; i < c; i++) {
				VideoClip track = tracks.get(i);
				track.seek(msec);
			}
		}
	}

	public int getTrackCount() {
		synchronized (this) {
			return tracks.size();
		}
	}

	public VideoClip getTrack(int index) {
		return tracks.get(index);
	}

	/**
	 * Turns the inputs of every track clip by the given degrees.
	 */
	public void setRotation(int rotation) {
		synchronized (this) {
			for (int i = 0; i < tracks.size(); i++) {
				for (int j = 0; j < 3; j++) {
					Texture input = tracks.get(i).getInput(j);
					if (input != null) {
						input.setRotation(rotation);
					}
				}
			}
		}
	}

	/**
	 * Sizes only the six pass and transition buffers; render sizes outputBuffer and scratchBuffer
	 * itself for each frame.
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;

		for (int i = 0; i < passBuffers.length; i++) {
			passBuffers[i].setSize(w, h);
		}

		for (int i = 0; i < transitionBuffers.length; i++) {
			transitionBuffers[i].setSize(w, h);
		}
	}

	/**
	 * Appends to the caller's vectors without clearing them. If an exception stops the loop, it is
	 * logged and the vectors keep what was added so far.
	 */
	public void splitEffects(float t, Vector<VideoClip> active, Vector<VideoClip> sleep) {
		try {
			for (int i = 0; i < effects.size(); i++) {
				VideoClip effect = effects.get(i);

				boolean isActive = effect.isActive(t);
				if (isActive) {
					active.add(effect);
				} else {
					sleep.add(effect);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug("xxw3", "java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}

	}

	public void splitTracks(float t, Vector<VideoClip> active, Vector<VideoClip> sleep) {
		try {

			for (int i = 0; i < tracks.size(); i++) {
				VideoClip track = tracks.get(i);
				boolean isActive = track.isActive(t);
				if (isActive) {
					active.add(track);
				} else {
					sleep.add(track);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.debug("xxw3", "java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}
	}

	public void splitLayers(float t, Vector<VideoClip> active, Vector<VideoClip> sleep) {
		for (int i = 0; i < layers.size(); i++) {
			VideoClip layer = layers.get(i);
			boolean isActive = layer.isActive(t);
			if (isActive) {
				active.add(layer);
			} else {
				sleep.add(layer);
			}
		}
	}

	/**
	 * Process some of Video with effect, and provide the Textures.
	 * 
	 * @param t
	 */
	public void render(float t) {

		synchronized (this) {
			// prefetch the track with time
			int index = -1;

			// Every pass and transition buffer is cleared first so that no pixels from the
			// previous frame remain when a track draws only some of them.
			passBuffers[0].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			passBuffers[0].unbind();

			passBuffers[1].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			passBuffers[1].unbind();
			passBuffers[2].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			passBuffers[2].unbind();

			transitionBuffers[0].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			transitionBuffers[0].unbind();

			transitionBuffers[1].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			transitionBuffers[1].unbind();

			transitionBuffers[2].bind(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			transitionBuffers[2].unbind();

			// Only the first track in list order that is active at t renders, because the break
			// skips any later overlapping track. index stays -1 when no track is active.
			for (int i = 0; i < tracks.size(); i++) {
				VideoClip track = tracks.get(i);

				if (track.isActive(t)) {
					if (i == 1) {
						LogUtil.debug("", "TRANSITION--IN VIDEOTRACK");
					}
					index = track.renderTrack(t, passBuffers[0], passBuffers[1], passBuffers[2],
							transitionBuffers[0], transitionBuffers[1], transitionBuffers[2]);
					if (track.isImage()) {
						LogUtil.debug("", "Image--trans+++++++++++++++++++++++++++");
					}
					break;
				}
			}

			// With no active track nothing is drawn, and currentTarget keeps the value it had
			// after the previous render.
			if (index >= 0) {
				VideoClip filter = null;
				VideoClip stamper = null;

				passBuffers[index].bind(false);
				for (int i = 0; i < effects.size(); i++) {
					VideoClip layer = effects.get(i);
					if (layer.isActive(t)) {
						// Filters (type 6) and stamp layers (type 7) are held back instead of
						// drawn here. If several are active, the last one in the list wins.
						if (layer.layerType == 7 || layer.layerType == 6) {
							if (layer.layerType == 6) {
								filter = layer;
								continue;
							}
							if (layer.layerType == 7) {
								stamper = layer;
								continue;
							}
						}
						// In simple mode, active effects of types 3, 4 and 5 are skipped. All
						// other active effects render in list order into the bound pass buffer.
						if (FxConfig.simpleMode) {
							if (layer.layerType == 4
									|| layer.layerType == 3) {
								continue;
							}
							else if (layer.layerType == 5) {
								continue;
							} else {
								layer.render(t);
							}
						} else {
							layer.render(t);
						}
					}
				}
				passBuffers[index].unbind();
				currentTarget = passBuffers[index];

				// two-pass filter: first pass into a half-size buffer, second pass back into the pass buffer
				if (filter != null) {
					// Only a filter whose effect is a TransitionFilter is drawn; any other type-6
					// clip is collected but not rendered.
					if (filter.getEffect() instanceof TransitionFilter) {
						int vWidth = DisplayInfo.viewWidth;
						int vHeight = DisplayInfo.viewHeight;

						TransitionFilter ftf = (TransitionFilter) filter.getEffect();
						ftf.setPass(0);

						// The first pass runs at half the view size using integer division, so a
						// 1280x720 view gives a 640x360 outputBuffer.
						GLES20.glViewport(0, 0, vWidth / 2, vHeight / 2);
						DisplayInfo.onViewportChanged();
						outputBuffer.setSize(vWidth / 2, vHeight / 2);
						outputBuffer.bind(false);
						drawer.beginDraw();
						drawer.bindTexture(0, currentTarget.getTexture());
						unitRect.draw();
						drawer.endDraw();
						filter.render(t);
						outputBuffer.unbind();

						currentTarget = outputBuffer;
						currentTarget = passBuffers[index];

						// The full viewport is restored before the half-size result is drawn back
						// over the pass buffer, so pass 1 renders at full resolution into the same
						// buffer the effects used.
						GLES20.glViewport(0, 0, vWidth, vHeight);
						DisplayInfo.onViewportChanged();
						currentTarget.bind(false);
						drawer.beginDraw();
						drawer.bindTexture(0, outputBuffer.getTexture());
						unitRect.draw();
						drawer.endDraw();

						ftf.setPass(1);
						filter.render(t);
						currentTarget.unbind();
					}
				}
				// stamp layer is drawn into the scratch buffer, at least 512 on the smaller side
				if (stamper != null) {
					// If the shorter side is below 512, the longer side becomes 512 and the
					// shorter side is scaled to keep the ratio. For example, 400x300 gives 512x384
					// and 1280x360 gives 512x144, while a 1920x1080 view keeps its size.
					int vWidth = DisplayInfo.viewWidth;
					int vHeight = DisplayInfo.viewHeight;
					int size = 512;
					if (vWidth >= vHeight) {
						if (vHeight < size) {
							vHeight = (int) (((float) vHeight / vWidth) * size);
							vWidth = size;
						}
					} else {
						if (vWidth < size) {
							vWidth = (int) (((float) vWidth / vHeight) * size);
							vHeight = size;
						}
					}
					scratchBuffer.setSize(vWidth, vHeight);
					scratchBuffer.bind(false);
					drawer.beginDraw();
					drawer.bindTexture(0, currentTarget.getTexture());
					unitRect.draw();
					drawer.endDraw();
					stamper.render(t);
					scratchBuffer.unbind();
					currentTarget = scratchBuffer;
				}
			}
		}
	}

	/**
	 * Get the Texture of the current render target.
	 * 
	 * @return
	 */
	public Texture getOutputTexture() {
		// Before any render has set a target, the first pass buffer is returned.
		if (currentTarget == null) {
			currentTarget = passBuffers[0];
		}

		return currentTarget.getTexture();
	}

	ShaderProgram drawer = new ShaderProgram();
	Quad viewRect = new Quad(2, 2);

	class BufferComparator implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			return compareBuffers((Exporter) arg0, (Exporter) arg1);
		}

		/**
		 * Sorts in ascending zOrder, so lower z orders come first in sortedBuffers.
		 */
		public int compareBuffers(Exporter b1, Exporter b2) {
			int z1 = b1.zOrder;
			int z2 = b2.zOrder;
			return z1 - z2;
		}

	}

	BufferComparator bufferComparator = new BufferComparator();

	/**
	 * Marks the graphics resources of this compositor as released.
	 */
	public void release() {
		// Only sets the flag; load clears it, and isLoaded returns its negation.
		released = true;
	}

	boolean released = false;

	/**
	 * whether the graphics resources are released.
	 */
	public boolean isReleased() {
		return released;
	}

	@Override
	public void load() {
		released = false;
	}

	@Override
	public boolean isLoaded() {
		return !released;
	}
}
