package hl.productor.fxlib;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A w x h rectangle centred on the origin, drawn as a triangle strip with positions on attribute
 * slot 1 and texture coordinates on slot 2, as the shader programs bind them. A flipped quad has
 * its texture coordinates turned upside down.
 */
public class Quad {
	FloatBuffer positions = null;
	FloatBuffer texcoords = null;

	public Quad(float w, float h) {
		this(w, h, false);
	}

	public Quad(float w, float h, boolean flipped) {
		float x = w / 2;
		float y = h / 2;
		positions = toBuffer(new float[]{-x, -y, 0, x, -y, 0, -x, y, 0, x, y, 0});
		if (flipped) {
			texcoords = toBuffer(new float[]{0, 1, 1, 1, 0, 0, 1, 0});
		} else {
			texcoords = toBuffer(new float[]{0, 0, 1, 0, 0, 1, 1, 1});
		}
	}

	static FloatBuffer toBuffer(float[] values) {
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values);
		b.position(0);
		return b;
	}

	public void draw() {
		GLES20.glEnableVertexAttribArray(1);
		GLES20.glVertexAttribPointer(1, 3, GLES20.GL_FLOAT, false, 0, positions);
		GLES20.glEnableVertexAttribArray(2);
		GLES20.glVertexAttribPointer(2, 2, GLES20.GL_FLOAT, false, 0, texcoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(1);
		GLES20.glDisableVertexAttribArray(2);
	}
}
