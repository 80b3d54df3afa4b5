/*
 * Material pass that, after the base preparation, uploads its own color field as the shader's main
 * color.
 */
package hl.productor.pass;

import hl.productor.theme.Material2;
import hl.productor.theme.Vector4;

public class ColorPass extends Material2 {

	public Vector4 color = new Vector4();

	@Override
	public void prepare() {
		super.prepare();
		program.setMainColor(color);
	}

}
