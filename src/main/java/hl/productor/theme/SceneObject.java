package hl.productor.theme;

/**
 * An object of a theme screen: a mesh drawn with a material, placed by position, rotation
 * (a unit quaternion) and scale, animated by curves, and able to show one cell of a subU x subV
 * sprite sheet.
 */
public class SceneObject
{
	public String name = "";
	public ObjectType type = null;
	public int materialIndex = -1;
	public int meshIndex = -1;
	public Vec3 position = new Vec3();
	public Vec3 scale = new Vec3(new float[] { 1, 1, 1 });
	public Vector4 rotation = new Vector4(0, 0, 0, 1);
	public Curve[] curves = null;
	public int subU = -1;
	public int subV = -1;

	public Mesh mesh = null;
	public Material2 material = null;
	public float frame = 0.0f;
	public float cols = 1.0f;
	public float rows = 1.0f;
	public Mat4 model = new Mat4();
	public boolean drawn = false;
	public float depth = 0.0f;

	/**
	 * Takes the sprite sheet grid from subU and subV (1 x 1 when missing) and builds the model
	 * matrix from the loaded transform.
	 */
	public void init()
	{
		cols = subU > 0 ? subU : 1;
		rows = subV > 0 ? subV : 1;
		updateMatrix();
	}

	/**
	 * model = translation * rotation * scale.
	 */
	public void updateMatrix()
	{
		Mat4 t = new Mat4();
		t.translate(position);
		Mat4 r = new Mat4();
		r.setRotation(rotation);
		Mat4 m = Mat4.multiply(t, r);
		m.scale(scale);
		model = m;
	}
}
