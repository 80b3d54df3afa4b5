package hl.productor.theme;

public class Vec2
{
	public float x = 0.0f;
	public float y = 0.0f;

	public Vec2()
	{

	}

}
