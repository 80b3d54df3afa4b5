package hl.productor.fxlib;

import android.opengl.GLES20;

/**
 * An off-screen render target: a framebuffer drawing into a texture of the set size. zOrder places
 * a layer buffer among the others.
 */
public class Exporter {
	public int zOrder = 0;
	int width = 0;
	int height = 0;
	int allocatedWidth = 0;
	int allocatedHeight = 0;
	int framebufferId = -1;
	int[] savedFramebuffer = new int[1];
	Texture texture = new Texture();

	public Exporter() {
	}

	public Exporter(int zOrder) {
		this.zOrder = zOrder;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public Texture getTexture() {
		return texture;
	}

	/**
	 * Makes this the render target, (re)allocating the texture when the size changed; with clear
	 * the target is cleared too.
	 */
	public void bind(boolean clear) {
		texture.load();
		if (framebufferId <= 0) {
			int[] ids = new int[1];
			GLES20.glGenFramebuffers(1, ids, 0);
			framebufferId = ids[0];
		}
		if (allocatedWidth != width || allocatedHeight != height) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			allocatedWidth = width;
			allocatedHeight = height;
			texture.width = width;
			texture.height = height;
		}
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.getTextureId(), 0);
		if (clear) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
	}

	/**
	 * Goes back to the target that was bound before bind.
	 */
	public void unbind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, savedFramebuffer[0]);
	}
}
