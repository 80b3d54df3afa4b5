package hl.productor.fxlib;

import com.obsavel.videoeditor.entity.ClipInfo;

import java.util.ArrayList;

/**
 * The media pins of the clips being played, one per clip, each drawing into its own texture.
 */
public class MediaPinList {
	ArrayList<MediaPin> pins = new ArrayList<MediaPin>();

	public int size() {
		return pins.size();
	}

	public MediaPin get(int index) {
		return pins.get(index);
	}

	public ArrayList<MediaPin> getPins() {
		return pins;
	}

	/**
	 * The pin of this clip, or null.
	 */
	public MediaPin find(ClipInfo clip) {
		for (MediaPin pin : pins) {
			if (pin.mediaClip == clip) {
				return pin;
			}
		}
		return null;
	}

	/**
	 * The pin drawing into this texture, or null.
	 */
	public MediaPin findByTexture(Texture texture) {
		if (texture == null) {
			return null;
		}
		for (MediaPin pin : pins) {
			if (pin.getRenderer() == texture) {
				return pin;
			}
		}
		return null;
	}

	/**
	 * The pin of this clip, made when there is none: it shows the clip's file as the clip's kind of
	 * media, cropped and turned as the clip says.
	 */
	public MediaPin obtain(ClipInfo clip) {
		MediaPin pin = find(clip);
		if (pin == null) {
			pin = new MediaPin();
			pin.setMediaClip(clip);
			pin.setFilePath(clip.path);
			pin.setMediaType(clip.type);
			pin.setRenderer(new Texture());
			pin.picWidth = clip.picWidth;
			pin.picHeight = clip.picHeight;
			pin.topLeftX = clip.topleftXLoc;
			pin.topLeftY = clip.topleftYLoc;
			pin.adjustWidth = clip.adjustWidth;
			pin.adjustHeight = clip.adjustHeight;
			pin.rotation = clip.rotation;
			pins.add(pin);
		}
		return pin;
	}
}
