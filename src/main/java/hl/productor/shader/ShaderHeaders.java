package hl.productor.shader;

/**
 * The GLSL headers the theme shaders start with: attributes aPos (slot 1) and aUV (slot 2), the
 * uniforms ShaderProgram looks up, and hl_ftransform(), which places the vertex and sets texcoord0.
 */
public class ShaderHeaders {

	public static String vertexHeader = "#version 100\n"
			+ "precision mediump float;\n"
			+ "attribute vec3 aPos;\n"
			+ "attribute vec2 aUV;\n"
			+ "uniform mat4 mModel;\n"
			+ "uniform mat4 mView;\n"
			+ "uniform mat4 mProj;\n"
			+ "uniform mat4 mTex0;\n"
			+ "uniform int flip;\n"
			+ "varying vec2 texcoord0;\n"
			+ "void hl_ftransform(){\n"
			+ "gl_Position=mProj*(mView*(mModel*vec4(aPos.xy,0,1)));\n"
			+ "vec2 uv=aUV;\n"
			+ "if(flip==1){uv.y=1.0-uv.y;}\n"
			+ "texcoord0=(mTex0*vec4(uv,0,1)).xy;\n"
			+ "}\n";

	public static String fragmentHeader = "#version 100\n"
			+ "precision mediump float;\n"
			+ "uniform sampler2D main_texture;\n"
			+ "uniform vec4 main_color;\n"
			+ "varying vec2 texcoord0;\n";

}
