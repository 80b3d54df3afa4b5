/*
 * Brightens the frame in slot 0 and tints it toward light blue in one full-screen shader pass.
 * applyParam does nothing.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

/*
 * 颜色覆盖效果
 * */
public class ColorOverlayFilter extends EffectBase {
	
	ShaderProgram shader = null;
	Quad quad = null;
	Texture texture1 = null;
	Texture texture2 = null;
	public ColorOverlayFilter(){
		activeSlot = 0;
		quad = new Quad(2.f, 2.f);
		// Output is 0.8*source plus (136,177,255,255)/255/3, which adds about (0.178, 0.231,
		// 0.333, 0.333) to every pixel. For example, a red channel of 0.5 becomes 0.4+0.178 =
		// 0.578.
		shader = new ShaderProgram("",
				"void main(){\n"
				+ "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "\tvec4 originColor = texture2D(hl_images[0], uv);\n"
				+ "\tvec4 to_add = vec4(136.0, 177.0, 255.0, 255.0);\n"
				+ "\tto_add = to_add / 255.0;\n" 
				+ "\tgl_FragColor = originColor * 0.8 + to_add / 3.0;\n"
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
