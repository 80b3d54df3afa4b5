/*
 * Material pass whose preparation is exactly the base Material2 preparation.
 */
package hl.productor.pass;

import hl.productor.theme.Material2;
import hl.productor.theme.Vector4;

public class ImagePass extends Material2 {

	public Vector4 color = new Vector4();

	@Override
	public void prepare() {
		super.prepare();
	}

}
