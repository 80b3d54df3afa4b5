/*
 * Stand-in for the product's own native transcoder (libffmpeg), which no registry serves.
 * It holds only the JNI functions that the Java classes Tools, VideoMuxer, VideoProvider and
 * VideoEncoder declare, and each answers as a transcoder that isn't there would: nothing is decoded,
 * encoded or written; numbers are 0, booleans false, strings null, and arrays are zero-filled
 * (a frame request answers "no frame, error" so decode loops end).
 */
#include <jni.h>

/* com.obsavel.videoeditor.activity.Tools */

JNIEXPORT void JNICALL Java_com_obsavel_videoeditor_activity_Tools_getVideoClipInfo(JNIEnv *env, jclass cls, jstring path)
{
}

JNIEXPORT void JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeGetTranscodingRunningInfo(JNIEnv *env, jclass cls, jintArray info)
{
}

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeVideoSlowOrFastMotion(JNIEnv *env, jclass cls, jobject data)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeVideoCompress(JNIEnv *env, jclass cls, jobject data)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeAVTrim(JNIEnv *env, jclass cls, jobject data)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeSnapshot(JNIEnv *env, jclass cls, jobject project)
{
	return 0;
}

JNIEXPORT jfloat JNICALL Java_com_obsavel_videoeditor_activity_Tools_getVideoFPS(JNIEnv *env, jclass cls, jstring path)
{
	return 0.0f;
}

/* Width, height and the further values the callers read (up to index 5), all 0: no video info. */
JNIEXPORT jintArray JNICALL Java_com_obsavel_videoeditor_activity_Tools_getVideoRealWidthHeight(JNIEnv *env, jclass cls, jstring path)
{
	return (*env)->NewIntArray(env, 6);
}

JNIEXPORT void JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeAbortTranscoding(JNIEnv *env, jclass cls)
{
}

/* org.melvetor.danmaku.player.VideoMuxer */

JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAudioVideoMux(JNIEnv *env, jclass cls, jobject info)
{
}

JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAVSplit(JNIEnv *env, jclass cls, jobject info)
{
}

JNIEXPORT jboolean JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAudioMerge(JNIEnv *env, jclass cls, jobject info)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeSetAudioProcessFactor(JNIEnv *env, jclass cls, jint factor)
{
}

JNIEXPORT jint JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeGetTranscodingRunningInfo(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAbortTranscodingRunningInfo(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jstring JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeSetAudioMergePath(JNIEnv *env, jclass cls)
{
	return NULL;
}

/* hl.productor.fxlib.VideoProvider */

JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoProvider_loadFromFile(JNIEnv *env, jclass cls, jstring path)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoProvider_SetStartTime(JNIEnv *env, jobject obj, jfloat t)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoProvider_SetEndTime(JNIEnv *env, jobject obj, jfloat t)
{
}

/* {0, -1}: no frame was decoded and the stream has ended in error. */
JNIEXPORT jintArray JNICALL Java_hl_productor_fxlib_VideoProvider_nextFrame(JNIEnv *env, jobject obj, jobject buff, jint timeoutMs)
{
	jint v[2] = {0, -1};
	jintArray a = (*env)->NewIntArray(env, 2);
	if (a != NULL) {
		(*env)->SetIntArrayRegion(env, a, 0, 2, v);
	}
	return a;
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_VideoProvider_getVideoRotation(JNIEnv *env, jobject obj)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_VideoProvider_getWidth(JNIEnv *env, jobject obj)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_VideoProvider_getHeight(JNIEnv *env, jobject obj)
{
	return 0;
}

JNIEXPORT jfloat JNICALL Java_hl_productor_fxlib_VideoProvider_getFPS(JNIEnv *env, jclass cls)
{
	return 0.0f;
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoProvider_AbortEncoding(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoProvider_clearAVDecPktNum(JNIEnv *env, jclass cls)
{
}

/* hl.productor.fxlib.VideoEncoder: no encoder, so no frame is taken. */

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_AllocEncodingBuffer(JNIEnv *env, jclass cls, jint size)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_ReleaseEncodingBuffer(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_newEncFile(JNIEnv *env, jclass cls, jstring path)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_setWidth(JNIEnv *env, jclass cls, jint width)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_setHeight(JNIEnv *env, jclass cls, jint height)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_setFPS(JNIEnv *env, jclass cls, jfloat fps)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_prepareEncode(JNIEnv *env, jclass cls, jint option, jint rotate)
{
}

JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoEncoder_encodeFramefromRgb565(JNIEnv *env, jclass cls, jobject frame)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoEncoder_encodeFramefromRgb32(JNIEnv *env, jclass cls, jobject frame)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_endEncode(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_AbortEncode(JNIEnv *env, jclass cls)
{
}
