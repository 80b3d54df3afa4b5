package hl.productor.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import hl.productor.pass.ColorPass;
import hl.productor.pass.MattePass;
import hl.productor.pass.MultiplyLayer;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A theme file written here is parsed by ThemeLoader and played by ThemeRenderer's screen choice
 * and transform step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeLoaderTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	ThemeLoader loader;

	static final String THEME = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<theme>\n"
			+ "<scene frame_rate=\"25\" duration=\"4\" play_mode=\"1\"/>\n"
			+ "<camera name=\"main\" size=\"5\"><view_matrix>1,0,0,0,0,1,0,0,0,0,1,0,0,0,9,1</view_matrix></camera>\n"
			+ "<textures><texture id=\"7\" file=\"missing.png\"/></textures>\n"
			+ "<sprites><sprite name=\"s\" id=\"3\" texture=\"7\"><vertices>0,0,1,0,1,1</vertices>"
			+ "<uv>0,0,1,0,1,1</uv><triangle>0,1,2</triangle></sprite></sprites>\n"
			+ "<materials>\n"
			+ "<material shader=\"texture\" texture_id=\"0\" offset=\"0.25,0.5\" scale=\"0.5,0.5\" color=\"1,1,1,0.5\"/>\n"
			+ "<material shader=\"blend_multiply\" texture_id=\"0\" offset=\"0,0\" scale=\"1,1\" color=\"1,1,1,1\"/>\n"
			+ "<material shader=\"matte\" texture_id=\"0\" mask_id=\"2\" color=\"1,1,1,1\"/>\n"
			+ "<material shader=\"bogus\"/>\n"
			+ "</materials>\n"
			+ "<meshes><mesh vertex_count=\"3\" triangle_count=\"1\"><vertices>0,0,0,1,0,0,1,1,0</vertices>"
			+ "<uvs>0,0,1,0,1,1</uvs><triangles>0,1,2</triangles></mesh></meshes>\n"
			+ "<screens>\n"
			+ "<screen name=\"wide\" aspect=\"1.7778\">\n"
			+ "<node name=\"root\"><matrix>1,0,0,2;0,1,0,3;0,0,1,4;0,0,0,1</matrix>"
			+ "<node name=\"child\"><sprite sprite=\"3\" color=\"1,0,0,1\" start=\"0.5\"/></node></node>\n"
			+ "<object name=\"o\" type=\"mesh\" material_id=\"0\" mesh_id=\"0\">"
			+ "<transform position=\"0,2,3\" scale=\"1,1,1\" rotation=\"0,0,0,1\"/>"
			+ "<curve name=\"position.x\">0,1,2</curve><mceobject SubU=\"4\" SubV=\"2\"/></object>\n"
			+ "</screen>\n"
			+ "<screen name=\"square\" aspect=\"1\"></screen>\n"
			+ "</screens>\n"
			+ "</theme>\n";

	@Before
	public void loadTheme() throws Exception {
		File f = new File(dir.getRoot(), "data.xml");
		FileWriter w = new FileWriter(f);
		w.write(THEME);
		w.close();
		loader = new ThemeLoader();
		assertTrue(loader.load(f.getPath()));
	}

	@Test
	public void sceneCameraAndMaterialsAreRead() {
		assertEquals(25f, loader.frameRate, 0);
		assertEquals(4f, loader.duration, 0);
		assertEquals(1, loader.playMode);
		assertEquals("main", loader.camera.name);
		// camera matrices are kept as written, not transposed
		assertEquals(9f, loader.camera.viewMatrix.data[14], 0);

		assertEquals(4, loader.materials.length);
		ColorPass texture = (ColorPass) loader.materials[0];
		assertSame(LayerType.Texture, texture.layerType);
		assertEquals(0.25f, texture.offset.x, 0);
		assertEquals(0.5f, texture.scale.y, 0);
		assertEquals(0.5f, texture.color.w, 0);
		assertTrue(loader.materials[1] instanceof MultiplyLayer);
		assertSame(LayerType.BlendMultiply, loader.materials[1].layerType);
		assertEquals(2, ((MattePass) loader.materials[2]).matteIndex);
		// an unknown shader keeps its slot so indices match the file
		assertNull(loader.materials[3]);
		assertEquals(3, loader.meshes[0].vertexCount);
		assertEquals(9, loader.meshes[0].vertices.capacity());
	}

	@Test
	public void nodesTakeTheTransposedMatrixAndTheirSprite() {
		Screen wide = loader.screens[0];
		assertEquals("wide", wide.name);
		// row-major translation in the file lands in column-major slots 12-14
		assertEquals(2f, wide.root.localMatrix.data[12], 0);
		assertEquals(3f, wide.root.localMatrix.data[13], 0);
		assertEquals(4f, wide.root.localMatrix.data[14], 0);
		Node child = wide.root.children[0];
		assertSame(wide.root, child.parent);
		assertEquals(3, child.sprite.id);
		assertEquals(1f, child.color.x, 0);
		assertEquals(0.5f, child.startTime, 0);

		loader.link();
		// sprites find their texture by the texture's id attribute
		assertSame(loader.textures[0], child.sprite.texture);
	}

	@Test
	public void rendererPicksTheNearestAspectAndFollowsCurves() {
		ThemeRenderer r = new ThemeRenderer();
		r.loader = loader;
		assertEquals("wide", r.matchScreen(1920, 1080).name);
		assertEquals("square", r.matchScreen(500, 480).name);

		Screen wide = loader.screens[0];
		SceneObject o = wide.objects[0];
		assertEquals(0, o.materialIndex);
		assertSame(ObjectType.Mesh, o.type);
		assertEquals(AnimationProperty.PositionX, o.curves[0].mode);
		// t = 0.06 at 25 fps is curve position 1.5
		r.updateTransforms(wide, 0.06f);
		assertSame(loader.meshes[0], o.mesh);
		assertEquals(1.5f, o.position.x, 1e-5);
		assertEquals(1.5f, o.model.data[12], 1e-5);
		assertEquals(2f, o.model.data[13], 1e-5);
	}
}
