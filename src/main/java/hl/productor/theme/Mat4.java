/*
 * Wraps a column-major float[16] for android.opengl.Matrix: translate and scale post-multiply data
 * in place, while transpose, ortho and multiply return new matrices. The array constructor keeps
 * the given array itself.
 */
package hl.productor.theme;

import android.opengl.Matrix;

public class Mat4
{
	public float[] data = null;

	
	
	public Mat4()
	{
		data = new float[16];
		Matrix.setIdentityM(data, 0);		
	}
	
	public Mat4(float[] values)
	{
		data = values;
	}
	
	public void setIdentity()
	{
		Matrix.setIdentityM(data, 0);
	}
	
	public void translate(Vec3 vt)
	{
		Matrix.translateM(data, 0,  vt.x, vt.y, vt.z);
	}
	
	public void translate2D(Vec2 vt)
	{
		Matrix.translateM(data, 0,  vt.x, vt.y, 0.0f);
	}
	
	public void setRotation(Vector4 q)
	{
		// Writes only the upper 3x3 from a unit quaternion; the translation column and last row
		// keep their old values.
		float x2 = q.x * q.x;
	    float xy = q.x * q.y;
	    float xz = q.x * q.z;
	    float xw = q.x * q.w;
	 
	    float y2 = q.y * q.y;
	    float yz = q.y * q.z;
	    float yw = q.y * q.w;
	 
	    float z2 = q.z * q.z;
	    float zw = q.z * q.w;

	    data[0] = 1 - 2 * ( y2 + z2 );
	    data[4] = 2 * ( xy - zw );
	    data[8] = 2 * ( xz + yw );
	    data[1] = 2 * ( xy + zw );
	    data[5] = 1 - 2 * ( x2 + z2 );
	    data[9] = 2 * ( yz - xw );
	    data[2] = 2 * ( xz - yw );
	    data[6] = 2 * ( yz + xw );
	    data[10] = 1 - 2 * ( x2 + y2 );	
	}
	
	public void scale(Vec3 s)
	{
		Matrix.scaleM(data, 0, s.x,  s.y, s.z);
	}
	
	public void scale2D(Vec2 s)
	{
		Matrix.scaleM(data, 0, s.x,  s.y, 1.0f);		
	}

	public Mat4 transpose()
	{
		Mat4 m = new Mat4();
		Matrix.transposeM(m.data, 0, data, 0);
		return m;
	}
	
	public static Mat4 ortho(float left, float right, float top, float bottom)
	{
		float[] data = new float[16];
		// top and bottom arrive in the opposite order to orthoM and are passed as bottom, top;
		// depth runs from -1000 to 1000.
		Matrix.orthoM(data, 0, left, right,bottom, top, -1000,1000);  
		return new Mat4(data);
	}
	
	public static Mat4 multiply(Mat4 m0, Mat4 m1)
	{
		float[] data = new float[16];
		// Result is m0 * m1, so m1 is applied to a vector first.
		Matrix.multiplyMM(data, 0, m0.data, 0, m1.data, 0);
		return new Mat4(data);
	}

	public static Vector4 transform(Mat4 m, Vector4 v)
	{
	    	float[] in = new float[4];
	    	in[0] = v.x;
	    	in[1] = v.y;
	    	in[2] = v.z;
	    	in[3] = v.w;
	    	
	    	float[] out = new float[4];
	    	
	    	Matrix.multiplyMV(out, 0, m.data, 0, in, 0);
	    	
	    	return new Vector4(out[0], out[1], out[2], out[3]);
	}
}
