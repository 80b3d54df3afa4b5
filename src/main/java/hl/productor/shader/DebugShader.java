/*
 * Builds a GL program that places vertices through the header's hl_ftransform and paints every
 * fragment opaque yellow. bind then switches to multiplicative blending.
 */
package hl.productor.shader;

import android.opengl.GLES20;

public class DebugShader extends ShaderProgram {

	String debugVertex = "";
	String debugFragment = "";

	public DebugShader() {

		buildVertexSource();
		buildFragmentSource();

		program = createProgram();
		// Attribute slots take effect only if they are bound before linking, and buildProgram
		// links afterwards.
		GLES20.glBindAttribLocation(program, 1, "aPos");
		GLES20.glBindAttribLocation(program, 2, "aUV");
		this.buildProgram(debugVertex, debugFragment);

	}

	void buildVertexSource() {
		debugVertex = ShaderHeaders.vertexHeader + "\n" + "void main(){\n"
				+ "hl_ftransform();\n" + "}\n";
	}

	void buildFragmentSource() {
		debugFragment = ShaderHeaders.fragmentHeader + "\n" + "void main(){"
				+ "gl_FragColor=vec4(1,1,0,1);\n" + "}\n";
	}

	@Override
	public void bind() {
		super.bind();
		// With DST_COLOR and ZERO the framebuffer color is multiplied by the fragment color, so
		// yellow (1,1,0) removes the blue from what lies underneath.
		GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
		GLES20.glEnable(GLES20.GL_BLEND);
	}

}
