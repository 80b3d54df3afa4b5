/*
 * Material pass for a matte shader. updateMatte chooses which texture serves as the matte, and
 * prepare later uploads the main color and binds that matte. prepare casts program to MatteShader,
 * so one must be assigned first.
 */
package hl.productor.pass;

import hl.productor.theme.GlTexture;
import hl.productor.theme.Material2;
import hl.productor.theme.Vector4;
import hl.productor.shader.MatteShader;

public class MattePass extends Material2 {

	public Vector4 color = new Vector4();
	public int matteIndex = -1;
	public GlTexture matteTexture = null;

	@Override
	public void prepare() {
		super.prepare();
		program.setMainColor(color);
		MatteShader p = (MatteShader) program;
		// Until updateMatte has set a texture, no matte is bound.
		if (matteTexture != null) {
			p.setMatte(matteTexture);
		}

	}

	@Override
	public void updateMatte(GlTexture[] textures, GlTexture slotTex, GlTexture slotTex0, GlTexture slotTex1) {
		super.updateMatte(textures, slotTex, slotTex0, slotTex1);

		// -1 takes the given texture, -999 keeps the current matte
		if (matteIndex == -1) {
			matteTexture = slotTex;
		} else if (matteIndex != -999) {
			// Any other index selects from the shared texture array, so it must lie within that
			// array's bounds.
			matteTexture = textures[matteIndex];
		}
	}

}
