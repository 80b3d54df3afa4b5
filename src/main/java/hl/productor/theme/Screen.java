package hl.productor.theme;

/**
 * One layout of a theme for one aspect ratio (width / height).
 */
public class Screen
{
	public String name = "";
	public float aspect = 0.0f;
	public Node root = null;
	public SceneObject[] objects = null;
	public Mat4 projectionMatrix = new Mat4();
	public Mat4 viewMatrix = new Mat4();
}
