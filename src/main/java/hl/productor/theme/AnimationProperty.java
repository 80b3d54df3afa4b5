package hl.productor.theme;

/**
 * The value a curve drives, named after the curve's name attribute in the theme file.
 */
public enum AnimationProperty
{
	Unkown,
	PositionX, PositionY, PositionZ,
	RotationX, RotationY, RotationZ, RotationW,
	ScaleX, ScaleY, ScaleZ,
	SpritePosition,
	ColorR, ColorG, ColorB, ColorA
}
