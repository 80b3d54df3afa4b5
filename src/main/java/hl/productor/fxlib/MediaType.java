package hl.productor.fxlib;

/**
 * The kind of source a clip or media pin shows.
 */
public enum MediaType {
	Unknown, Video, Image, Camera
}
