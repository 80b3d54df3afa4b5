/*
 * Declares only static native entry points, which take the info objects above to mux, split and
 * merge audio, and also read or abort transcoding state. The native library must be loaded before
 * any of them is called.
 */
package org.melvetor.danmaku.player;

public class VideoMuxer {
	
	public static native void nativeAudioVideoMux(AudioVideoMuxInfo audioVideoClipInfo);
	public static native void nativeAVSplit(DemuxedAVInfo demuxedAVInfo);
	public static native boolean nativeAudioMerge(MergeAudioInfo mergeAudioInfo);
	public static native void nativeSetAudioProcessFactor(int processFactor);
	public static native int nativeGetTranscodingRunningInfo();
	public static native void nativeAbortTranscodingRunningInfo();
	public static native String nativeSetAudioMergePath();
}
