/*
 * Remaps the colours of the frame in slot 0 through a single lookup image. The image is decoded
 * from a drawable resource and uploaded on the first frame that succeeds. onProgress opens the
 * draw first, loads the lookup if it is still needed, binds the frame to unit 0 and the lookup to
 * unit 1, and draws a full-screen quad. applyParam does nothing.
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
 * Colour lookup filter using the map_1977 curve texture.
 *
 */
public class Map1977Filter extends EffectBase{
	
	ShaderProgram shader = null;
	Quad quad = null;
	Texture lutTexture = null;
	Bitmap lutBitmap = null;
	/**
	 * Stays true until the upload succeeds, so loading is attempted on every frame until then.
	 */
	boolean needsLoad = true;
	public Map1977Filter(){
		activeSlot = 0;
		quad = new Quad(2.f, 2.f);
		// Each channel value indexes x in the lookup image on its own row: red at y=1/6, green at
		// y=1/2 and blue at y=5/6, the centres of three equal bands. For example, red 0.4 reads
		// (0.4, 0.16666). Alpha is taken from the source.
		shader = new ShaderProgram("",
                ""
                        + "uniform sampler2D hltex1;\n"
                        + "uniform sampler2D hltex2;\n"
                        + "void main(){\n"
                        + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                        + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                        + "textureColor = texture2D(hl_images[0], uv);\n"
                        + "float rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
                        + "float gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
                        + "float bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\n"
                        + "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n"
                        + "}\n");
		lutTexture = new Texture();
        needsLoad = true;
	}
	@Override
	public void applyParam(String paramName, String value) {
	}
	@Override
	protected void onProgress(float time) {
		shader.beginDraw();
		
		if(needsLoad){
			if(lutBitmap == null){
				lutBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),R.drawable.map_1977);
			}
			// On failure the decoded bitmap is kept and the flag stays set, so the next frame
			// retries the upload without decoding again.
			boolean result = lutTexture.updateFromBitmap(lutBitmap, false);
	    	if(result){
	    		//成功
	    		needsLoad = false;
				// After a successful upload the bitmap is recycled to free its pixel memory and
				// the field is nulled.
				if(!lutBitmap.isRecycled()){
					lutBitmap.recycle();
					lutBitmap = null;
				}
	    	}
		}
		shader.setDuration(endTime);
		shader.setTime(time);
		// Unit 1 is read by the shader as hl_images[1], and the frame on unit 0 as hl_images[0].
		shader.bindTexture(1, lutTexture);
		shader.bindTexture(0, slots[0]);
		quad.draw();
		shader.endDraw();	
		
	}
}
