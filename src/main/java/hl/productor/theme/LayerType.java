package hl.productor.theme;

/**
 * How a material draws; ThemeRenderer picks the shader program from it.
 */
public enum LayerType
{
	Texture, Color, Matte, BlendAdditive, BlendMultiply
}
