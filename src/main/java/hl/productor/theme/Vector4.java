package hl.productor.theme;

public class Vector4
{
	public float x = 0.0f;
	public float y = 0.0f;
	public float z = 0.0f;
	public float w = 0.0f;

	public Vector4()
	{

	}

	public Vector4(float x, float y, float z, float w)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	/**
	 * The array must hold at least four values; extra entries are ignored.
	 */
	public Vector4(float[] val)
	{
		this.x = val[0];
		this.y = val[1];
		this.z = val[2];
		this.w = val[3];
	}

}
