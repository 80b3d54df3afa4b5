/*
 * Turns the frame in slot 0 grey with a single full-screen shader pass. applyParam does nothing.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

/*
 * 黑白效果
 *  */
public class GrayscaleFilter extends EffectBase {
	
	ShaderProgram shader = null;
	Quad quad = null;
	Texture texture1 = null;
	Texture texture2 = null;
	public GrayscaleFilter(){
		activeSlot = 0;
		quad = new Quad(2.f, 2.f);
		// Grey is the plain average of r, g and b multiplied by 0.333, so pure white comes out as
		// 0.999. Output alpha is forced to 1, which drops any transparency in the source.
		shader = new ShaderProgram("",
				  "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 color=texture2D(hl_images[0],uv);\n"
				+ "float l=(color.x+color.y+color.z)*float(0.333);\n"
				+ "gl_FragColor=vec4(l,l,l,1);\n"
				+ "}\n");
		texture1 = new Texture();
		texture2 = new Texture();
	}
	@Override
	public void applyParam(String paramName, String value) {

	}
	@Override
	protected void onProgress(float time) {
		shader.beginDraw();
		shader.setDuration(endTime);
		shader.setTime(time);
		shader.bindTexture(0,slots[0]);
		quad.draw();
		shader.endDraw();
	}
}
