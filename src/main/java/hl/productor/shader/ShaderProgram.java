/*
 * Base for the GLES 2.0 programs. Each subclass creates the program object, binds its attribute
 * slots, then calls buildProgram to compile, attach and link both stages. bind makes the program
 * current and, on its first call only, caches the locations of the shared uniform names that the
 * setters write to. glUniform calls act on the current program, so the setters only reach this
 * program after its bind.
 */
package hl.productor.shader;

import android.opengl.GLES20;
import android.util.Log;

import com.obsavel.videoeditor.tool.LogUtil;

import hl.productor.theme.GlTexture;
import hl.productor.theme.Mat4;
import hl.productor.theme.Vector4;

public abstract class ShaderProgram {

	static String TAG = "FxMaterialBase";

	/**
	 * GL program id, -1 until a subclass constructor calls createProgram.
	 */
	protected int program = -1;
	protected int vertexShader = -1;
	protected int fragmentShader = -1;
	String vertexSource = "";
	String fragmentSource = "";
	protected float alpha = 0.0f;
	protected int drawMode = 0;

	protected int modelLoc;
	protected int projLoc;
	protected int viewLoc;
	protected int tex0Loc;
	protected int mainTexLoc;
	protected int mainColorLoc;
	protected int flipLoc;

	/**
	 * Set by the first cacheLocations call; the cached locations are not refreshed afterwards.
	 */
	boolean initialized = false;

	public ShaderProgram() {

	}

	public int getUniform(String nam) {
		return GLES20.glGetUniformLocation(program, nam);
	}

	/**
	 * Binds the texture on unit GL_TEXTURE0+slot and points the sampler uniform at that unit. Slot
	 * 1, for example, uses GL_TEXTURE1 and sets the uniform to 1.
	 */
	public void bindTexture(int loc, int slot, int glId) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + slot);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glId);
		GLES20.glUniform1i(loc, slot);
	}

	/**
	 * A null matrix leaves the uniform unchanged. Data is uploaded without transpose, so it must
	 * already be in GL's column-major order.
	 */
	public void setMatrix(int loc, Mat4 m) {
		if (m != null) {
			GLES20.glUniformMatrix4fv(loc, 1, false, m.data, 0);
		}
	}

	public void setVector4(int loc, Vector4 v) {
		GLES20.glUniform4f(loc, v.x, v.y, v.z, v.w);
	}

	public void setProjection(Mat4 m) {
		setMatrix(projLoc, m);
	}

	public void setView(Mat4 m) {
		setMatrix(viewLoc, m);
	}

	public void setModel(Mat4 m) {
		setMatrix(modelLoc, m);
	}

	public void setMainTexture(GlTexture texture) {
		bindTexture(mainTexLoc, 0, texture.getGlId());
	}

	public void setMainColor(Vector4 color) {
		GLES20.glUniform4f(mainColorLoc, color.x, color.y, color.z, color.w);
	}

	public void setTex0Matrix(Mat4 m) {
		setMatrix(tex0Loc, m);
	}

	public void setFlip(int flip) {
		GLES20.glUniform1i(flipLoc, flip);
	}

	public void bind() {
		GLES20.glUseProgram(program);
		cacheLocations();
	}

	public void cacheLocations() {
		if (!initialized) {
			modelLoc = this.getUniform("mModel");
			projLoc = this.getUniform("mProj");
			viewLoc = this.getUniform("mView");
			tex0Loc = this.getUniform("mTex0");
			mainTexLoc = this.getUniform("main_texture");
			mainColorLoc = this.getUniform("main_color");
			flipLoc = this.getUniform("flip");

			initialized = true;
		}
	}

	/**
	 * Returns 1 on a successful link, and -1 when either stage fails to compile or the link fails;
	 * errors are only logged. program must already hold an id from createProgram.
	 */
	protected int buildProgram(String vertexSrc, String fragmentSrc) {
		int compiled = -1;

		vertexSource = vertexSrc;
		fragmentSource = fragmentSrc;

		vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		LogUtil.debug(TAG, "createFromSource " + vertexSource);

		// The fragment stage is compiled only if the vertex stage compiled.
		if (vertexShader < 0) {
			Log.e(TAG, "vertex shader");
		} else {

			fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER,
					fragmentSource);

			if (fragmentShader < 0) {
				Log.e(TAG, "fragment shader");
			} else {
				GLES20.glAttachShader(program, vertexShader);
				GLES20.glAttachShader(program, fragmentShader);
				GLES20.glLinkProgram(program);

				int[] t_status = new int[1];

				GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, t_status,
						0);

				// Checks the link status of the program
				if (! (t_status[0] == 1)) {

					// The info log carries the linker's error text for the log.
					String tInfoLog = GLES20.glGetProgramInfoLog(program);
					Log.e(TAG, "Link error:" + tInfoLog);
				} else {
					compiled = 1;

				}
			}

		}
		return compiled;
	}

	protected int createProgram() {
		return GLES20.glCreateProgram();
	}

	/**
	 * Returns the new shader id on success, or -1 when compilation fails, after logging the
	 * compiler's info log.
	 */
	protected int compileShader(int type, String sources) {
		int compiled = -1;

		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, sources);
		GLES20.glCompileShader(shader);
		int[] t_status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, t_status, 0);

		// Checks the compile status of the shader
		if (! (t_status[0] == 1)) {
			String tInfoLog = GLES20.glGetShaderInfoLog(shader);
			Log.e(TAG, "error:" + tInfoLog);
		} else {
			compiled = shader;
		}

		return compiled;
	}

}
