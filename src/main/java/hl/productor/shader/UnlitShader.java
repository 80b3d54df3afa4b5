/*
 * Unlit shader that writes its own GLSL without the shared headers. Vertices are placed by
 * pMat*(mMat*aMat) with Y negated, and each fragment is the texel times the tint. Uniform
 * locations are resolved once in the constructor. bind makes the program current, binds the
 * texture whose GL name is held in drawMode to unit 0, uploads whichever matrices are set plus the
 * tint, and logs the model matrix.
 */
package hl.productor.shader;

import android.opengl.GLES20;
import android.util.Log;

import hl.productor.theme.Mat4;
import hl.productor.theme.Vector4;

public class UnlitShader extends ShaderProgram {

    static String LOG_TAG = "ShaderUnlit";

    String unlitVertex = "";

    String unlitFragment = "";

    int mainTexSlot = -1;

    int pMatLoc = -1;

    int mMatLoc = -1;

    int aMatLoc = -1;

    int colorLoc = -1;

    /**
     * Null until assigned elsewhere; bind skips a null matrix, leaving the uniform at its earlier
     * value.
     */
    Mat4 pMat = null;

    Mat4 mMat = null;

    /**
     * Created here, so bind uploads it on every call.
     */
    Mat4 aMat = new Mat4();

    Mat4 extraMat = new Mat4();

    /**
     * Opaque white, so by default texels pass through unchanged.
     */
    Vector4 tint = new Vector4(1, 1, 1, 1);

    public UnlitShader() {

        buildVertexSource();
        buildFragmentSource();

        program = createProgram();
        GLES20.glBindAttribLocation(program, 1, "aPos");
        GLES20.glBindAttribLocation(program, 2, "aUV");
        this.buildProgram(unlitVertex, unlitFragment);
        // Resolving here means bind never has to query these locations.
        this.resolveLocations();
    }

    void buildVertexSource() {

        // Y of the input is negated before the transform. w is forced to 1 afterwards, so the
        // perspective divide changes nothing.
        unlitVertex = "#version 100\n"
                + "precision mediump float;\n"
                + "attribute vec2 aPos;\n"
                + "attribute vec2 aUV;\n"
                + "uniform mat4 pMat;\n"
                + "uniform mat4 mMat;\n"
                + "uniform mat4 aMat;\n"
                + "varying vec2 texUV;\n"
                + "void main(){\n"

                + "vec4 pos=vec4(aPos.x,-aPos.y,0,1);\n"
                + "mat4 mat=pMat*(mMat*aMat);\n"
                + "vec4 mpos=mat*pos;\n" + "mpos.w=1.0;\n"
                + "gl_Position=mpos;\n" + "texUV=aUV.xy;\n" + "}\n";
    }

    void buildFragmentSource() {
        unlitFragment = "#version 100\n"
                + "precision mediump float;\n"
                + "uniform sampler2D mainTex;\n"
                + "uniform vec4 color;\n"
                + "varying vec2 texUV;void main(){\n"
                + "vec4 c=texture2D(mainTex,texUV);\n"
                + "vec4 rc=c*color;\n" + "gl_FragColor=rc;\n" + "}\n";
    }

    void resolveLocations() {
        mainTexSlot = this.getUniform("mainTex");
        pMatLoc = this.getUniform("pMat");
        mMatLoc = this.getUniform("mMat");
        aMatLoc = this.getUniform("aMat");
        colorLoc = this.getUniform("color");
    }

    @Override
    public void bind() {

        // super.bind also caches the shared uniform names. None of them appears in this source, so
        // they resolve to -1, and GL ignores uploads to -1.
        super.bind();

        this.bindTexture(mainTexSlot, 0, drawMode);

        if (pMat != null) {
            setMatrix(pMatLoc, pMat);
        }
        if (mMat != null) {
            setMatrix(mMatLoc, mMat);
        }
        if (aMat != null) {
            setMatrix(aMatLoc, aMat);
        }

        setVector4(colorLoc, tint);

        // Logs the 16 model matrix entries, each preceded by a comma.
        if (mMat != null) {
            String matStr = "";
            for (int a = 0; a < 16; a++) {
                matStr += "," + mMat.data[a];
            }
            Log.i(LOG_TAG, "" + matStr);
        }
    }

}
