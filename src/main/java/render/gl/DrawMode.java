package render.gl;

/**
 * What GlSurfaceHelper.draw puts on the surface; EMPTY leaves the cleared frame as it is.
 */
public enum DrawMode {
	EMPTY
}
