/*
 * Raises the contrast of the frame in slot 0 by overlay-blending each colour channel with itself
 * in one full-screen shader pass. Dark channels get darker and bright channels get brighter.
 * onProgress binds the frame, passes duration and time, and draws. applyParam does nothing.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

/*
 * Blends the source frame with itself in overlay mode.
 * */
public class HdrFilter extends EffectBase {
    ShaderProgram shader = null;
    Quad quad = null;
    Texture texture1 = null;
    Texture texture2 = null;

    public HdrFilter() {
        activeSlot = 0;
        quad = new Quad(2.f, 2.f);
        // smoothColor is the same sample as originColor. Each channel c therefore becomes 2c*c
        // when c is below 0.5, and 1-2(1-c)(1-c) otherwise. For example, 0.25 becomes 0.125, 0.75
        // becomes 0.875, and 0.5 stays 0.5, so the curve is continuous at the threshold. Alpha
        // passes through unchanged.
        shader = new ShaderProgram("",
                "vec4 hdrFilter(sampler2D s1, vec2 tex){\n"
                        + " \tvec3 newRGB;\n"
                        + " \t\n"
                        + " \tvec4 originColor = texture2D(s1, tex);\n"
                        + " \t//\n"
                        + " \tvec4 smoothColor = originColor;\n"
                        + " \t\n"
                        + " \tif(smoothColor.r < 0.5){\n"
                        + " \t\tnewRGB.r = 2.0 * (smoothColor.r) * (originColor.r);\n"
                        + " \t}else{\n"
                        + " \t\tnewRGB.r = 1.0 - 2.0 * (1.0 - smoothColor.r) * (1.0 - originColor.r);\n"
                        + " \t}\n"
                        + " \t\n"
                        + " \tif(smoothColor.g < 0.5){\n"
                        + " \t\tnewRGB.g = 2.0 * (smoothColor.g) * (originColor.g);\n"
                        + " \t}else{\n"
                        + " \t\tnewRGB.g = 1.0 - 2.0 * (1.0 - smoothColor.g) * (1.0 - originColor.g);\n"
                        + " \t}\n"
                        + " \t\n"
                        + " \tif(smoothColor.b < 0.5){\n"
                        + " \t\tnewRGB.b = 2.0 * (smoothColor.b) * (originColor.b);\n"
                        + " \t}else{\n"
                        + " \t\tnewRGB.b = 1.0 - 2.0 * (1.0 - smoothColor.b) * (1.0 - originColor.b);\n"
                        + " \t}\n"
                        + " \t\n"
                        + " \treturn vec4(newRGB, smoothColor.a);\n"
                        + "}\n"
                        + "\n"
                        + "void main(){\n"
                        + "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n"
                        + "\tgl_FragColor = hdrFilter(hl_images[0], textureCoordinates);\n"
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
