package hl.productor.fxlib;

/**
 * Preview draws into the view; Output draws frames at the export size for the encoder.
 */
public enum RenderMode {
	Preview, Output
}
