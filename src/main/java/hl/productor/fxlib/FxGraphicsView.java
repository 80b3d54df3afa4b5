/*
 * A SurfaceView that feeds its Surface to one render thread, which every instance of the view
 * shares through static fields. The first surfaceCreated builds the HLRenderThread runnable and
 * its Thread, hands them the surface and starts the thread. Later surfaceCreated calls only rebind
 * the new surface and this view on the existing runnable. The renderer, pause flag, fps and buffer
 * are plain unsynchronized fields on the view, and the view itself is what gets passed to the
 * runnable. release takes the runnable offline and empties the GL resource registry.
 * exitRenderThread quits the runnable and drops both static references, so the next surfaceCreated
 * starts a fresh thread.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obsavel.videoeditor.tool.LogUtil;

import java.nio.ByteBuffer;


public class FxGraphicsView extends SurfaceView implements SurfaceHolder.Callback2 {
    String tag = "HLGraphicsView";
    /**
     * Static, so the thread outlives any single view; whether it is null decides if surfaceCreated
     * spawns a new thread or reuses the running one.
     */
    static Thread render_thread = null;
    static HLRenderThread render_runable = null;
    GLSurfaceView.Renderer renderer = null;
    Surface surface = null;
    boolean paused = false;
    boolean toBack = false;
    float fps = 120.0f;
    ByteBuffer buffer = null;

    public FxGraphicsView(Context context) {
        super(context);
        Log.i(tag, "onCreate");
        SurfaceHolder holder = this.getHolder();
        // Without this registration surfaceCreated is never delivered, and no render thread would
        // ever be started for the view.
        holder.addCallback(this);
    }

    public void release() {
        if (render_runable != null) {
            LogUtil.debug(tag, "render_runable offline");
            // render_thread keeps its reference here, so a later surfaceCreated takes the reuse
            // branch and does not start a second thread.
            render_runable.runOffline();
        }
        // Emptying the registry means resources registered before this call are no longer loaded
        // by any later GlResourceManager.loadPending.
        GlResourceManager.clear();
        LogUtil.debug(tag, "Graphic View release");
    }

    public static void exitRenderThread() {
        if (render_runable != null) {
            LogUtil.debug("HLGraphicView", "render_runable.exitAndWait");

            // quit is called while the reference is still held; nulling both statics afterwards
            // lets the next surfaceCreated create a new runnable and thread.
            render_runable.quit();
            render_runable = null;
            render_thread = null;
        }

    }

    public void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
    }

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setToBack(boolean b) {
        toBack = b;
    }

    public boolean isToBack() {
        return toBack;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public float getFPS() {
        return fps;
    }

    public void setFPS(float val) {
        fps = val;
    }

    public void setBuffer(ByteBuffer data) {
        buffer = data;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i(tag, "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(tag, "surfaceCreated");
        // Stored before any thread work, so getSurface returns the current surface in both the
        // new-thread and the reuse branch.
        surface = holder.getSurface();
        if (render_thread == null) {
            render_runable = new HLRenderThread(this);
            render_thread = new Thread(render_runable);
            // Thread.MIN_PRIORITY is 1, so the render thread runs at priority 2, just above the
            // lowest level.
            render_thread.setPriority(Thread.MIN_PRIORITY + 1);
            // The surface is set before start(), so it is already in place when the thread begins
            // running.
            render_runable.setSurface(surface);
            Log.i(tag, "render_runable.setSurface");
            render_thread.start();
            Log.i(tag, "created render thread.");
        } else {
            if (render_runable != null) {
                // The existing runnable is pointed at this view and its new surface instead of a
                // second thread being spawned.
                render_runable.setSurface(surface);
                Log.i(tag, "render_runable.setSurface");
                render_runable.setView(this);
                Log.i(tag, "render_runable.setView");
            }
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public int getPixelSize() {
        // Integer division truncates the queried value, e.g. 32 gives 4 and 24 gives 3.
        return HLRenderThread.queryValue(3) / 8;
    }
}
