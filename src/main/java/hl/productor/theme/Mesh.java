package hl.productor.theme;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Mesh
{
	public int vertexCount = 0;
	public int triangleCount = 0;
	public FloatBuffer vertices = null;
	public FloatBuffer uvs = null;
	public IntBuffer triangles = null;
}
