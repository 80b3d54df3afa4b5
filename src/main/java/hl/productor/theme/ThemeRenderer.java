/*
 * Plays a loaded theme. load reads a data file through ThemeLoader, and onProgress passes each
 * time to renderFrame, wrapped by the duration when playMode is 1. Each frame assigns every
 * material a RenderState program by layer type, refreshes mattes, links the loader, and picks the
 * screen closest in aspect to the view. It then animates transforms from curves, computes depths,
 * and draws objects one at a time from the largest depth down, applying sprite and colour curves
 * per draw. Nothing is drawn until setViewSize gives non-zero sizes.
 */
package hl.productor.theme;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.LogUtil;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;

public class ThemeRenderer extends EffectBase {

	static String TAG = "VideoTheme";

	ThemeLoader loader = null;
	RenderState renderState = null;
	/**
	 * Every object draw goes through this single quad.
	 */
	Quad quad = new Quad(1, 1);

	int viewWidth = 0;
	int viewHeight = 0;

	/**
	 * Created lazily in prepare. The slot textures only wrap GL ids taken from the base class
	 * slots.
	 */
	GlTexture blankTexture = null;
	GlTexture slotTexture0 = null;
	GlTexture slotTexture1 = null;

	boolean paused = false;

	public void setViewSize(int w, int h) {
		viewWidth = w;
		viewHeight = h;
	}

