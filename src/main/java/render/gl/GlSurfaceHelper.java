package render.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws on the GL surface it was made for; a new one is made whenever the surface changes.
 */
public class GlSurfaceHelper {
	private final GL10 gl;

	public GlSurfaceHelper(GL10 gl) {
		this.gl = gl;
	}

	public void draw(DrawMode mode) {
		switch (mode) {
		case EMPTY:
			// Nothing on top of the cleared frame.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
			break;
		}
	}
}
