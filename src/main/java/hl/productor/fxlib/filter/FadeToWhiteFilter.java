/*
 * A transition from the frame in slot 0 to the frame in slot 1 that passes through white.
 * onProgress sets endTime as the duration and sets the current time, binds both slots, and draws a
 * full-screen quad. The shader derives progress from those two values.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

public class FadeToWhiteFilter extends EffectBase {
    ShaderProgram shader = null;
    Quad quad = null;
    Texture texture1 = null;
    Texture texture2 = null;

    public FadeToWhiteFilter() {
        activeSlot = 0;
        this.quad = new Quad(2.0f, 2.0f);
        // f = time/duration. While f is below 0.5, the first frame mixes toward white by f*2.
        // After that, white mixes into the second frame by (f-0.5)*2. For example, f=0.25 gives
        // the first frame half washed to white, f=0.5 gives solid white, and f=1 gives only the
        // second frame.
        this.shader = new ShaderProgram("",
                ""
                        + "uniform int object_id;\n"
                        + "void main(){\n"
                        + "vec2 uv = hlf_texcoord;\n"
                        + "float f=time/duration;\n"
                        + "vec4 color = vec4(1, 1, 1, 1);\n"
                        + "vec4 color1=texture2D(hl_images[0], uv);\n"
                        + "vec4 color2=texture2D(hl_images[1], uv);\n"
                        + "vec4 midc=vec4(1,1,1,1);\n"
                        + "if(f<0.5){\n"
                        + "color=mix(color1,midc,f*2.0);\n"
                        + "}\n"
                        + "else{\n"
                        + "color=mix(midc,color2,(f-0.5)*2.0);\n"
                        + "}\n"
                        + "gl_FragColor = color;\n"
                        + "}\n");
        this.texture1 = new Texture();
        this.texture2 = new Texture();
    }

    @Override
    public void applyParam(String paramName, String value) {
    }

    @Override
    protected void onProgress(float time) {
        this.shader.beginDraw();
        // f reaches 1 when time equals endTime, so endTime acts as the length of the transition.
        this.shader.setDuration(this.endTime);
        this.shader.setTime(time);
        this.shader.bindTexture(0, this.slots[0]);
        this.shader.bindTexture(1, this.slots[1]);
        this.quad.draw();
        this.shader.endDraw();
    }
}
