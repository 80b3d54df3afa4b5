package hl.productor.theme;

import hl.productor.shader.ShaderProgram;

/**
 * Base of the theme materials: the layer type picks the program (set by ThemeRenderer), textureId
 * picks the main texture and offset/scale place it in UV space.
 */
public class Material2
{
	public LayerType layerType = LayerType.Texture;
	/**
	 * An index into the theme's textures; -1 is the blank texture, -2 and -3 the renderer's two
	 * input slots, -999 keeps the current texture.
	 */
	public int textureId = -1;
	public Vec2 offset = new Vec2();
	public Vec2 scale = new Vec2();
	public ShaderProgram program = null;
	public GlTexture texture = null;

	public Material2()
	{
		scale.x = 1.0f;
		scale.y = 1.0f;
	}

	/**
	 * Binds the program and gives it the main texture and the UV matrix; subclasses add their own
	 * values after this.
	 */
	public void prepare()
	{
		program.bind();
		if (texture != null)
		{
			program.setMainTexture(texture);
		}
		Mat4 uv = new Mat4();
		uv.translate2D(offset);
		uv.scale2D(scale);
		program.setTex0Matrix(uv);
	}

	public void updateMatte(GlTexture[] textures, GlTexture slotTex, GlTexture slotTex0, GlTexture slotTex1)
	{
		if (textureId == -1)
		{
			texture = slotTex;
		}
		else if (textureId == -2)
		{
			texture = slotTex0;
		}
		else if (textureId == -3)
		{
			texture = slotTex1;
		}
		else if (textureId != -999 && textures != null && textureId < textures.length)
		{
			texture = textures[textureId];
		}
	}
}
