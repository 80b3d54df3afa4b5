package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A GL 2D texture the engine puts media into: bitmaps and decoded frame buffers are uploaded into
 * it, and video frames (an external OES texture) are drawn into it. It can also read the current
 * frame back into a pixel buffer for export. pixelFormat is the surface format: 1 = RGB565,
 * 2 = RGBA8888.
 */
public class Texture {
	public static int pixelFormat = 2;
	public static float bgRed = 0.0f;
	public static float bgGreen = 0.0f;
	public static float bgBlue = 0.0f;
	/**
	 * Counts the frames put into textures since the last init or reset by the caller.
	 */
	public static int frameCounter = 0;

	static ShaderProgram videoCopy = null;
	static Quad videoQuad = null;

	int textureId = -1;
	int framebufferId = -1;
	int width = 0;
	int height = 0;
	int rotation = 0;
	float angle = 0.0f;
	Texture background = null;
	ByteBuffer buffer = null;
	/**
	 * Whether the last content came from a bitmap (a still image) rather than video.
	 */
	boolean fromBitmap = false;

	public Texture() {
	}

	/**
	 * Wraps a GL texture made elsewhere, for example the external texture of a SurfaceTexture.
	 */
	public Texture(int id) {
		textureId = id;
	}

	/**
	 * Starts a new GL context: the copy program of the old context is dropped and the frame count
	 * restarts.
	 */
	public static void init() {
		videoCopy = null;
		videoQuad = null;
		frameCounter = 0;
	}

	/**
	 * Creates the GL texture when there is none yet.
	 */
	public void load() {
		if (textureId <= 0) {
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			textureId = ids[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}

	public boolean isValid() {
		return textureId > 0;
	}

	public int getTextureId() {
		return textureId;
	}

	/**
	 * Probes whether this GPU takes 24-bit RGB texture uploads: 1 when it does (decode to RGB24),
	 * 0 otherwise (decode to RGB565).
	 */
	public int getRgbFormatFlag() {
		load();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, 2, 2, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, null);
		return GLES20.glGetError() == GLES20.GL_NO_ERROR ? 1 : 0;
	}

	public void setRotation(int degrees) {
		rotation = degrees;
	}

	public void setAngle(float a) {
		angle = a;
	}

	/**
	 * The texture shown behind this one where the frame does not cover the output.
	 */
	public void setBackground(Texture t) {
		background = t;
	}

	public void reset() {
		rotation = 0;
		angle = 0.0f;
		background = null;
	}

	/**
	 * Uploads the bitmap; with mipmap the texture also gets mipmaps for smooth downscaling (lookup
	 * tables must not have them). Returns false for a missing or recycled bitmap.
	 */
	public boolean updateFromBitmap(Bitmap bitmap, boolean mipmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		load();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		if (mipmap) {
			GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		} else {
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		}
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		fromBitmap = true;
		frameCounter++;
		return true;
	}

	/**
	 * Uploads the part of the bitmap at (x, y) of size w x h, clipped to the bitmap.
	 */
	public boolean updateFromSubBitmap(Bitmap bitmap, int x, int y, int w, int h) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		x = Math.max(0, Math.min(x, bitmap.getWidth() - 1));
		y = Math.max(0, Math.min(y, bitmap.getHeight() - 1));
		w = Math.max(1, Math.min(w, bitmap.getWidth() - x));
		h = Math.max(1, Math.min(h, bitmap.getHeight() - y));
		Bitmap part = Bitmap.createBitmap(bitmap, x, y, w, h);
		boolean ok = updateFromBitmap(part, true);
		if (part != bitmap) {
			part.recycle();
		}
		return ok;
	}

	static int bytesPerDecodedPixel() {
		return DisplayInfo.videoDecFmtIsRGB24OrNot == 1 ? 3 : 2;
	}

