package hl.productor.theme;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Sprite
{
	public String name = "";
	public int id = -1;
	/**
	 * The id attribute of the texture this sprite shows; ThemeLoader.link resolves it into texture.
	 */
	public int textureId = -1;
	public GlTexture texture = null;
	public FloatBuffer vertices = null;
	public FloatBuffer uvs = null;
	public IntBuffer triangles = null;
}
