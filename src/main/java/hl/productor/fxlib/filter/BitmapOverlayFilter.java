/*
 * Draws a bitmap over the incoming frame, using the bitmap's alpha as the blend weight. The
 * constructor builds an 800x600 ARGB bitmap with a Canvas drawing into it, a full-screen quad, the
 * blend shader and a texture for the bitmap. loadFile and setBitmap swap in a new bitmap and mark
 * it dirty. Each onProgress call uploads a dirty bitmap first, then binds the frame from slot 0
 * and the bitmap texture, and draws.
 */
package hl.productor.fxlib.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

/**
 * 执行过程
 * 1、构建Quad和Shader
 * 2、通过等2个binded Texture分别输入到Shader中，最后进行线性混合并输出(当前的混合方式是mix最后输出，如果有需要可以修改Shader代码)
 * 3、可使用canvas直接为bitmap绘图、也可以通过setBitmap以bitmap方式传入
 */
public class BitmapOverlayFilter extends EffectBase {
    Bitmap bitmap = null;
    Canvas canvas = null;
    Rect rect = null;
    float offset = 0.0f;
    String label = "\u00fb\ufffd\ufffd\ufffd\ufffd\u013b";
    Texture texture = null;
    Quad quad = null;
    ShaderProgram shader = null;
    /**
     * Set by loadFile and setBitmap. It is cleared only when the upload succeeds, so a failed
     * upload is tried again on the next frame.
     */
    boolean dirty = false;

    public BitmapOverlayFilter(){
        // ARGB_8888 keeps an alpha channel, which the shader uses as the blend weight.
        bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        quad = new Quad(2.0f, 2.0f);
        // The result is c1*(1-a)+c2*a, where a is the bitmap's alpha. Alpha 0 keeps the frame and
        // alpha 1 shows only the bitmap. With a red frame and a blue bitmap at alpha 0.5, red and
        // blue both come out at 0.5.
        shader = new ShaderProgram("",
                ""
                        + "void main(){\n"
                        + "vec2 uv=hlf_texcoord.xy;\n"
                        + "vec2 uv2=vec2(uv.x,uv.y);\n"
                        + "vec4 c1=texture2D(hl_images[0],uv);\n"
                        + "vec4 c2=texture2D(hl_images[1],uv2);\n"
                        + "vec4 c=mix(c1,c2,c2.a);\n"
                        + "gl_FragColor=c;\n"
                        + "}\n");
        canvas = new Canvas(bitmap);
        texture = new Texture();
        slots[1] = texture;
    }

    public void loadFile(String f) {
        bitmap = BitmapFactory.decodeFile(f);
        dirty = true;
    }
    
    public void setBitmap(Bitmap newBitmap){
    	bitmap = newBitmap;
    	dirty = true;
    }

    void refreshTexture() {
        if(dirty){
        	// updateFromBitmap returns true on success, so negating it leaves the flag set after a
        	// failure.
        	dirty =!texture.updateFromBitmap(bitmap, false);
        }
    }

    @Override
    protected void onProgress(float time) {
        // Uploads before binding, so the texture bound below already holds the latest bitmap for
        // this frame.
        refreshTexture();
        shader.beginDraw();
        shader.bindTexture(0, slots[0]);
        shader.bindTexture(1, texture);
        quad.draw();
        shader.endDraw();
    }

    @Override
    public void applyParam(String paramName, String value) {
    }
}
