/*
 * A transition from the frame in slot 0 to the frame in slot 1 that passes through black.
 * onProgress passes endTime as the duration along with the current time, binds both slots and
 * draws a full-screen quad. The shader computes progress as time/duration.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

/*
 * 先渐变到黑色、再从黑色渐变出来的转场效果
 * */
public class FadeToBlackFilter extends EffectBase {
	
	ShaderProgram shader = null;
	Quad quad = null;
	Texture texture1 = null;
	Texture texture2 = null;
	public FadeToBlackFilter(){
		activeSlot = 0;
		quad = new Quad(2.f, 2.f);
		// When f is below 0.5, the first frame fades toward black at rate f*2. From 0.5 on, black
		// fades into the second frame at rate (f-0.5)*2. At f=0.25 the first frame is half black,
		// at f=0.5 the picture is pure black, and at f=0.75 the second frame is half visible.
		shader = new ShaderProgram("",
					  "uniform int object_id;\n"
					+ "void main(){\n"
					+ "vec2 uv = hlf_texcoord;\n"
					+ "float f=time/duration;\n"
					+ "vec4 color = vec4(1, 1, 1, 1);\n"
					+ "vec4 color1=texture2D(hl_images[0], uv);\n"
					+ "vec4 color2=texture2D(hl_images[1], uv);\n"
					+ "vec4 midc=vec4(0,0,0,1);\n"
					+ "if(f<0.5){\n"
					+ "color=mix(color1,midc,f*2.0);\n"
					+ "}\n"
					+ "else{\n"
					+ "color=mix(midc,color2,(f-0.5)*2.0);\n"
					+ "}\n"
					+ "gl_FragColor = color;\n"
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
		shader.bindTexture(1,slots[1]);
		quad.draw();
		shader.endDraw();	
		
	}
}
