/*
 * Unlit textured shader: it samples main_texture, tints it by main_color and premultiplies RGB by
 * the main_color alpha. bind enables blending suited to premultiplied color and turns off face
 * culling.
 */
package hl.productor.shader;

import android.opengl.GLES20;

public class TextureShader extends ShaderProgram {

	String textureVertex = "";
	String textureFragment = "";

	public TextureShader() {

		buildVertexSource();
		buildFragmentSource();

		program = createProgram();
		GLES20.glBindAttribLocation(program, 1, "aPos");
		GLES20.glBindAttribLocation(program, 2, "aUV");
		this.buildProgram(textureVertex, textureFragment);

	}

	void buildVertexSource() {
		textureVertex = ShaderHeaders.vertexHeader + "\n" + "void main(){\n"
				+ "hl_ftransform();\n" + "}\n";
	}

	void buildFragmentSource() {
		// With main_color (1,1,1,0.5), a white texel becomes (1,1,1,0.5) and then
		// (0.5,0.5,0.5,0.5), which is half-transparent white in premultiplied form.
		textureFragment = ShaderHeaders.fragmentHeader + "\n" + "void main(){"
				+ "vec4 color=texture2D(main_texture,texcoord0);\n"
				+ "color*=main_color;\n" + "color.rgb*=main_color.w;\n"
				+ "gl_FragColor=color;\n" + "}\n";
	}

	@Override
	public void bind() {
		super.bind();
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
	}

}
