/*
 * Unlit textured shader masked by a second texture. The main texture is sampled at screen-space
 * coordinates and the matte at the mesh UV with V flipped. The matte's red channel times
 * main_color alpha becomes the output alpha, and RGB is premultiplied by it. bind resolves the
 * matte uniform and sets premultiplied blending, so setMatte must follow bind.
 */
package hl.productor.shader;

import android.opengl.GLES20;

import hl.productor.theme.GlTexture;

/**
 * Unlit Shader with Matte Texture.
 */
public class MatteShader extends ShaderProgram {

	String matteVertex = "";
	String matteFragment = "";
	int matteLocation = -1;

	public MatteShader() {

		buildVertexSource();
		buildFragmentSource();

		program = createProgram();
		GLES20.glBindAttribLocation(program, 1, "aPos");
		GLES20.glBindAttribLocation(program, 2, "aUV");
		this.buildProgram(matteVertex, matteFragment);

	}

	void buildVertexSource() {
		// texcoord1 keeps the mesh UV, flipped in V, for the matte. texcoord0 is then overwritten
		// with gl_Position.xy mapped from -1..1 to 0..1, so x=-1 gives 0 and x=1 gives 1.
		matteVertex = ShaderHeaders.vertexHeader
				+ "\n"
				+ "varying vec2 texcoord1;\n"
				+ "void main(){\n"
				+ "hl_ftransform();\n"
				+ "texcoord1=vec2(texcoord0.x,1.0-texcoord0.y);\n"
				+ "texcoord0=(gl_Position.xy+1.0)*0.5;\n" + "}\n";
	}

	void buildFragmentSource() {
		matteFragment = ShaderHeaders.fragmentHeader
				+ "\n"
				+ "uniform sampler2D matteTex;\n"
				+ "varying vec2 texcoord1;\n"
				+ "void main(){vec4 color=texture2D(main_texture,texcoord0);\n"
				+ "color*=main_color;\n"
				+ "float a=texture2D(matteTex,texcoord1).r;\n"
				+ "a*=main_color.w;\n" + "color.rgb*=a;\n"
				+ "color.w=a;\n" + "gl_FragColor=color;\n" + "}\n";
	}

	@Override
	public void bind() {
		super.bind();
		this.resolveMatteLocation();
		// Fragments leave premultiplied color, and ONE, ONE_MINUS_SRC_ALPHA composites them
		// correctly.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_BLEND);
	}

	public void setMatte(GlTexture texture) {
		// The matte uses texture unit 1, which leaves unit 0 to the main texture.
		bindTexture(matteLocation, 1, texture.getGlId());
	}

	void resolveMatteLocation() {

		// The lookup is done once. A missing uniform yields -1, so it is looked up again on the
		// next bind.
		if (matteLocation < 0) {
			matteLocation = this.getUniform("matteTex");
		}

	}

}
