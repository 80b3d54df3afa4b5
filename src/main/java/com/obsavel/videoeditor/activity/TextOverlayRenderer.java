/*
 * GLSurfaceView renderer that finds the text entry for the current play position in a clip and
 * decides, frame by frame, what to draw. onSurfaceCreated sets fixed GL state. onSurfaceChanged
 * sets a pixel-unit orthographic projection, builds the GlSurfaceHelper used for drawing and sizes
 * power-of-two textures. onDrawFrame then runs between GlFrameHelper begin and end calls.
 * updateMode steers each frame: 0 looks the text up again, 1 runs a forced pass and drops back to
 * 0, and 3 skips one frame. frameBusy reads 1 from the start to the end of each onDrawFrame.
 */
package com.obsavel.videoeditor.activity;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.obsavel.videoeditor.tool.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.TextEntity;

import render.gl.DrawMode;
import render.gl.GlFrameHelper;
import render.gl.GlSurfaceHelper;

public class TextOverlayRenderer implements GLSurfaceView.Renderer {
    public static int[] TEXT_COLORS = {
        -1, -1206377, -1546393, -2014654, -1835008, -6351338, -9306112, -1347, -1055115, -1910962, -3687639,
        -5726956, -8752629, -9253539, -11152328, -15354862, -15431889, -13515134, -14440310, -16614047, -7087635,
        -10762524, -15357486, -13929274, -16102243, -15261761, -16249471, -4422931, -6073114, -8116524, -8844377,
        -1289595, -1299105, -3405508, -16777216, -2631721, -5658199, -8750470
    };
    private int bottom;
    private MediaClip clip;
    GlSurfaceHelper gl;
    /**
     * Set to 1 on entry to onDrawFrame and back to 0 on both exit paths, so other code can poll
     * whether a frame is in progress.
     */
    public int frameBusy;
    private int frameIndex;
    /**
     * Raised by onSurfaceChanged so the first frame after a resize draws only an empty frame and
     * skips the text logic.
     */
    private boolean needsRefresh;
    private int playPosition;
    private int right;
    private int top;
    private int left;
    private int posX;
    private int posY;
    private int surfaceHeight;
    private int surfaceVersion;
    private int surfaceWidth;
    int texHeight;
    int texWidth;
    private TextEntity textEntity;
    /**
     * 0 looks the text up by playPosition, 1 is a forced pass reset to 0 afterwards, 3 skips one
     * frame and resets to 0, and any other value reuses the last entity and stays as it is.
     */
    private int updateMode;

