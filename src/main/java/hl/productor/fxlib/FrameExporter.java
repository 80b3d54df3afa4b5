package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads each exported frame back from the GL surface as RGBA, bottom row first unless flipped.
 */
public class FrameExporter {
	int width = 0;
	int height = 0;
	boolean flipped = false;
	ByteBuffer frame = null;

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public void setFlipped(boolean f) {
		flipped = f;
	}

	public void captureFrame() {
		if (width <= 0 || height <= 0) {
			return;
		}
		int size = width * height * 4;
		if (frame == null || frame.capacity() < size) {
			frame = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		}
		frame.position(0);
		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
		if (flipped) {
			int stride = width * 4;
			byte[] top = new byte[stride];
			byte[] bottom = new byte[stride];
			for (int r = 0; r < height / 2; r++) {
				frame.position(r * stride);
				frame.get(top);
				frame.position((height - 1 - r) * stride);
				frame.get(bottom);
				frame.position(r * stride);
				frame.put(bottom);
				frame.position((height - 1 - r) * stride);
				frame.put(top);
			}
		}
		frame.position(0);
	}
}
