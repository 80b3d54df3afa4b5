package hl.productor.fxlib.filter;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * A two-pass soft blur of slot 0: pass 0 blurs across, pass 1 blurs down (EffectCompositor runs
 * pass 0 at half size and pass 1 at full size).
 */
public class TransitionFilter extends EffectBase {

	ShaderProgram shader = null;
	Quad quad = null;
	int pass = 0;

	public TransitionFilter() {
		activeSlot = 0;
		quad = new Quad(2.f, 2.f);
		shader = new ShaderProgram("",
				"uniform vec2 direction;\n"
						+ "void main(){\n"
						+ "vec2 uv=hlf_texcoord.xy;\n"
						+ "vec2 d=direction/hl_target_size;\n"
						+ "vec4 c=texture2D(hl_images[0],uv)*0.4;\n"
						+ "c+=texture2D(hl_images[0],uv+d)*0.2;\n"
						+ "c+=texture2D(hl_images[0],uv-d)*0.2;\n"
						+ "c+=texture2D(hl_images[0],uv+2.0*d)*0.1;\n"
						+ "c+=texture2D(hl_images[0],uv-2.0*d)*0.1;\n"
						+ "gl_FragColor=c;\n"
						+ "}\n");
	}

	public void setPass(int p) {
		pass = p;
	}

	@Override
	public void applyParam(String name, String value) {
	}

	@Override
	protected void onProgress(float time) {
		shader.beginDraw();
		if (pass == 0) {
			shader.setVec2Uniform("direction", 1.0f, 0.0f);
		} else {
			shader.setVec2Uniform("direction", 0.0f, 1.0f);
		}
		shader.bindTexture(0, slots[0]);
		quad.draw();
		shader.endDraw();
	}
}
