/*
 * Stand-in for the product's own native renderer (libMobileFXV2), which no registry serves.
 * It holds only the JNI functions that hl.productor.fxlib.HLRenderThread declares; no graphics
 * device is made and nothing is drawn or swapped. Calls that return a status answer 0 (the
 * Java treats 0 as done), and queries answer 0.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_detectGraphicsPerformance(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_createGraphicsRGB565(JNIEnv *env, jobject obj)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_createGraphicsRGBA8888(JNIEnv *env, jobject obj)
{
	return 0;
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_freeGraphics(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_changeSurface(JNIEnv *env, jobject obj, jobject surface)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_resize(JNIEnv *env, jobject obj, jint w, jint h)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_beginOutput(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_endOutput(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_swapBuffers(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_makeCurrent(JNIEnv *env, jobject obj)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_setMode(JNIEnv *env, jobject obj, jint mode)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_HLRenderThread_setOutputBuffer(JNIEnv *env, jobject obj, jobject buffer)
{
}

JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_queryValue(JNIEnv *env, jclass cls, jint key)
{
	return 0;
}
