/*
 * Declares only native methods. The static initializer calls Tools.loadFfmpegLibrary when the
 * class is first used, before any of these methods can be bound.
 */
package hl.productor.fxlib;

import com.obsavel.videoeditor.activity.Tools;

import java.nio.ByteBuffer;

public class VideoProvider {
	static {
		Tools.loadFfmpegLibrary();

	}

	public native static boolean loadFromFile(String szVideoFile);

	public native boolean SetStartTime(float seek_time);

	public native void SetEndTime(float seek_time);

	public native int[] nextFrame(ByteBuffer buff, int timeoutMs);

	public native int getVideoRotation();

	public native int getWidth();

	public native int getHeight();

	public native static float getFPS();

	public native static void AbortEncoding();

	public native static void clearAVDecPktNum(); // clear packet number
}
