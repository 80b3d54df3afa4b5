package hl.productor.theme.shader;

import android.opengl.GLES20;

import hl.productor.shader.ShaderProgram;
import hl.productor.shader.ShaderHeaders;

/**
 * Samples the main texture tinted by main_color and adds it to what is already drawn.
 */
public class ColorShader extends ShaderProgram {

	String colorVertex = "";
	String colorFragment = "";

	public ColorShader() {

		buildVertexSource();
		buildFragmentSource();

		program = createProgram();
		GLES20.glBindAttribLocation(program, 1, "aPos");
		GLES20.glBindAttribLocation(program, 2, "aUV");
		this.buildProgram(colorVertex, colorFragment);

	}

	void buildVertexSource() {
		colorVertex = ShaderHeaders.vertexHeader + "\n" + "void main(){\n"
				+ "hl_ftransform();\n" + "}\n";
	}

	void buildFragmentSource() {
		colorFragment = ShaderHeaders.fragmentHeader + "\n" + "void main(){"
				+ "vec4 color=texture2D(main_texture,texcoord0);\n"
				+ "color*=main_color;\n" + "color.rgb*=color.a;\n"
				+ "gl_FragColor=color;\n" + "}\n";
	}

	@Override
	public void bind() {
		super.bind();
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
	}

}
