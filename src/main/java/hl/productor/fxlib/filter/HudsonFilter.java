/*
 * Grades the frame in slot 0 with a background image, a two-input blend table and a colour curve.
 * All three are decoded from drawable resources the first time they are needed. Each onProgress
 * call opens the draw first. While any load flag is set, it decodes whichever bitmaps are null and
 * uploads all three. Each success clears its flag and recycles the bitmap. It then binds the frame
 * to unit 0 and the three textures to units 1 to 3, and draws.
 */
package hl.productor.fxlib.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import hl.productor.fxlib.EffectBase;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.Texture;

/**
 * Hudson-style filter: background blend through an overlay map, then a colour curve.
 *
 */
public class HudsonFilter extends EffectBase{
	
	ShaderProgram shader = null;
	Quad quad = null;
	Texture texture1 = null;
	Texture texture2 = null;
	Texture texture3 = null;
	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	Bitmap bitmap3 = null;
	boolean needsLoad1 = true;
	boolean needsLoad2 = true;
	boolean needsLoad3 = true;
	public HudsonFilter(){
		activeSlot = 0;
		quad = new Quad(2.f, 2.f);
		// Each channel is first replaced by a read from image 2. The background channel gives x
		// and the frame channel gives y, so the image works as a table of blend results. For
		// example, background 0.2 and frame red 0.8 read image 2 at (0.2, 0.8). The channels then
		// pass through rows of image 3 at y = 1/6, 1/2 and 5/6, the centres of three equal bands.
		shader = new ShaderProgram("",
                "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n"
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                + "textureColor = texture2D(hl_images[0], uv);\n"
                + "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"
                + "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"
                + "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"
                + "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"
                + "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"
                + "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"
                + "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"
                + "gl_FragColor = textureColor;\n"
				+ "}\n");
		texture1 = new Texture();
		texture2 = new Texture();
		texture3 = new Texture();
		needsLoad1 = true;
    	needsLoad2 = true;
    	needsLoad3 = true;
	}
	@Override
	public void applyParam(String paramName, String value) {
	}
	@Override
	protected void onProgress(float time) {
		shader.beginDraw();
		
		// While any flag is set, each step below runs again, not just the ones that failed.
		// Uploaded bitmaps have been nulled, so they are decoded once more.
		if(needsLoad1 || needsLoad2 || needsLoad3){
        	if(bitmap1 == null){
    			bitmap1 = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.hudson_background);
    		}
    		// A failed upload keeps the decoded bitmap and leaves the flag set, so the next frame
    		// retries the upload without decoding again.
    		boolean result = texture1.updateFromBitmap(bitmap1, false);
        	if(result){
        		//成功
        		needsLoad1 = false;
        		// After a successful upload the bitmap is recycled to free its pixel memory, and
        		// the field is nulled.
        		if(!bitmap1.isRecycled()){
        			bitmap1.recycle();
        			bitmap1 = null;
        		}
        	}
        	
        	if(bitmap2 == null){
    			bitmap2 = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.overlay_map);
    		}
    		result = texture2.updateFromBitmap(bitmap2, false);
        	if(result){
        		//成功
        		needsLoad2 = false;
        		if(!bitmap2.isRecycled()){
        			bitmap2.recycle();
        			bitmap2 = null;
        		}
        	}
        	
        	if(bitmap3 == null){
    			bitmap3 = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.hudson_map);
    		}
    		result = texture3.updateFromBitmap(bitmap3, false);
        	if(result){
        		//成功
        		needsLoad3 = false;
        		if(!bitmap3.isRecycled()){
        			bitmap3.recycle();
        			bitmap3 = null;
        		}
        	}
		}
		shader.setDuration(endTime);
		shader.setTime(time);
		
        // Unit n is read by the shader as hl_images[n]. The frame stays on unit 0 and the lookup
        // images go on units 1 to 3.
        shader.bindTexture(3, texture3);
        shader.bindTexture(2, texture2);
        shader.bindTexture(1, texture1);
		shader.bindTexture(0, slots[0]);
		quad.draw();
		shader.endDraw();	
		
	}
}
