/*
 * Mutable three-float vector; the array constructor reads only the first three elements.
 */
package hl.productor.theme;

public class Vec3
{
	public float x = 0.0f;
	public float y = 0.0f;
	public float z = 0.0f;

	public Vec3()
	{

	}
	
	public Vec3(float[] val)
	{
		this.x = val[0];
		this.y = val[1];
		this.z = val[2];		
	}

}
