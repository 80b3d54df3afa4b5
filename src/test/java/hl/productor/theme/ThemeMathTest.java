package hl.productor.theme;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The theme engine's math: curve sampling, quaternion rotation, ortho projection and matrix order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeMathTest {

	@Test
	public void curveInterpolatesSamplesAndHoldsTheLastValue() {
		Curve c = new Curve();
		c.values = new float[] { 0, 10, 20 };
		// normalized time 0.125 of 4 units is sample position 0.5
		assertEquals(5f, c.sample(0.125f, 4), 1e-5);
		assertEquals(10f, c.sample(0.25f, 4), 1e-5);
		// between the last sample and the end the last value holds, and so it does past the end
		assertEquals(20f, c.sample(0.625f, 4), 1e-5);
		assertEquals(20f, c.sample(1f, 4), 1e-5);
	}

	@Test
	public void quarterTurnAboutZTurnsXIntoY() {
		Mat4 m = new Mat4();
		float s = (float) Math.sin(Math.PI / 4);
		m.setRotation(new Vector4(0, 0, s, s));
		Vector4 v = Mat4.transform(m, new Vector4(1, 0, 0, 1));
		assertEquals(0f, v.x, 1e-5);
		assertEquals(1f, v.y, 1e-5);
		assertEquals(0f, v.z, 1e-5);
		assertEquals(1f, v.w, 1e-5);
	}

	@Test
	public void orthoMapsTheBoxCornersToClipSpace() {
		Mat4 p = Mat4.ortho(-5f, 5f, 5f, -5f);
		Vector4 corner = Mat4.transform(p, new Vector4(5, 5, 0, 1));
		assertEquals(1f, corner.x, 1e-5);
		assertEquals(1f, corner.y, 1e-5);
		Vector4 other = Mat4.transform(p, new Vector4(-5, -5, 0, 1));
		assertEquals(-1f, other.x, 1e-5);
		assertEquals(-1f, other.y, 1e-5);
	}

	@Test
	public void multiplyAppliesTheRightMatrixFirst() {
		Mat4 t = new Mat4();
		t.translate(new Vec3(new float[] { 1, 2, 3 }));
		Mat4 sc = new Mat4();
		sc.scale(new Vec3(new float[] { 2, 2, 2 }));
		Vector4 v = Mat4.transform(Mat4.multiply(t, sc), new Vector4(1, 1, 1, 1));
		// scaled first to (2,2,2), then moved
		assertEquals(3f, v.x, 1e-5);
		assertEquals(4f, v.y, 1e-5);
		assertEquals(5f, v.z, 1e-5);
		Mat4 tt = t.transpose();
		assertEquals(1f, tt.data[3], 1e-5);
		assertEquals(0f, tt.data[12], 1e-5);
	}
}
