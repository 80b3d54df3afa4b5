package hl.productor.theme;

public class Camera2
{
	public String name = "";
	public float size = 0.0f;
	public Mat4 projectionMatrix = null;
	public Mat4 viewMatrix = null;
}
