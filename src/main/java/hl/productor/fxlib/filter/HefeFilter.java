/*
 * Applies a multi-stage colour grade to the frame in slot 0 using three lookup images decoded from
 * drawable resources. Each onProgress call opens the draw first. While any load flag is set, it
 * decodes whichever bitmaps are null and uploads all three. Each successful upload clears that
 * flag and recycles its bitmap. It then binds the frame to unit 0 and the three textures to units
 * 1 to 3, and draws a full-screen quad.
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

public class HefeFilter extends EffectBase {

    ShaderProgram shader = null;
    Quad quad = null;
    Texture texture1 = null;
    Texture texture2 = null;
    Texture texture3 = null;
    Bitmap bitmap1 = null;
    Bitmap bitmap2 = null;
    Bitmap bitmap3 = null;
    /**
     * Each flag stays true until its texture has been uploaded successfully, so loading keeps
     * being attempted on every frame until then.
     */
    boolean needsLoad1 = true;
    boolean needsLoad2 = true;
    boolean needsLoad3 = true;

    public HefeFilter() {
        activeSlot = 0;
        quad = new Quad(2.f, 2.f);
        // The frame is first multiplied by image 1 read with y scaled by 0.4961, which keeps reads
        // in about the first half of that image. Its r, g and b are then remapped through rows of
        // image 2 at y = 1/12, 3/12 and 5/12. Next, the luma (0.30, 0.59, 0.11) picks a colour
        // from image 2 at y=0.75. That colour and the channel values index the second half of
        // image 1, at y=0.5+0.5*value. The metal image read at uv goes through that same lookup.
        // For example, a texel of 0.5 grey has luma 0.5, so it reads image 2 at (0.5, 0.75).
        shader = new ShaderProgram("",
                "uniform sampler2D hltex1;\n"
                        + "uniform sampler2D hltex2;\n"
                        + "void main(){\n"
                        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                        + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                        + "textureColor = texture2D(hl_images[0], uv);\n"
                        + "vec3 texel = textureColor.rgb;\n"
                        + "vec3 edge = texture2D(hl_images[1], vec2(uv.x,0.4961*uv.y)).rgb;\n"
                        + "texel = texel * edge;\n"
                        + "texel.r = texture2D(hl_images[2], vec2(texel.r, 0.08333)).r;\n"
                        + "texel.g = texture2D(hl_images[2], vec2(texel.g, 0.25)).g;\n"
                        + "texel.b = texture2D(hl_images[2], vec2(texel.b, 0.41666)).b;\n"
                        + "vec3 luma = vec3(0.30, 0.59, 0.11);\n"
                        + "vec3 gradSample = texture2D(hl_images[2], vec2(dot(luma, texel), 0.75)).rgb;\n"
                        + "vec3 final = vec3(1.0,1.0,1.0);\n"
                        + "final.r = texture2D(hl_images[1], vec2(gradSample.r, 0.5+0.5*texel.r)).r;\n"
                        + "final.g = texture2D(hl_images[1], vec2(gradSample.g, 0.5+0.5*texel.g)).g;\n"
                        + "final.b = texture2D(hl_images[1], vec2(gradSample.b, 0.5+0.5*texel.b)).b;\n"
                        + "vec3 metal = texture2D(hl_images[3], uv).rgb;\n"
                        + "vec3 metaled = vec3(1.0,1.0,1.0);\n"
                        + "metaled.r = texture2D(hl_images[1], vec2(metal.r, 0.5+0.5*final.r)).r;\n"
                        + "metaled.g = texture2D(hl_images[1], vec2(metal.g, 0.5+0.5*final.g)).g;\n"
                        + "metaled.b = texture2D(hl_images[1], vec2(metal.b, 0.5+0.5*final.b)).b;\n"
                        + "gl_FragColor = vec4(metaled, textureColor.a);\n"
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
        
        // The three steps below are not guarded by their own flags. While any flag is set, each
        // bitmap that is null is decoded, and all three textures are uploaded again.
        if(needsLoad1 || needsLoad2 || needsLoad3){
        	// Decoding needs the application's Resources, so the application instance must exist
        	// before the first frame.
        	if(bitmap1 == null){
    			bitmap1 = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.edge_burn_hefe_soft_light);
    		}
    		// If the upload fails, the bitmap is kept and the flag stays set, so the next frame
    		// retries without decoding again.
    		boolean result = texture1.updateFromBitmap(bitmap1, false);
        	if(result){
        		//成功
        		needsLoad1 = false;
        		// Once uploaded, the bitmap is no longer needed here, so it is recycled to free
        		// its pixel memory and the field is nulled.
        		if(!bitmap1.isRecycled()){
        			bitmap1.recycle();
        			bitmap1 = null;
        		}
        	}
        	
        	if(bitmap2 == null){
    			bitmap2 = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.hefe_map_hefe_gradient_map);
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
    			bitmap3 = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.hefe_metal);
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
		
        // Unit n is read by the shader as hl_images[n]. Changing which texture goes to which unit
        // changes the lookups in the shader.
        shader.bindTexture(3, texture3);
        shader.bindTexture(2, texture2);
        shader.bindTexture(1, texture1);
        shader.bindTexture(0,slots[0]);
        quad.draw();
        shader.endDraw();
    }
}
