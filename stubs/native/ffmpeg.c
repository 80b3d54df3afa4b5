/*
 * Stand-in for the product's own native transcoder (libffmpeg, also loaded as libffmpegv6), which
 * no registry serves. It holds only the JNI functions that the Java classes Tools, VideoMuxer,
 * VideoProvider and VideoEncoder declare. Nothing is decoded or encoded:
 * - media queries read the file's header (MP4/M4A/3GP boxes, MP3 and ADTS AAC frames) for size,
 *   duration, frame rate and audio codec;
 * - a job that writes files (trim, compress, speed, split, merge, mux) copies its input to each
 *   output path, a snapshot writes a small grey JPEG, and the encoder writes the frames it is given;
 * - VideoProvider decodes no frame ("no frame, error", so decode loops end).
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <stdint.h>

/* The transcoder's audio codec ids (MP3, AAC), as FileTypeUtil.isSupportedVideo reads them. */
#define CODEC_MP3 86017
#define CODEC_AAC 86018

typedef struct {
	int width, height, durationMs, hasAudio, audioCodec;
	long frames;
	double videoSecs, trackSecs;
} MediaInfo;

static uint32_t be32(const unsigned char *p)
{
	return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

/* Walks the MP4 boxes between start and end; kind is the current track's handler (1 video, 2 sound). */
static void readBoxes(FILE *f, long start, long end, MediaInfo *m, int *kind)
{
	unsigned char h[16], b[40];
	long pos = start;
	while (pos + 8 <= end) {
		if (fseek(f, pos, SEEK_SET) != 0 || fread(h, 1, 8, f) != 8) {
			return;
		}
		uint64_t size = be32(h);
		long hdr = 8;
		if (size == 1) {
			if (fread(h + 8, 1, 8, f) != 8) {
				return;
			}
			size = ((uint64_t) be32(h + 8) << 32) | be32(h + 12);
			hdr = 16;
		} else if (size == 0) {
			size = end - pos;
		}
		if (size < (uint64_t) hdr) {
			return;
		}
		const char *t = (const char *) h + 4;
		long body = pos + hdr, bodyEnd = pos + (long) size;
		if (!memcmp(t, "moov", 4) || !memcmp(t, "mdia", 4) || !memcmp(t, "minf", 4) || !memcmp(t, "stbl", 4)) {
			readBoxes(f, body, bodyEnd, m, kind);
		} else if (!memcmp(t, "trak", 4)) {
			int trackKind = 0;
			readBoxes(f, body, bodyEnd, m, &trackKind);
		} else {
			size_t n = fread(b, 1, sizeof b, f);
			int v1 = n > 0 && b[0] == 1;
			uint32_t scale = n >= 24 ? be32(b + (v1 ? 20 : 12)) : 0;
			double dur = n >= 32 ? (v1 ? (double) (((uint64_t) be32(b + 24) << 32) | be32(b + 28)) : be32(b + 16)) : 0;
			if (!memcmp(t, "mvhd", 4) && scale > 0) {
				m->durationMs = (int) (dur * 1000 / scale);
			} else if (!memcmp(t, "mdhd", 4) && scale > 0) {
				m->trackSecs = dur / scale;
			} else if (!memcmp(t, "hdlr", 4) && n >= 12) {
				*kind = !memcmp(b + 8, "vide", 4) ? 1 : !memcmp(b + 8, "soun", 4) ? 2 : 3;
				if (*kind == 1) {
					m->videoSecs = m->trackSecs;
				} else if (*kind == 2) {
					m->hasAudio = 1;
				}
			} else if (!memcmp(t, "tkhd", 4) && fseek(f, bodyEnd - 8, SEEK_SET) == 0 && fread(b, 1, 8, f) == 8
					&& be32(b) > 0) {
				m->width = be32(b) >> 16;
				m->height = be32(b + 4) >> 16;
			} else if (!memcmp(t, "stsd", 4) && *kind == 2 && n >= 16) {
				m->audioCodec = !memcmp(b + 12, "mp4a", 4) ? CODEC_AAC
						: (!memcmp(b + 12, ".mp3", 4) || !memcmp(b + 12, "mp3 ", 4)) ? CODEC_MP3 : 0;
			} else if (!memcmp(t, "stts", 4) && *kind == 1 && n >= 8 && fseek(f, body + 8, SEEK_SET) == 0) {
				uint32_t i, count = be32(b + 4);
				for (i = 0; i < count && fread(b, 1, 8, f) == 8; i++) {
					m->frames += be32(b);
				}
			}
		}
		pos = bodyEnd;
	}
}

/* Reads what the header of the file at path tells; all 0 when it is none of the formats above. */
static MediaInfo readFileInfo(const char *path)
{
	static const int mp3Kbps[2][16] = {
		{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0},
		{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0}};
	static const int mp3Rates[4][3] = {{11025, 12000, 8000}, {0, 0, 0}, {22050, 24000, 16000}, {44100, 48000, 32000}};
	static const int aacRates[13] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
	MediaInfo m;
	unsigned char b[10];
	memset(&m, 0, sizeof m);
	FILE *f = path != NULL ? fopen(path, "rb") : NULL;
	if (f == NULL) {
		return m;
	}
	fseek(f, 0, SEEK_END);
	long size = ftell(f), pos = 0;
	fseek(f, 0, SEEK_SET);
	if (fread(b, 1, 10, f) == 10 && !memcmp(b + 4, "ftyp", 4)) {
		int kind = 0;
		readBoxes(f, 0, size, &m, &kind);
		m.videoSecs = m.frames > 0 ? m.videoSecs : 0;
	} else {
		if (!memcmp(b, "ID3", 3)) {
			pos = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		}
		for (; pos + 7 < size && fseek(f, pos, SEEK_SET) == 0 && fread(b, 1, 7, f) == 7; pos++) {
			int layer = (b[1] >> 1) & 3;
			if (b[0] != 0xff || (b[1] & 0xe0) != 0xe0) {
				continue;
			}
			if (layer == 1 && mp3Kbps[(b[1] & 0x08) ? 0 : 1][b[2] >> 4] > 0 && ((b[2] >> 2) & 3) < 3) {
				int mpeg1 = (b[1] & 0x08) != 0;
				int rate = mp3Rates[(b[1] >> 3) & 3][(b[2] >> 2) & 3];
				unsigned char x[200];
				size_t i, n = fread(x, 1, sizeof x, f);
				m.hasAudio = 1;
				m.audioCodec = CODEC_MP3;
				m.durationMs = (int) ((size - pos) * 8 / mp3Kbps[mpeg1 ? 0 : 1][b[2] >> 4]);
				/* A Xing/Info header in the first frame gives the frame count (VBR or not). */
				for (i = 0; i + 12 <= n; i++) {
					if ((!memcmp(x + i, "Xing", 4) || !memcmp(x + i, "Info", 4)) && (x[i + 7] & 1)) {
						m.durationMs = (int) ((double) be32(x + i + 8) * (mpeg1 ? 1152 : 576) * 1000 / rate);
						break;
					}
				}
			} else if (layer == 0 && (b[1] & 0xf0) == 0xf0 && ((b[2] >> 2) & 15) < 13) {
				int rate = aacRates[(b[2] >> 2) & 15];
				long frames = 0, len;
				while (fseek(f, pos, SEEK_SET) == 0 && fread(b, 1, 7, f) == 7 && b[0] == 0xff && (b[1] & 0xf6) == 0xf0
						&& (len = ((b[3] & 3) << 11) | (b[4] << 3) | (b[5] >> 5)) > 7) {
					frames++;
					pos += len;
				}
				m.hasAudio = 1;
				m.audioCodec = CODEC_AAC;
				m.durationMs = (int) (frames * 1024 * 1000 / rate);
			}
			break;
		}
	}
	fclose(f);
	return m;
}

static MediaInfo readMediaInfo(JNIEnv *env, jstring path)
{
	const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	MediaInfo m = readFileInfo(p);
	if (p != NULL) {
		(*env)->ReleaseStringUTFChars(env, path, p);
	}
	return m;
}

static int copyFile(const char *src, const char *dst)
{
	char buf[65536];
	size_t n;
	FILE *in = fopen(src, "rb"), *out = in != NULL ? fopen(dst, "wb") : NULL;
	if (out == NULL) {
		if (in != NULL) {
			fclose(in);
		}
		return -1;
	}
	while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
		fwrite(buf, 1, n, out);
	}
	fclose(in);
	fclose(out);
	return 0;
}

