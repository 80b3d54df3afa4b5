/*
 * A GLSurfaceView.Renderer that advances a playback clock and draws an EffectCompositor's output
 * texture either to the view (Preview) or to an output-sized viewport (Output). onSurfaceCreated
 * reads the GPU strings to adjust global FxConfig settings, settles the decoded video pixel format
 * and creates the blit shader. Each onDrawFrame then sizes the compositor and viewport for the
 * current mode, lets the compositor render at the current time and draws its texture through
 * renderFrame. When exporting, the frame exporter captures each output frame after it is drawn.
 * renderMode, aspectRatio, outputRotated and outputSynced are static, so their values are shared
 * across the whole process.
 */
package hl.productor.fxlib;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.DeviceUtil;
import hl.productor.theme.GlTexture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;



public class FxRenderer implements GLSurfaceView.Renderer {
    public final String tag = "FxRender";
    /**
     * Recomputed every frame: viewWidth/viewHeight in Preview, outWidth/outHeight in Output.
     */
    public static float aspectRatio = 1;
    public static RenderMode renderMode = RenderMode.Preview;
    /**
     * True when the output is landscape, wider than the screen and has no watermark; such frames
     * are drawn through the shader's 90-degree texture rotation.
     */
    public static Boolean outputRotated = false;
    /**
     * Set false by every Preview frame and true once an Output frame has sized the compositor and
     * viewport; isOutputRendering requires it.
     */
    public static Boolean outputSynced = false;

    public static boolean exporting = false;

    /**
     * Playback position in seconds; it advances only while not paused, in steps clamped to 0.16 s.
     */
    float time = 0;
    boolean paused = true;
    /**
     * -1 means no frame has been drawn yet; the first onDrawFrame sets it to the current time, so
     * the first step is zero.
     */
    long lastFrameTime = -1;
    ShaderProgram drawer = null;
    EffectCompositor listener = null;

    /**
     * Divisor applied to the view size in Preview; 1 renders at full size.
     */
    int previewScale = 1;

    Bitmap bitmap = null;

    int viewWidth = 0;
    int viewHeight = 0;
    int outWidth = 0;
    int outHeight = 0;

    boolean flag = false;

    /**
     * Read from FxConfig once, when the instance is constructed, so later changes to useGpuScale
     * do not affect this renderer.
     */
    boolean skipClear = FxConfig.useGpuScale;

    String vertexSource = "uniform float scale_width;"
            + "uniform float scale_height;"
            + "void main(){\n"
            + "vec4 pos=vec4(hlv_position.xyz,1);\n"
            + "pos.z*=0.001;\n"
            + "gl_Position=pos;\n"
            + "float uvx=hlv_texcoord.x*scale_width;" +
            "float uvy=hlv_texcoord.y*scale_height;" +
            "hlf_texcoord=vec2(uvx,uvy);\n"
            + "}\n";

    /**
     * Created in onSurfaceCreated, where its constructor registers it so that
     * GlResourceManager.loadPending compiles it.
     */
    ShaderProgram shader = null;
    Quad frame = new Quad(2f, 2f);
    /**
     * Drawn for Output frames without a watermark; the plain frame quad is used in every other
     * case.
     */
    Quad outputFrame = new Quad(2f, 2f, true);

    RenderProgressListener renderProgressListener = null;

    FrameExporter exporter = new FrameExporter();

    public void setTime(float seconds) {
        time = seconds;
    }

    public float getTime() {
        return time;
    }

    public void pause() {
        paused = true;

    }

    public void play() {
        paused = false;
        // Restarting the clock here keeps the time spent paused out of the next frame step.
        lastFrameTime = System.currentTimeMillis();
    }

    public void reset() {
        paused = true;
        // lastFrameTime is left as it is; the next onDrawFrame overwrites it whether or not
        // playback has resumed.
        time = 0;
    }

