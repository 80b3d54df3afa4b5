/*
 * Wraps a GLSL ES 1.00 program: it holds the vertex and fragment source, and compiles and links
 * them when GlResourceManager.loadPending calls load. Both constructors register the instance. The
 * default sources sample hl_images[0] and can rotate texture coordinates through the rotate
 * uniform. Drawing is bracketed by beginDraw, which uses the program and uploads the projection,
 * target_fix and hl_target_size, and endDraw, which unbinds it. Every uniform setter looks up its
 * location by name on each call and acts on the program currently in use. A programId of 0 or less
 * means not loaded, and the source setters reset it to -1 so the next loadPending rebuilds the
 * program.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.LogUtil;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;


public class ShaderProgram implements GlResource {
    static String tag = "HLShader";

    /**
     * Custom bodies given to the two-argument constructor are appended after these headers, so
     * they can use the declared attributes, varyings and uniforms without declaring them.
     */
    static String defaultVertexHeader = ""
            + "#version 100\n"
            + "precision mediump float;\n"
            + "attribute vec3 hlv_position;\n"
            + "attribute vec2 hlv_texcoord;\n"
            + "uniform mat4 projectionMat;\n"
            + "uniform float time;\n"
            + "uniform float duration;\n"
            + "uniform vec2 target_fix;\n"
            + "uniform vec2 hl_target_size;"
            + "varying vec2 hlf_texcoord;\n";
    static String defaultFragmentHeader = ""
            + "#version 100\n"
            + "precision mediump float;\n"
            + "varying vec2 hlf_texcoord;\n"
            + "uniform sampler2D hl_images[4];\n"

            + "uniform float time;\n"
            + "uniform float duration;\n"
            + "uniform vec2 hl_target_size;"
            + "uniform vec2 target_fix;\n";

    int programId = -1;
    int vertexShaderId = -1;
    int fragmentShaderId = -1;
    /**
     * target_fix scales the coordinates before the optional rotation; with rotate 90, (uvx, uvy) =
     * (0, 0) samples (1, 0), and (1, 0) samples (1, 1).
     */
    String vertexSource = defaultVertexHeader
            + "uniform float rotate;\n"
            + "void main(){\n"
            + "vec4 pos=vec4(hlv_position.xyz,1);\n"
            + "pos.z*=0.001;\n"
            + "float uvx=hlv_texcoord.x*target_fix.x;\n"
            + "float uvy=hlv_texcoord.y*target_fix.y;\n"
            + "gl_Position=pos;\n"
            + "if(rotate==90.0){\n"
                + "hlf_texcoord=vec2(1.0-uvy,uvx);\n"
            + "}\n"
            + "else{\n"
                + "hlf_texcoord=vec2(uvx,uvy);\n"
            + "}\n"
            + "}\n";

    String fragmentSource = defaultFragmentHeader
            + "void main(){\n"
            + "vec2 uv=hlf_texcoord;\n"
            + "gl_FragColor=texture2D(hl_images[0],uv);\n"
            + "}\n";

    /**
     * Names exist for units 0 to 9, but the default fragment header declares hl_images with 4
     * elements, so under it indices 4 to 9 find no location and nothing is bound; an index of 10
     * or more throws ArrayIndexOutOfBoundsException.
     */
    String[] textureUniformNames = new String[]{
            "hl_images[0]", "hl_images[1]",
            "hl_images[2]", "hl_images[3]",
            "hl_images[4]", "hl_images[5]",
            "hl_images[6]", "hl_images[7]",
            "hl_images[8]", "hl_images[9]"
    };

    public ShaderProgram() {
        GlResourceManager.register(this);
    }

    public ShaderProgram(String vs, String ps) {
        // An empty string keeps the built-in default body for that stage; any other body is
        // appended to the default header.
        if (!"".equals(vs)) vertexSource = defaultVertexHeader + vs;
        if (!"".equals(ps)) fragmentSource = defaultFragmentHeader + ps;
        GlResourceManager.register(this);
    }

    public void setFragmentShader(String source) {
        // Used as given, with no default header prepended, unlike the two-argument constructor;
        // resetting programId makes isLoaded false, so the next loadPending rebuilds the program.
        fragmentSource = source;
        programId = -1;
    }

    public void setVertexShader(String source) {
        vertexSource = source;
        programId = -1;
    }

    public void setMatrixUniform(String name, float[] mat) {
        // A location of -1 (uniform absent or optimized out) makes the setter a no-op; glUniform
        // affects the program in use, so call this only after beginDraw.
        int loc = GLES20.glGetUniformLocation(programId, name);
        if (loc >= 0) GLES20.glUniformMatrix4fv(loc, 1, false, mat, 0);
    }

    public void setFloatUniform(String name, float f) {
        int loc = GLES20.glGetUniformLocation(programId, name);
        if (loc >= 0) GLES20.glUniform1f(loc, f);
    }

    public void setIntUniform(String name, int value) {
        int loc = GLES20.glGetUniformLocation(programId, name);
        if (loc >= 0) GLES20.glUniform1i(loc, value);
    }

    public void setVec2Uniform(String name, float v0, float v1) {
        int loc = GLES20.glGetUniformLocation(programId, name);
        if (loc >= 0) GLES20.glUniform2f(loc, v0, v1);
    }

    public void setVec3Uniform(String name, float v0, float v1, float v2) {
        int loc = GLES20.glGetUniformLocation(programId, name);
        if (loc >= 0) GLES20.glUniform3f(loc, v0, v1, v2);
    }

    public void bindTexture(int index, Texture tex) {
        // A null texture returns early and leaves whatever was previously bound on that unit.
        if (tex == null) return;
        String name = textureUniformNames[index];
        int loc = GLES20.glGetUniformLocation(programId, name);
        if (loc >= 0) {
            // Texture unit n is paired with sampler hl_images[n] by passing the same index to
            // glUniform1i.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex.getTextureId());
            GLES20.glUniform1i(loc, index);
        }
    }

    public void bindTextureId(int index, int texId) {
        // Ids that are not texture names are skipped without binding anything.
        if (GLES20.glIsTexture(texId)) {
            String name = textureUniformNames[index];
            int loc = GLES20.glGetUniformLocation(programId, name);
            if (loc >= 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
                GLES20.glUniform1i(loc, index);
            }
        }
    }

    public void setTime(float time) {
        int loc = GLES20.glGetUniformLocation(programId, "time");
        if (loc >= 0) GLES20.glUniform1f(loc, time);
    }

    public void setDuration(float duration) {
        int loc = GLES20.glGetUniformLocation(programId, "duration");
        if (loc >= 0) GLES20.glUniform1f(loc, duration);
    }

    public void setObjectId(int id) {
        int loc = GLES20.glGetUniformLocation(programId, "object_id");
        if (loc >= 0) GLES20.glUniform1i(loc, id);
    }

    /**
     * Builds an identity-like matrix: element 10 is first set to -2/2000 and then overwritten with
     * 1. It uploads to the current program, so beginDraw calls it after glUseProgram.
     */
    public void setProjectionMatrix() {
        int loc = GLES20.glGetUniformLocation(programId, "projectionMat");
        float[] projectionMat = new float[16];
        int near = -1000;
        int far = 1000;
        projectionMat[0] = 1;
        projectionMat[5] = 1;
        projectionMat[10] = -2 / (float) (far - near);
        projectionMat[11] = (far + near) / (float) (far - near);
        projectionMat[10] = 1;
        projectionMat[15] = 1;
        // No location check is needed here: GL silently ignores uploads to location -1 when the
        // shader lacks projectionMat.
        GLES20.glUniformMatrix4fv(loc, 1, false, projectionMat, 0);
    }

    public void beginDraw() {
        GLES20.glUseProgram(programId);
        setProjectionMatrix();

        IntBuffer sciss = IntBuffer.allocate(16);
        // Only the first four entries are filled (x, y, width, height), so hl_target_size reflects
        // whatever viewport the caller set before beginDraw, including the swapped size for
        // rotated output.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, sciss);
        setVec2Uniform("target_fix", DisplayInfo.targetFixX, DisplayInfo.targetFixY);
        int loc;
        float w = (float) sciss.get(2);
        float h = (float) sciss.get(3);
        loc = GLES20.glGetUniformLocation(programId, "hl_target_size");
        if (loc >= 0) GLES20.glUniform2f(loc, w, h);
    }

    public void endDraw() {
        GLES20.glUseProgram(0);
    }

    private void bindAttributes() {
        // Attribute bindings take effect only at link time, which is why load calls this before
        // glLinkProgram; positions use location 1 and texcoords location 2.
        GLES20.glBindAttribLocation(programId, 1, "hlv_position");
        GLES20.glBindAttribLocation(programId, 2, "hlv_texcoord");
    }

    private int compileShader(int type, String body) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, body);
        GLES20.glCompileShader(s);

        IntBuffer r = ByteBuffer.allocateDirect(4).asIntBuffer();
        GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, r);
        int result = r.get(0);
        // A compile failure is only logged and the shader id is still returned; the failure then
        // shows up as a link failure in load.
        if (result == 0) {
            String log = GLES20.glGetShaderInfoLog(s);
            LogUtil.debug(tag, log);
        }

        return s;
    }

    @Override
    public void load() {
        // Covers both the -1 initial or reset state and 0, the value glCreateProgram returns on
        // failure.
        if (programId <= 0) {
            programId = GLES20.glCreateProgram();
            bindAttributes();
            vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            GLES20.glAttachShader(programId, vertexShaderId);
            GLES20.glAttachShader(programId, fragmentShaderId);
            GLES20.glLinkProgram(programId);


            IntBuffer r = ByteBuffer.allocateDirect(4).asIntBuffer();
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, r);
            if (r.get(0) == 0) {
                String log = GLES20.glGetProgramInfoLog(programId);
                LogUtil.debug(tag, log);

                // Resetting to -1 keeps isLoaded false, so the next loadPending (FxRenderer calls
                // it every frame) tries to build the program again.
                programId = -1;
            }

        }
    }

    @Override
    public boolean isLoaded() {
        return programId > 0;
    }

}
