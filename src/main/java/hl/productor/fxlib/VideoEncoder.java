package hl.productor.fxlib;

import com.obsavel.videoeditor.activity.Tools;

import java.nio.ByteBuffer;

/**
 * The native software encoder (in the ffmpeg library): frames read back from the GL surface are
 * encoded one by one into the file given to newEncFile.
 */
public class VideoEncoder {
	static {
		Tools.loadFfmpegLibrary();
	}

	public native static void AllocEncodingBuffer(int size);

	public native static void ReleaseEncodingBuffer();

	public native static void newEncFile(String path);

	public native static void setWidth(int width);

	public native static void setHeight(int height);

	public native static void setFPS(float fps);

	/**
	 * option selects the encoder profile, rotate 1 turns landscape frames that were drawn rotated
	 * back.
	 */
	public native static void prepareEncode(int option, int rotate);

	/**
	 * Returns false when the frame could not be encoded.
	 */
	public native static boolean encodeFramefromRgb565(ByteBuffer frame);

	public native static boolean encodeFramefromRgb32(ByteBuffer frame);

	public native static void endEncode();

	public native static void AbortEncode();
}
