/*
 * Applies a fixed colour grade to the frame in slot 0. It raises brightness, then contrast, then
 * lifts green and blue and tints the result warm. All of these are constants inside the fragment
 * shader. onProgress binds the frame, passes duration and time, and draws a full-screen quad
 * between beginDraw and endDraw. applyParam does nothing, so the grade cannot be changed at run
 * time.
 */
package hl.productor.fxlib.filter;

import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

public class BrightnessContrastFilter extends EffectBase {

    ShaderProgram shader = null;
    Quad quad = null;
    Texture texture1 = null;
    Texture texture2 = null;

    public BrightnessContrastFilter() {
        activeSlot = 0;
        quad = new Quad(2.f, 2.f);
        // brightness(0.4724) halves its argument to 0.2362. Because that is positive, each channel
        // moves toward 1, so 0.5 becomes 0.618. contrast(0.3149) scales the distance from 0.5 by
        // tan(1.3149*PI/4), about 1.67, so 0.618 becomes about 0.70. min caps the result at 1.
        // Green is then remapped into 0.13..1 and blue into 0.561..1 before the tint multiply.
        // Alpha comes from the source.
        shader = new ShaderProgram("",
                "uniform sampler2D hltex1;\n"
                        + "uniform sampler2D hltex2;\n"
                        + "vec3 brightness(vec3 color, float brightness) {\n"
                        + "float scaled = brightness / 2.0;\n"
                        + "if (scaled < 0.0) {\n"
                        + "return color * (1.0 + scaled);\n"
                        + "} else {\n"
                        + "return color + ((1.0 - color) * scaled);\n"
                        + "}\n"
                        + "}\n"
                        + "vec3 contrast(vec3 color, float contrast) {\n"
                        + "const float PI = 3.14159265;\n"
                        + "return min(vec3(1.0), ((color - 0.5) * (tan((contrast + 1.0) * PI / 4.0) ) + 0.5));\n"
                        + "}\n"
                        + "void main(){\n"
                        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                        + "vec4 color = vec4(1, 1, 1, 1);\n"
                        + "vec3 color1;\n"
                        + "color = texture2D(hl_images[0], uv);\n"
                        + "color1=color.rgb;\n"
                        + "color1 = brightness(color1, 0.4724);\n"
                        + "color1 = contrast(color1, 0.3149);\n"
                        + "color1.g = color1.g * 0.87 + 0.13;\n"
                        + "color1.b = color1.b * 0.439 + 0.561;\n"
                        + "color1 *= vec3(0.981, 0.862, 0.686);\n"
                        + "gl_FragColor = vec4(color1,color.a);\n"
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
        shader.bindTexture(0, slots[0]);
        quad.draw();
        shader.endDraw();
    }
}
