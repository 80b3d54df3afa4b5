package hl.productor.fxlib.effects;

import hl.productor.fxlib.EffectCompositor;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaPinList;
import hl.productor.fxlib.MediaType;

import java.util.Random;

/**
 * Gives the pictures of a themed project the window they show: nine tenths of the picture, placed
 * at one side. moveType 1 picks a side at random, 2 does the same but leaves square pictures
 * whole, 3 always takes the left side; 0 leaves the pictures whole.
 */
public class MoveEffectHelper {
	static final int LEFT = 0;
	static final int RIGHT = 1;
	static final int TOP = 2;
	static final int BOTTOM = 3;

	Random random = new Random();

	public static void apply(MoveEffectHelper helper, EffectCompositor track, MediaPinList pins, int moveType) {
		if (helper == null || pins == null) {
			return;
		}
		for (int i = 0; i < pins.size(); i++) {
			MediaPin pin = pins.get(i);
			if (pin == null || pin.getMediaType() != MediaType.Image || pin.picWidth <= 0 || pin.picHeight <= 0) {
				continue;
			}
			int w = pin.picWidth;
			int h = pin.picHeight;
			if (moveType == 0 || (moveType == 2 && w == h)) {
				helper.place(pin, 0, 0, w, h);
				continue;
			}
			int side = moveType == 3 ? LEFT : helper.random.nextInt(4);
			int cw = w * 9 / 10;
			int ch = h * 9 / 10;
			switch (side) {
			case LEFT:
				helper.place(pin, 0, (h - ch) / 2, cw, ch);
				break;
			case RIGHT:
				helper.place(pin, w - cw, (h - ch) / 2, cw, ch);
				break;
			case TOP:
				helper.place(pin, (w - cw) / 2, 0, cw, ch);
				break;
			default:
				helper.place(pin, (w - cw) / 2, h - ch, cw, ch);
				break;
			}
		}
	}

	/**
	 * Sets the pin's window and has the picture uploaded again.
	 */
	void place(MediaPin pin, int x, int y, int w, int h) {
		pin.topLeftX = x;
		pin.topLeftY = y;
		pin.adjustWidth = w;
		pin.adjustHeight = h;
		pin.bitmapUpdated = false;
	}
}
