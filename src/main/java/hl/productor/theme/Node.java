package hl.productor.theme;

public class Node
{
	public String name = "";
	public Node parent = null;
	public Node[] children = null;
	public Animation2 animation = null;
	/**
	 * Column-major, as android.opengl.Matrix uses; null when the node has no valid matrix.
	 */
	public Mat4 localMatrix = null;
	public Sprite sprite = null;
	public Vector4 color = null;
	public float startTime = 0.0f;
}