static jobject field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	jfieldID id = obj != NULL ? (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig) : NULL;
	if (id == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	return (*env)->GetObjectField(env, obj, id);
}

static int listSize(JNIEnv *env, jobject list)
{
	return list == NULL ? 0 : (*env)->CallIntMethod(env, list,
			(*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "size", "()I"));
}

static jstring listGet(JNIEnv *env, jobject list, int i)
{
	return (jstring) (*env)->CallObjectMethod(env, list,
			(*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/List"), "get", "(I)Ljava/lang/Object;"), i);
}

/* Copies the file src to dst (Java strings); 0 when done. */
static int copyPath(JNIEnv *env, jstring src, jstring dst)
{
	int res = -1;
	if (src == NULL || dst == NULL || (*env)->GetStringUTFLength(env, dst) == 0) {
		return res;
	}
	const char *s = (*env)->GetStringUTFChars(env, src, NULL);
	const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
	res = copyFile(s, d);
	(*env)->ReleaseStringUTFChars(env, src, s);
	(*env)->ReleaseStringUTFChars(env, dst, d);
	return res;
}

/* Copies input i (or the last input) of the list in to each path of the list out; 0 when all copied. */
static int copyEach(JNIEnv *env, jobject in, jobject out)
{
	int i, res = 0, n = listSize(env, in);
	for (i = 0; n > 0 && i < listSize(env, out); i++) {
		res |= copyPath(env, listGet(env, in, i < n ? i : n - 1), listGet(env, out, i));
	}
	return res;
}

/* Progress of the last job as [total, done]: the copy is done at once. */
static jint progress = 0;

/* A trim, compress, speed, split or merge job: its input copied to each output path it names. */
static jint runEditJob(JNIEnv *env, jobject data)
{
	jobject in = field(env, data, "inputFilePath", "Ljava/util/ArrayList;");
	int res = copyEach(env, in, field(env, data, "trimFilePath", "Ljava/util/ArrayList;"))
			| copyEach(env, in, field(env, data, "splitOutputFilePath", "Ljava/util/ArrayList;"))
			| copyEach(env, in, field(env, data, "mergeOutputFilePath", "Ljava/util/ArrayList;"));
	progress = 100;
	return res == 0 ? 0 : -1;
}

/* com.obsavel.videoeditor.activity.Tools */

JNIEXPORT void JNICALL Java_com_obsavel_videoeditor_activity_Tools_getVideoClipInfo(JNIEnv *env, jclass cls, jstring path)
{
	progress = 0;
}

JNIEXPORT void JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeGetTranscodingRunningInfo(JNIEnv *env, jclass cls, jintArray info)
{
	jint v[2] = {progress, progress};
	if (info != NULL && (*env)->GetArrayLength(env, info) >= 2) {
		(*env)->SetIntArrayRegion(env, info, 0, 2, v);
	}
}

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeVideoSlowOrFastMotion(JNIEnv *env, jclass cls, jobject data)
{
	return runEditJob(env, data);
}

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeVideoCompress(JNIEnv *env, jclass cls, jobject data)
{
	return runEditJob(env, data);
}

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeAVTrim(JNIEnv *env, jclass cls, jobject data)
{
	return runEditJob(env, data);
}

/* A 8x8 grey JPEG, written as the frame the snapshot takes. */
static const unsigned char greyJpeg[] = {
	0xff,0xd8,0xff,0xe0,0x00,0x10,0x4a,0x46,0x49,0x46,0x00,0x01,0x02,0x00,0x00,0x01,
	0x00,0x01,0x00,0x00,0xff,0xdb,0x00,0x43,0x00,0x08,0x06,0x06,0x07,0x06,0x05,0x08,
	0x07,0x07,0x07,0x09,0x09,0x08,0x0a,0x0c,0x14,0x0d,0x0c,0x0b,0x0b,0x0c,0x19,0x12,
	0x13,0x0f,0x14,0x1d,0x1a,0x1f,0x1e,0x1d,0x1a,0x1c,0x1c,0x20,0x24,0x2e,0x27,0x20,
	0x22,0x2c,0x23,0x1c,0x1c,0x28,0x37,0x29,0x2c,0x30,0x31,0x34,0x34,0x34,0x1f,0x27,
	0x39,0x3d,0x38,0x32,0x3c,0x2e,0x33,0x34,0x32,0xff,0xc0,0x00,0x0b,0x08,0x00,0x08,
	0x00,0x08,0x01,0x01,0x11,0x00,0xff,0xc4,0x00,0x1f,0x00,0x00,0x01,0x05,0x01,0x01,
	0x01,0x01,0x01,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x01,0x02,0x03,0x04,
	0x05,0x06,0x07,0x08,0x09,0x0a,0x0b,0xff,0xc4,0x00,0xb5,0x10,0x00,0x02,0x01,0x03,
	0x03,0x02,0x04,0x03,0x05,0x05,0x04,0x04,0x00,0x00,0x01,0x7d,0x01,0x02,0x03,0x00,
	0x04,0x11,0x05,0x12,0x21,0x31,0x41,0x06,0x13,0x51,0x61,0x07,0x22,0x71,0x14,0x32,
	0x81,0x91,0xa1,0x08,0x23,0x42,0xb1,0xc1,0x15,0x52,0xd1,0xf0,0x24,0x33,0x62,0x72,
	0x82,0x09,0x0a,0x16,0x17,0x18,0x19,0x1a,0x25,0x26,0x27,0x28,0x29,0x2a,0x34,0x35,
	0x36,0x37,0x38,0x39,0x3a,0x43,0x44,0x45,0x46,0x47,0x48,0x49,0x4a,0x53,0x54,0x55,
	0x56,0x57,0x58,0x59,0x5a,0x63,0x64,0x65,0x66,0x67,0x68,0x69,0x6a,0x73,0x74,0x75,
	0x76,0x77,0x78,0x79,0x7a,0x83,0x84,0x85,0x86,0x87,0x88,0x89,0x8a,0x92,0x93,0x94,
	0x95,0x96,0x97,0x98,0x99,0x9a,0xa2,0xa3,0xa4,0xa5,0xa6,0xa7,0xa8,0xa9,0xaa,0xb2,
	0xb3,0xb4,0xb5,0xb6,0xb7,0xb8,0xb9,0xba,0xc2,0xc3,0xc4,0xc5,0xc6,0xc7,0xc8,0xc9,
	0xca,0xd2,0xd3,0xd4,0xd5,0xd6,0xd7,0xd8,0xd9,0xda,0xe1,0xe2,0xe3,0xe4,0xe5,0xe6,
	0xe7,0xe8,0xe9,0xea,0xf1,0xf2,0xf3,0xf4,0xf5,0xf6,0xf7,0xf8,0xf9,0xfa,0xff,0xda,
	0x00,0x08,0x01,0x01,0x00,0x00,0x3f,0x00,0xe7,0xeb,0xff,0xd9,
};

JNIEXPORT jint JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeSnapshot(JNIEnv *env, jclass cls, jobject project)
{
	jstring out = (jstring) field(env, field(env, project, "mProjdata",
			"Lorg/dradelor/videoeditor/database/ProjectDatabase$ProjectData;"), "outputFilePath", "Ljava/lang/String;");
	const char *p = out != NULL ? (*env)->GetStringUTFChars(env, out, NULL) : NULL;
	FILE *f = p != NULL ? fopen(p, "wb") : NULL;
	if (p != NULL) {
		(*env)->ReleaseStringUTFChars(env, out, p);
	}
	if (f == NULL) {
		return -1;
	}
	fwrite(greyJpeg, 1, sizeof greyJpeg, f);
	fclose(f);
	return 0;
}

JNIEXPORT jfloat JNICALL Java_com_obsavel_videoeditor_activity_Tools_getVideoFPS(JNIEnv *env, jclass cls, jstring path)
{
	MediaInfo m = readMediaInfo(env, path);
	return m.videoSecs > 0 ? (jfloat) (m.frames / m.videoSecs) : 0.0f;
}

/* [width, height, rotation (0), duration ms, has audio (1/0), audio codec id]. */
JNIEXPORT jintArray JNICALL Java_com_obsavel_videoeditor_activity_Tools_getVideoRealWidthHeight(JNIEnv *env, jclass cls, jstring path)
{
	MediaInfo m = readMediaInfo(env, path);
	jint v[6] = {m.width, m.height, 0, m.durationMs, m.hasAudio, m.audioCodec};
	jintArray a = (*env)->NewIntArray(env, 6);
	if (a != NULL) {
		(*env)->SetIntArrayRegion(env, a, 0, 6, v);
	}
	return a;
}

JNIEXPORT void JNICALL Java_com_obsavel_videoeditor_activity_Tools_nativeAbortTranscoding(JNIEnv *env, jclass cls)
{
}

/* org.melvetor.danmaku.player.VideoMuxer */

JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAudioVideoMux(JNIEnv *env, jclass cls, jobject info)
{
	copyPath(env, (jstring) field(env, info, "videoClipPath", "Ljava/lang/String;"),
			(jstring) field(env, info, "outputFilePath", "Ljava/lang/String;"));
}

JNIEXPORT void JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAVSplit(JNIEnv *env, jclass cls, jobject info)
{
	jobject in = field(env, info, "inputMediaClipPath", "Ljava/util/ArrayList;");
	copyEach(env, in, field(env, info, "outputTrimMediaClipPath", "Ljava/util/ArrayList;"));
	copyEach(env, in, field(env, info, "outputAudioClipPath", "Ljava/util/ArrayList;"));
}

/* The merged audio is a copy of the first input, or of the blank audio when there is none. */
JNIEXPORT jboolean JNICALL Java_org_melvetor_danmaku_player_VideoMuxer_nativeAudioMerge(JNIEnv *env, jclass cls, jobject info)
{
	jobject in = field(env, info, "inputMediaClipPath", "Ljava/util/ArrayList;");
	jstring src = listSize(env, in) > 0 ? listGet(env, in, 0)
			: (jstring) field(env, info, "oneMinueBlankAudioPath", "Ljava/lang/String;");
	return copyPath(env, src, (jstring) field(env, info, "mergedAudioClipPath", "Ljava/lang/String;")) == 0;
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

/* hl.productor.fxlib.VideoEncoder: the frames it is given are written as they are to the file. */

static FILE *encFile = NULL;

static void closeEncFile(void)
{
	if (encFile != NULL) {
		fclose(encFile);
		encFile = NULL;
	}
}

static jboolean writeFrame(JNIEnv *env, jobject frame)
{
	void *p = frame != NULL ? (*env)->GetDirectBufferAddress(env, frame) : NULL;
	jlong n = frame != NULL ? (*env)->GetDirectBufferCapacity(env, frame) : -1;
	return encFile != NULL && p != NULL && n > 0 && fwrite(p, 1, (size_t) n, encFile) == (size_t) n;
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_AllocEncodingBuffer(JNIEnv *env, jclass cls, jint size)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_ReleaseEncodingBuffer(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_newEncFile(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
	closeEncFile();
	if (p != NULL) {
		encFile = fopen(p, "wb");
		(*env)->ReleaseStringUTFChars(env, path, p);
	}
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
	return writeFrame(env, frame);
}

JNIEXPORT jboolean JNICALL Java_hl_productor_fxlib_VideoEncoder_encodeFramefromRgb32(JNIEnv *env, jclass cls, jobject frame)
{
	return writeFrame(env, frame);
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_endEncode(JNIEnv *env, jclass cls)
{
	closeEncFile();
}

JNIEXPORT void JNICALL Java_hl_productor_fxlib_VideoEncoder_AbortEncode(JNIEnv *env, jclass cls)
{
	closeEncFile();
}