    @Override
    public void onDrawFrame(GL10 gl10) {
        this.frameBusy = 1;
        GlFrameHelper.beginFrame(gl10);
        GlFrameHelper.clearFrame(gl10);
        // A pending refresh wins over every updateMode and leaves updateMode untouched, so the
        // mode still applies on the next frame.
        if (this.needsRefresh) {
            this.needsRefresh = false;
            this.gl.draw(DrawMode.EMPTY);
        } else if (this.updateMode == 3) {
            // Ends the frame after only the begin and clear calls; dropping to 0 makes the next
            // frame look the text up again.
            this.updateMode = 0;
            GlFrameHelper.endFrame(gl10);
            this.frameBusy = 0;
            return;
        } else {
            LogUtil.debug("VIDEOEDIT", "mUpdateMode " + this.updateMode);
            if (this.updateMode == 0) {
                // A negative position is clamped and written back, so -40 becomes 0 before
                // findText runs.
                if (this.playPosition < 0) {
                    this.playPosition = 0;
                }
                // With no clip, the entity from an earlier frame is kept rather than cleared.
                if (this.clip != null) {
                    this.textEntity = this.clip.findText(this.playPosition);
                }
            }
            if (this.textEntity != null) {
                LogUtil.debug(
                    "onDrawFrame",
                    "title:" + this.textEntity.title + "Size:" + this.textEntity.size + ","
                        + this.textEntity.start_time + "," + this.textEntity.end_time);
                int color = this.textEntity.color;
                // The 50 by 30 defaults are written into the entity object itself, so they outlive
                // this frame.
                if (this.textEntity.text_width <= 0) {
                    this.textEntity.text_width = 50;
                }
                if (this.textEntity.text_height <= 0) {
                    this.textEntity.text_height = 30;
                }
                if (this.updateMode == 1) {
                    LogUtil.debug(
                        "VIDEOEDIT",
                        "forceUpdate0 text title:" + this.textEntity.title + "time:" + this.textEntity.start_time
                            + "-" + this.textEntity.end_time);
                    LogUtil.debug("VIDEOEDIT", "forceUpdate0 text pngpath:" + this.textEntity.png_path);
                    // The position counts as abnormal if either coordinate or either extent is
                    // zero or negative, e.g. left 10 and right 10 give width 0; both branches only
                    // log.
                    if (this.posX <= 0 || this.posY <= 0 || this.right - this.left <= 0
                        || this.bottom - this.top <= 0) {
                        LogUtil.debug(
                            "VIDEOEDIT",
                            "abnormal position " + this.posX + ":" + this.posY + ":" + (this.right - this.left) + ":"
                                + (this.bottom - this.top));
                    } else {
                        LogUtil.debug(
                            "VIDEOEDIT",
                            "forceUpdate text title:" + this.textEntity.title + "time:" + this.textEntity.start_time
                                + "-" + this.textEntity.end_time);
                        LogUtil.debug("VIDEOEDIT", "forceUpdate text pngpath:" + this.textEntity.png_path);
                    }
                    LogUtil.debug(
                        "VIDEOEDIT",
                        "forceUpdate final size:" + this.textEntity.size + "title:" + this.textEntity.title
                            + " pngpath:" + this.textEntity.png_path);
                }
            } else {
                this.gl.draw(DrawMode.EMPTY);
            }
            // Only mode 1 is reset here; mode 0 stays 0 and other values persist into later
            // frames.
            if (this.updateMode == 1) {
                this.updateMode = 0;
            }
        }
        GlFrameHelper.endFrame(gl10);
        this.frameBusy = 0;
    }

    /**
     * Rounds up to a power of two: 720 gives log 9 and 512 < 720, so the result is 1024. If
     * floating rounding lands one short on an exact power, the second branch still returns i. An
     * input of 0 gives a cast of negative infinity, whose shift distance masks to 0, so the result
     * is 1.
     */
    private int nextPowerOfTwo(int i) {
        int log = (int) (Math.log((double) i) / Math.log(2.0d));
        return (1 << log) >= i ? 1 << log : 1 << (log + 1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        gl10.glViewport(0, 0, width, height);
        gl10.glMatrixMode(5889);
        gl10.glLoadIdentity();
        // Top 0 and bottom height map one unit to one pixel, with the origin at top-left and y
        // growing downward.
        GLU.gluOrtho2D(gl10, 0.0f, (float) width, (float) height, 0.0f);
        gl10.glMatrixMode(5888);
        gl10.glLoadIdentity();
        // GLSurfaceView calls this before the first onDrawFrame, which draws through this helper;
        // it is rebuilt on every surface change.
        this.gl = new GlSurfaceHelper(gl10);
        this.frameIndex = 0;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        // For a 1080 by 1920 surface, both texture sides become 2048.
        this.texWidth = nextPowerOfTwo(this.surfaceWidth);
        this.texHeight = nextPowerOfTwo(this.surfaceHeight);
        this.surfaceVersion = 1;
        this.needsRefresh = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // Runs once per GL context, setting an opaque black clear color and a depth clear value of
        // 1.0, the far end of the default range.
        gl10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl10.glHint(3152, 4353);
        gl10.glShadeModel(7425);
        gl10.glClearDepthf(1.0f);
        gl10.glEnable(2929);
        gl10.glDepthFunc(515);
    }
}
