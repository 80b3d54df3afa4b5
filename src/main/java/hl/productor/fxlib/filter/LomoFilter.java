/*
 * Grades the frame in slot 0 with a per-channel colour curve, then darkens it toward the edges
 * with a vignette table. Both lookup images are decoded from drawable resources and uploaded on
 * the GL path. Each onProgress call opens the draw first. While either load flag is set, it
 * decodes null bitmaps and uploads both. Each success clears its flag and recycles the bitmap. It
 * then binds the frame to unit 0 and the lookups to units 1 and 2, and draws.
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
 * Lomo-style filter: colour curve followed by a vignette lookup.
 *
 */
public class LomoFilter extends EffectBase{
	ShaderProgram shader = null;
	Quad quad = null;
	Texture texture1 = null;
	Texture texture2 = null;
	Bitmap bitmap1 = null;
	Bitmap bitmap2 = null;
	boolean needsLoad1 = true;
	boolean needsLoad2 = true;
	public LomoFilter() {
		activeSlot = 0;
		quad = new Quad(2.f, 2.f);
		// The curve reads image 1 at rows y = 1/6, 1/2 and about 5/6 for r, g and b. tc maps uv to
		// -1..1, and d is the squared distance from the centre. d is 0 at the centre, 1 at the
		// middle of an edge and 2 at a corner. Image 2 is then read with x=d and y equal to the
		// channel value. Above 1, what is read depends on the texture's wrap setting.
		shader = new ShaderProgram("", "uniform sampler2D hltex1;\n"
				+ "uniform sampler2D hltex2;\n" 
				+ "void main(){\n"
				+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
				+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
				+ "textureColor = texture2D(hl_images[0], uv);\n"
				+ "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
				+ "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
				+ "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n"
				+ "vec2 tc = (2.0 * uv) - 1.0;\n"
				+ "float d = dot(tc, tc);\n"
				+ "vec2 lookup = vec2(d, textureColor.r);\n"
				+ "textureColor.r = texture2D(hl_images[2], lookup).r;\n"
				+ "lookup.y = textureColor.g;\n"
				+ "textureColor.g = texture2D(hl_images[2], lookup).g;\n"
				+ "lookup.y = textureColor.b;\n"
				+ "textureColor.b = texture2D(hl_images[2], lookup).b;\n"
				+ "gl_FragColor = textureColor;\n"
				+"}\n");
		texture1 = new Texture();
		texture2 = new Texture();
		needsLoad1 = true;
    	needsLoad2 = true;
	}
	@Override
	public void applyParam(String paramName, String value) {
	}
	@Override
	protected void onProgress(float time) {
		shader.beginDraw();
		// While either flag is set, both steps run again. A bitmap already uploaded and nulled is
		// decoded once more.
		if(needsLoad1 || needsLoad2){
        	if(bitmap1 == null){
    			bitmap1 = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.lomo_map);
    		}
    		// A failed upload keeps the bitmap and the flag, so the next frame retries without
    		// decoding again.
    		boolean result = texture1.updateFromBitmap(bitmap1, false);
        	if(result){
        		//成功
        		needsLoad1 = false;
        		// After a successful upload the bitmap's pixel memory is freed and the field is
        		// nulled.
        		if(!bitmap1.isRecycled()){
        			bitmap1.recycle();
        			bitmap1 = null;
        		}
        	}
        	
        	if(bitmap2 == null){
    			bitmap2 = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.vignette_map);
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
		}
		shader.setDuration(endTime);
		shader.setTime(time);

		// Unit n is read by the shader as hl_images[n], so the vignette table must be on unit 2
		// and the curve on unit 1.
		shader.bindTexture(2, texture2);
		shader.bindTexture(1, texture1);
        shader.bindTexture(0, slots[0]);
		quad.draw();
		shader.endDraw();	
		
	}
}
