package hl.productor.theme.shader;

import android.opengl.GLES20;

import hl.productor.shader.ShaderProgram;
import hl.productor.shader.ShaderHeaders;

/**
 * Samples the main texture tinted by main_color and multiplies what is already drawn by it; where
 * the texture is transparent the frame is left as it was.
 */
public class CurveShader extends ShaderProgram {

	String curveVertex = "";
	String curveFragment = "";

	public CurveShader() {

		buildVertexSource();
		buildFragmentSource();

		program = createProgram();
		GLES20.glBindAttribLocation(program, 1, "aPos");
		GLES20.glBindAttribLocation(program, 2, "aUV");
		this.buildProgram(curveVertex, curveFragment);

	}

	void buildVertexSource() {
		curveVertex = ShaderHeaders.vertexHeader + "\n" + "void main(){\n"
				+ "hl_ftransform();\n" + "}\n";
	}

	void buildFragmentSource() {
		curveFragment = ShaderHeaders.fragmentHeader + "\n" + "void main(){"
				+ "vec4 color=texture2D(main_texture,texcoord0);\n"
				+ "color*=main_color;\n"
				+ "gl_FragColor=vec4(mix(vec3(1.0),color.rgb,color.a),1.0);\n" + "}\n";
	}

	@Override
	public void bind() {
		super.bind();
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
	}

}