	/**
	 * A 16x16 RGB_565 bitmap filled with one color. It reaches GL only when uploadToGl is called,
	 * as prepare does for the white blank texture.
	 */
	GlTexture createSolidTexture(int color) {
		GlTexture t = new GlTexture();
		Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565);
		bmp.eraseColor(color);
		t.bitmap = bmp;
		return t;
	}

	/**
	 * Returns the screen whose aspect is closest to w/h; for 1920x1080 (1.78), a 1.78 screen beats
	 * a 1.0 one. On a tie the earlier screen is kept, and null means there are no screens.
	 */
	Screen matchScreen(int w, int h) {
		Screen m = null;
		if (loader.screens != null) {
			LogUtil.debug("", "MatchScreen w=" + w + "h=" + h);
			float wantedAspect = (float) w / (float) h;
			float diff = 1000.0f;

			for (Screen s : loader.screens) {

				float ad = Math.abs(wantedAspect - s.aspect);
				if (ad < diff) {
					diff = ad;
					m = s;
				}

			}
		}
		return m;
	}

	/**
	 * Runs every frame. The caches are built once, but program assignment and matte refresh repeat
	 * for each material, so slot changes reach the materials on the next frame.
	 */
	void prepare() {
		if (renderState == null) {
			renderState = new RenderState();
		}

		if (blankTexture == null) {
			blankTexture = createSolidTexture(0xffffffff);
			blankTexture.uploadToGl();
		}

		if (slotTexture0 == null) {
			slotTexture0 = new GlTexture();
		}
		if (slotTexture1 == null) {
			slotTexture1 = new GlTexture();
		}

		if (loader.materials != null) {
			for (int a = 0; a < loader.materials.length; a++) {
				Material2 m = loader.materials[a];

				// Layer types not listed keep whatever program they already had.
				switch (m.layerType) {
				case Texture:
					m.program = renderState.textureState;
					break;
				case Color:
					m.program = renderState.effectState;
					break;
				case Matte:
					m.program = renderState.filterState;
					break;
				case BlendAdditive:
					m.program = renderState.colorState;
					break;
				case BlendMultiply:
					m.program = renderState.curveState;
					break;
				default:
					break;
				}

				if (slots[0] != null) {
					slotTexture0.glId = slots[0].getTextureId();
				}

				if (slots[1] != null) {
					slotTexture1.glId = slots[1].getTextureId();
				}

				// blankTexture is passed as slotTex, so a MattePass with matteIndex -1 gets solid
				// white. Its red channel of 1 makes the matte alpha equal to main_color.w.
				m.updateMatte(loader.textures, blankTexture, slotTexture0,
						slotTexture1);

			}
		}
	}

	/**
	 * Sprite frames run left to right, top row first, with V growing upward. For 4 cols, 2 rows
	 * and frame 5: x=1 and y=1, so offset=(0.25, 0.0) and scale=(0.25, 0.5).
	 */
	void updateSpriteUv(SceneObject s) {
		Material2 m = s.material;

		float uvUnitX = 1.0f / s.cols;
		float uvUnitY = 1.0f / s.rows;

		int frame = (int) s.frame;
		int x = frame % (int) s.cols;
		int y = frame / (int) s.cols;

		m.offset.x = x * uvUnitX;
		m.offset.y = 1.0f - (y + 1) * uvUnitY;
		m.scale.x = uvUnitX;
		m.scale.y = uvUnitY;
	}

	/**
	 * Resolves mesh and material lazily, calls the material's prepare, and sets the screen
	 * matrices. It then applies the sprite and colour curves sampled at t before drawing the quad.
	 */
	void renderObject(float t, ThemeLoader loader, Screen screen,
			SceneObject s) {
		if (s.mesh == null) {
			s.mesh = loader.meshes[s.meshIndex];
		}
		if (s.material == null) {
			s.material = loader.materials[s.materialIndex];

		}

		s.material.prepare();

		Mat4 proj = Mat4.ortho(-5.0f, 5.0f, 5.0f, -5.0f);

		s.material.program.setProjection(screen.projectionMatrix);
		s.material.program.setView(screen.viewMatrix);

		boolean sprite_updated = false;
		boolean color_updated = false;
		Mat4 model = s.model;
		// Colour curves start from opaque white, so a lone ColorA curve yields (1,1,1,a). Without
		// any colour curve, main_color keeps what the material's prepare set.
		Vector4 color = new Vector4(1, 1, 1, 1);
		if (s.curves != null) {
			for (Curve c : s.curves) {
				float value = c.sample(t, this.loader.frameRate);

				switch (c.mode) {
				case SpritePosition:
					s.frame = value;
					sprite_updated = true;
					break;
				// Any colour curve marks the colour as changed, so it reaches the shader.
				case ColorR:
					color.x = value;
					color_updated = true;
					break;
				case ColorG:
					color.y = value;
					color_updated = true;
					break;
				case ColorB:
					color.z = value;
					color_updated = true;
					break;
				case ColorA:
					color.w = value;
					color_updated = true;
					break;
				}
			}

			// offset and scale are written to the material, so objects sharing that material see
			// the last values written.
			if (sprite_updated) {
				updateSpriteUv(s);
			}
		}

		s.material.program.setModel(model);

		if (color_updated) {
			s.material.program.setMainColor(color);
		}

		quad.draw();

	}

	/**
	 * Samples the transform curves at t and rebuilds each model matrix. It stores as depth the z
	 * of the object's origin after projection*view*model, and clears the drawn flags so
	 * renderFrame draws each object once.
	 */
	void updateTransforms(Screen s, float t) {

		Vector4 tmp = new Vector4(0, 0, 0, 1);
		Vector4 tmp2;

		Mat4 tempMat = new Mat4();
		Mat4 screenMat = new Mat4();

		screenMat = Mat4.multiply(s.projectionMatrix, s.viewMatrix);

		SceneObject o;
		for (int a = 0, sl = s.objects.length; a < sl; a++) {
			o = s.objects[a];

			if (o.mesh == null) {
				o.mesh = loader.meshes[o.meshIndex];
			}
			if (o.material == null) {
				o.material = loader.materials[o.materialIndex];

			}

			o.drawn = false;

			if (o.curves != null) {
				for (Curve c : o.curves) {
					float value = c.sample(t, loader.frameRate);

					switch (c.mode) {
					case PositionX:
						o.position.x = value;
						break;
					case PositionY:
						o.position.y = value;
						break;
					case PositionZ:
						o.position.z = value;
						break;
					case ScaleX:
						o.scale.x = value;
						break;
					case ScaleY:
						o.scale.y = value;
						break;
					case ScaleZ:
						o.scale.z = value;
						break;
					case SpritePosition:
						o.frame = value;
						break;
					case RotationX:
						o.rotation.x = value;
						break;
					case RotationY:
						o.rotation.y = value;
						break;
					case RotationZ:
						o.rotation.z = value;
						break;
					case RotationW:
						o.rotation.w = value;
						break;
					}
				}
			}

			o.updateMatrix();

			tempMat = Mat4.multiply(screenMat, o.model);

			tmp2 = Mat4.transform(tempMat, tmp);
			o.depth = tmp2.z;

		}

	}

	public void renderFrame(float t) {
		// Nothing is drawn before load or after release.
		if (paused || loader == null) {
			return;
		}

		// Runs before the size check, so materials are set up even while the view size is still
		// zero.
		prepare();
		loader.link();

		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}

		Screen s = matchScreen(viewWidth, viewHeight);

		if (s == null) {
			return;
		}

		updateTransforms(s, t);

		final int count = s.objects.length;

		// draw the objects one by one, largest depth first
		for (int a = 0; a < count; a++) {

			SceneObject so = null;
			// Each pass selects the undrawn object with the largest depth, which costs count
			// squared comparisons. An object whose depth is at or below -9999 is never picked;
			// when only such objects remain, the break ends the frame.
			float nearest = -9999;
			int index = -1;

			for (int b = 0; b < count; b++) {
				so = s.objects[b];

				if (!so.drawn && so.depth > nearest) {

					nearest = so.depth;
					index = b;
				}
			}

			if (index < 0) {
				break;
			}

			so = s.objects[index];
			renderObject(t, loader, s, so);

			so.drawn = true;
		}

		// Restores standard alpha blending after the shaders' own blend modes, for whatever draws
		// next.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void applyParam(String name, String value) {

	}

	/**
	 * Returns true whatever ThemeLoader.load does, and the new loader replaces the old one.
	 */
	public boolean load(String filePath) {
		ThemeLoader lr = new ThemeLoader();
		lr.load(filePath);
		loader = lr;
		return true;
	}

	/**
	 * Expects a directory that holds data.xml.
	 */
	public static ThemeRenderer fromDirectory(String name) {
		String filename = name + "/data.xml";
		ThemeRenderer r = new ThemeRenderer();
		r.load(filename);
		return r;
	}

	@Override
	protected void onProgress(float time) {
		float tt = time;
		LogUtil.debug(TAG, "$$ OnRender time  t = " + tt);
		// playMode 1 loops: with a duration of 5, time 12.5 renders at 2.5.
		if (loader.playMode == 1) {
			tt = tt % loader.duration;
		}
		LogUtil.debug(TAG, "Video Theme OnRender time tt = " + time);
		renderFrame(tt);
	}

	/**
	 * Needs loader set. It schedules deletion of the loader's textures, but not the blank or slot
	 * textures, and pauses so renderFrame returns at once.
	 */
	public void release() {
		for (GlTexture t : loader.textures) {
			t.scheduleDelete();
		}
		paused = true;
	}

}