    public boolean isPlaying() {
        return !paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setListener(EffectCompositor l) {
        listener = l;
    }


    public void setOutputSize(int w, int h) {
        outWidth = w;
        outHeight = h;
        // The compositor is sized here with the current view dimensions; the output dimensions
        // reach it in onDrawFrame once renderMode is Output.
        if (listener != null) {
            listener.setSize(viewWidth, viewHeight);
        }
    }

    public int getOutWidth() {
        return outWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public static boolean isOutputRendering() {
        boolean renderModeIsOuputOrNot = false;
        // Output mode alone is not enough: at least one Output frame must have run so that
        // outputSynced is true.
        if (renderMode == RenderMode.Output && outputSynced == true) {
            LogUtil.debug("", "renderModeIsOuputOrNot = true");
            renderModeIsOuputOrNot = true;
        } else {
            LogUtil.debug("", "renderModeIsOuputOrNot = false");
        }
        return renderModeIsOuputOrNot;

    }

    public static void setRenderMode(RenderMode mode) {
        renderMode = mode;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (renderProgressListener != null) {
            renderProgressListener.onSurfaceCreated();
        }

        DisplayInfo.init();
        DisplayInfo.gpuRenderer = GLES20.glGetString(GLES20.GL_RENDERER);
        DisplayInfo.gpuVendor = GLES20.glGetString(GLES20.GL_VENDOR);

        // If either string is null, every per-GPU adjustment below is skipped, including the
        // highFps assignment, so FxConfig keeps whatever values it already had.
        if (DisplayInfo.gpuRenderer == null || DisplayInfo.gpuVendor == null) {
            LogUtil.error(tag, " get gpuRenderer and gpuVendor info error ");
        } else {

            // per-GPU workarounds
            if (DeviceUtil.getModel().trim().equalsIgnoreCase("XIAOMIMT6582") && DisplayInfo.gpuRenderer.trim().equalsIgnoreCase("Mali-400 MP") && DisplayInfo.gpuVendor.trim().equalsIgnoreCase("ARM")) {
                FxConfig.highFps = true;
            } else {
                FxConfig.highFps = false;
            }
            LogUtil.debug(tag, "GL_RENDERER = " + DisplayInfo.gpuRenderer);
            LogUtil.debug(tag, "GL_VENDOR = " + DisplayInfo.gpuVendor);
            // Each check below only overrides FxConfig values for one renderer or vendor string
            // and nothing resets them, so all other GPUs keep the FxConfig values set elsewhere.
            if (DisplayInfo.gpuVendor.equalsIgnoreCase("Broadcom") &&
                    DisplayInfo.gpuRenderer.equalsIgnoreCase("VideoCore IV HW")) {
                FxConfig.qualityLevel = 1;
                LogUtil.debug(tag, "Broadcom Chip, set FxConfig.DEFAULT_PREVIEW_SCALE_VIDEO to 1");
                FxConfig.thumbHeight = 480;
                FxConfig.lowHeight = 480;
                LogUtil.debug(tag, "Broadcom Chip, set FxConfig.NOSQUARE_MIN_OUTPUT_VIDEO_WIDTH_OR_HEIGHT to 480");
                FxConfig.keepScreenOn = false;
                FxConfig.enableAudio = false;
            }
            if (DisplayInfo.gpuVendor.equalsIgnoreCase("Imagination Technologies") &&
                    DisplayInfo.gpuRenderer.equalsIgnoreCase("PowerVR SGX 531")) {
                FxConfig.previewWidth = 640;
                FxConfig.previewHeight = 640;
                LogUtil.debug(tag, "Max output video size decrease to " + FxConfig.previewWidth + "x" + FxConfig.previewHeight);
            }
            if (DisplayInfo.gpuRenderer.equalsIgnoreCase("Adreno (TM) 203")) {
                LogUtil.debug(tag, "Adreno (TM) 203 do not support advance profile encoding");
                FxConfig.pauseOnFocusLoss = false;
                FxConfig.selectedIndex = 0;
            }
            if (DisplayInfo.gpuRenderer.equalsIgnoreCase("Adreno (TM) 418")) {
                LogUtil.debug(tag, "Adreno (TM) 418  is better on constant quality h264 encoding");
                FxConfig.bitrateIndex = 1;
            }
            if (DisplayInfo.gpuRenderer.equalsIgnoreCase("Adreno (TM) 306")) {
                LogUtil.debug(tag, "Adreno (TM) 306  is better on constant quality h264 encoding");
                FxConfig.bitrateIndex = 1;
            }
            if (DisplayInfo.gpuRenderer.equalsIgnoreCase("Adreno (TM) 330")) {
                LogUtil.debug(tag, "Adreno (TM) 330  is better on constant quality h264 encoding");
                FxConfig.bitrateIndex = 1;
            }
        }
        if (!FxConfig.exportHd) {
            Texture.init();
            int mReslutLockFlag = VideoEditorPrefs.getVideoDecRgb24OrRgb565Flag(VideoEditorApplication.getInstance(), -1);
            // -1 is the default used when nothing is stored yet; the format is then probed once by
            // loading a Texture and saved, so later launches reuse the stored flag.
            if (mReslutLockFlag == -1) {
                Texture c = new Texture();
                c.load();
                DisplayInfo.videoDecFmtIsRGB24OrNot = c.getRgbFormatFlag();
                VideoEditorPrefs.setVideoDecRgb24OrRgb565Flag(VideoEditorApplication.getInstance(), DisplayInfo.videoDecFmtIsRGB24OrNot);
            } else {
                DisplayInfo.videoDecFmtIsRGB24OrNot = mReslutLockFlag;
            }
        }
        // The constructor registers the shader, and the loadPending call at the end of this method
        // compiles it while the new context is current.
        shader = new ShaderProgram();
        GLES20.glClearColor(Texture.bgRed, Texture.bgGreen, Texture.bgBlue, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Loads every registered resource that is not yet loaded, including the shader just
        // created, on the GL thread that owns the context.
        GlResourceManager.loadPending();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // In Output mode surface size changes are ignored, because the viewport is set from
        // outWidth/outHeight on every frame.
        if (renderMode == RenderMode.Preview) {
            this.viewWidth = width;
            this.viewHeight = height;
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            DisplayInfo.onViewportChanged();
            if (listener != null) {
                listener.setSize(viewWidth, viewHeight);
            }

        }
    }

    /**
     * Example: 1920x1080 output on a 1080-pixel-wide screen gives aspectRatio 1.78 > 1 and 1920 >
     * 1080, so it returns true unless a watermark is shown; a 1080x1920 output gives 0.56 and
     * returns false.
     */
    private boolean computeAspectRatio() {
        boolean outputRotateOrNot;
        aspectRatio = (float) outWidth / outHeight;
        LogUtil.debug("JNIMsg", "screenWidth = " + EditorActivity.screenWidth + "outWidth = " + outWidth + "outHeight = " + outHeight);
        if (aspectRatio > 1 && outWidth > EditorActivity.screenWidth && !FxConfig.showWatermark) {
            outputRotateOrNot = true;
        } else {
            outputRotateOrNot = false;
        }
        return outputRotateOrNot;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GlTexture.deleteAll();
        DisplayInfo.beginFrame();
        // Runs every frame, so resources registered since the previous frame are loaded on the GL
        // thread before anything draws with them.
        GlResourceManager.loadPending();
        if (renderMode == RenderMode.Output) {
            outputRotated = computeAspectRatio();
            LogUtil.debug("", "outputRotateOrNot = " + outputRotated);
        }

        if (lastFrameTime == -1) {
            lastFrameTime = System.currentTimeMillis();
        }

        // clamp the frame step so a stall does not jump the timeline
        float deltaTime = (System.currentTimeMillis() - lastFrameTime) / 1000.0f;
        if (deltaTime > 0.16f) deltaTime = 0.16f;
        if (!paused) time += deltaTime;
        // Updated even while paused, so resuming does not add the paused span to time.
        lastFrameTime = System.currentTimeMillis();


        long dt = System.currentTimeMillis();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (renderMode == RenderMode.Preview) {

            outputSynced = false;

            // Example: a 1080x1920 view with level 2 gives a compositor and viewport of 540x960;
            // the full view viewport is restored before renderFrame, so the smaller texture is
            // stretched over the whole view.
            previewScale = FxConfig.getFxLevel();
            // viewHeight stays 0 until onSurfaceChanged has run, so this case avoids a division by
            // zero.
            if (viewHeight == 0) {
                aspectRatio = 1f;
            } else {
                aspectRatio = (float) viewWidth / (float) viewHeight;
            }
            listener.setSize(viewWidth / previewScale, viewHeight / previewScale);
            GLES20.glViewport(0, 0, viewWidth / previewScale, viewHeight / previewScale);
            DisplayInfo.onViewportChanged();
        }
        if (renderMode == RenderMode.Output) {
            listener.setSize(outWidth, outHeight);
            GLES20.glViewport(0, 0, outWidth, outHeight);
            DisplayInfo.onViewportChanged();
            outputSynced = true;
            LogUtil.debug("FxRender", "ondrawFrame before beginRender glViewport outWidth =" + outWidth + "outHeight = " + outHeight);
        }
        LogUtil.debug("FxRender", "render_process is " + renderProgressListener);
        if (renderProgressListener != null) {
            renderProgressListener.onBeginRender(time);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (renderMode == RenderMode.Output && !outputSynced) {
            LogUtil.debug("FxRender", "wait output state to be syncedcurrent_time =" + time);
        } else {
            if (listener != null) {
                float start = listener.minStart;
                float end = listener.maxEnd;
                // The range is half-open: with minStart 0 and maxEnd 10, time 10.0 draws nothing
                // and the frame stays at the clear colour.
                if (start <= time && end > time) {
                    listener.render(time);
                    if (renderMode == RenderMode.Output) {
                        LogUtil.debug(null, "FxRender.bkExporting:" + exporting);
                        // Rotated output swaps width and height so that the 90-degree-rotated
                        // image fills the viewport, e.g. a 1920x1080 output is drawn into a
                        // 1080x1920 viewport; the exporter is sized the same way.
                        if (outputRotated) {
                            // The exporter is resized only while exporting without a watermark;
                            // otherwise it keeps its previous size.
                            if (exporting && !FxConfig.showWatermark) {
                                exporter.setSize(outHeight, outWidth);
                                exporter.setFlipped(false);
                            }
                            GLES20.glViewport(0, 0, outHeight, outWidth);
                            LogUtil.debug("FxRender", "ondrawFrame after beginRender glViewport outWidth =" + outHeight + "outHeight = " + outWidth);
                        } else {
                            if (exporting && !FxConfig.showWatermark) {
                                exporter.setSize(outWidth, outHeight);
                                exporter.setFlipped(false);
                            }
                            GLES20.glViewport(0, 0, outWidth, outHeight);
                            LogUtil.debug("FxRender", "ondrawFrame after beginRender glViewport outWidth =" + outWidth + "outHeight = " + outHeight);

                        }
                        DisplayInfo.onViewportChanged();
                    } else {
                        GLES20.glViewport(0, 0, viewWidth, viewHeight);
                        DisplayInfo.onViewportChanged();
                    }
                    if (renderMode != RenderMode.Output) {
                        // glFinish blocks until all prior GL commands have completed, so in
                        // Preview the compositor's rendering is done before its texture is drawn.
                        GLES20.glFinish();
                    }
                    renderFrame();

                    if (renderProgressListener != null) {
                        renderProgressListener.onEndRender(time);
                    }

                    // The capture comes after renderFrame and onEndRender, so the exported frame
                    // holds the final drawn image.
                    if (renderMode == RenderMode.Output && exporting) {
                        exporter.captureFrame();

                    }
                }


                if (renderMode == RenderMode.Output) {
                    if (outputRotated) {
                        // Restores the unswapped outWidth x outHeight viewport after a rotated
                        // frame.
                        GLES20.glViewport(0, 0, outWidth, outHeight);
                        DisplayInfo.onViewportChanged();
                    }
                }

            }
            // The output colour buffer is cleared after the frame only when exportHd,
            // showWatermark and skipClear are all false and the mode is Output.
            if (!FxConfig.exportHd && !FxConfig.showWatermark && !skipClear) if (renderMode == RenderMode.Output)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            dt = System.currentTimeMillis() - dt;
            // Only frames that take longer than 50 ms are logged.
            if (dt > 50) LogUtil.debug(tag, String.format("FxRender dt=%d", dt));

            DisplayInfo.endFrame();
        }
    }

    /**
     * Must run after listener.render in the same frame; it binds the compositor's output texture
     * to unit 0 and draws one quad with the current viewport.
     */
    public void renderFrame() {
        shader.beginDraw();

        shader.bindTexture(0, listener.getOutputTexture());

        if (renderMode == RenderMode.Output) {
            LogUtil.debug("", "renderFramePanel outputRotateOrNot = " + outputRotated);
            if (outputRotated) {
                LogUtil.debug("", "shader set rotate 90");
                // The default vertex shader reads this uniform; 90.0 maps each texture coordinate
                // (u, v) to (1 - v, u).
                shader.setFloatUniform("rotate", 90.0f);
            } else {
                shader.setFloatUniform("rotate", 0.0f);
            }
            if (FxConfig.showWatermark) {
                frame.draw();
            } else {
                outputFrame.draw();
            }

        } else {
            shader.setFloatUniform("rotate", 0.0f);
            frame.draw();
        }

        shader.endDraw();
    }

    public void setRenderProgressListener(RenderProgressListener rpl) {
        renderProgressListener = rpl;
    }

}
