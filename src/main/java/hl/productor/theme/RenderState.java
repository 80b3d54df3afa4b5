/*
 * Bundles one instance each of six shader classes; the constructor creates all of them, so each
 * RenderState owns its own set.
 */
package hl.productor.theme;

import hl.productor.theme.shader.ColorShader;
import hl.productor.theme.shader.CurveShader;
import hl.productor.shader.DebugShader;
import hl.productor.shader.MatteShader;
import hl.productor.shader.TextureShader;
import hl.productor.shader.UnlitShader;

public class RenderState
{
	public UnlitShader shaderState = null;
	public TextureShader textureState = null;
	public CurveShader curveState = null;
	public ColorShader colorState = null;
	public DebugShader effectState = null;
	public MatteShader filterState = null;
	
	public RenderState()
	{
		this.shaderState = new UnlitShader();
		this.textureState = new TextureShader();
		this.curveState = new CurveShader();
		this.colorState = new ColorShader();
		this.effectState = new DebugShader();
		this.filterState = new MatteShader();
	}
}
