package render.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * The steps around drawing one frame with the fixed-function GL10 pipeline.
 */
public class GlFrameHelper {

	/** Starts a frame from the identity model-view matrix. */
	public static void beginFrame(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/** Clears colour and depth to the clear values set when the surface was created. */
	public static void clearFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	}

	/** Hands the frame's commands to GL. */
	public static void endFrame(GL10 gl) {
		gl.glFlush();
	}
}