	/**
	 * Uploads a decoded frame of w x h pixels, RGB24 or RGB565 as DisplayInfo.videoDecFmtIsRGB24OrNot
	 * says.
	 */
	public void updateFromBuffer(int w, int h, ByteBuffer data) {
		load();
		data.position(0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		if (bytesPerDecodedPixel() == 3) {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, data);
		} else {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, w, h, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, data);
		}
		width = w;
		height = h;
		fromBitmap = false;
		frameCounter++;
	}

	/**
	 * Uploads the sw x sh part at (x, y) of a decoded w x h frame.
	 */
	public void updateFromSubBuffer(ByteBuffer data, int w, int h, int x, int y, int sw, int sh) {
		int bpp = bytesPerDecodedPixel();
		x = Math.max(0, Math.min(x, w - 1));
		y = Math.max(0, Math.min(y, h - 1));
		sw = Math.max(1, Math.min(sw, w - x));
		sh = Math.max(1, Math.min(sh, h - y));
		ByteBuffer part = ByteBuffer.allocateDirect(sw * sh * bpp).order(ByteOrder.nativeOrder());
		byte[] row = new byte[sw * bpp];
		for (int r = 0; r < sh; r++) {
			data.position(((y + r) * w + x) * bpp);
			data.get(row);
			part.put(row);
		}
		updateFromBuffer(sw, sh, part);
	}

	public void captureFromVideo(Texture video, float[] matrix, int w, int h) {
		captureFromSubVideo(video, matrix, w, h, 0, 0, w, h);
	}

	/**
	 * Draws the sw x sh part at (x, y) of a w x h video frame (an external OES texture with its
	 * SurfaceTexture transform) into this texture.
	 */
	public void captureFromSubVideo(Texture video, float[] matrix, int w, int h, int x, int y, int sw, int sh) {
		if (w <= 0 || h <= 0 || sw <= 0 || sh <= 0) {
			return;
		}
		load();
		if (width != sw || height != sh) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, sw, sh, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			width = sw;
			height = sh;
		}
		if (framebufferId <= 0) {
			int[] ids = new int[1];
			GLES20.glGenFramebuffers(1, ids, 0);
			framebufferId = ids[0];
		}
		if (videoCopy == null) {
			videoCopy = new ShaderProgram("uniform mat4 video_matrix;\n"
					+ "uniform vec4 crop;\n"
					+ "void main(){\n"
					+ "gl_Position=vec4(hlv_position.xy,0,1);\n"
					+ "vec4 uv=vec4(crop.x+hlv_texcoord.x*crop.z,crop.y+hlv_texcoord.y*crop.w,0,1);\n"
					+ "uv.y=1.0-uv.y;\n"
					+ "hlf_texcoord=(video_matrix*uv).xy;\n"
					+ "}\n", "");
			videoCopy.setFragmentShader("#version 100\n"
					+ "#extension GL_OES_EGL_image_external : require\n"
					+ "precision mediump float;\n"
					+ "varying vec2 hlf_texcoord;\n"
					+ "uniform samplerExternalOES sTexture1;\n"
					+ "void main(){\n"
					+ "gl_FragColor=texture2D(sTexture1,hlf_texcoord);\n"
					+ "}\n");
			videoQuad = new Quad(2.0f, 2.0f);
		}
		if (!videoCopy.isLoaded()) {
			videoCopy.load();
		}
		int[] viewport = new int[4];
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
		GLES20.glViewport(0, 0, sw, sh);
		videoCopy.beginDraw();
		videoCopy.setMatrixUniform("video_matrix", matrix);
		videoCopy.setIntUniform("sTexture1", 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, video.getTextureId());
		int loc = GLES20.glGetUniformLocation(videoCopy.programId, "crop");
		if (loc >= 0) {
			GLES20.glUniform4f(loc, (float) x / w, (float) y / h, (float) sw / w, (float) sh / h);
		}
		videoQuad.draw();
		videoCopy.endDraw();
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
		fromBitmap = false;
		frameCounter++;
	}

	/**
	 * The buffer readPixels writes into.
	 */
	public void attach(ByteBuffer b) {
		buffer = b;
	}

	public ByteBuffer getBuffer() {
		return buffer;
	}

	public void clearBuffer() {
		if (buffer != null) {
			buffer.clear();
		}
	}

	/**
	 * Reads w x h pixels of the current frame into the attached buffer in the surface's format.
	 */
	public void readPixels(int w, int h) {
		if (buffer == null) {
			return;
		}
		buffer.position(0);
		if (pixelFormat == 2) {
			GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
		} else {
			GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
		}
	}

	/**
	 * Like readPixels but always RGB565, two bytes a pixel, for large captures.
	 */
	public void readPixelsCompact(int w, int h) {
		if (buffer == null) {
			return;
		}
		buffer.position(0);
		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, buffer);
	}
}
