/*
 * Transparent TextureView that renders frames on its own thread. When the surface texture becomes
 * available, it wraps it in a Surface and starts a thread that, every frameDelay milliseconds,
 * locks a canvas, clears it and passes it to the subclass's drawContent. Destroying the surface
 * texture clears the running flag, and the loop then releases the Surface and the texture itself.
 * A main-looper handler lets subclasses post and cancel delayed tasks, and detaching from the
 * window drops all of them.
 */
package app.visualizer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;

public abstract class VisualizerTextureView extends TextureView implements TextureView.SurfaceTextureListener, Runnable {
    private Rect clipRect;
    private boolean drawing;
    /**
     * Sleep between frames in milliseconds; 10 limits the loop to about 100 frames per second,
     * fewer once drawing time is added.
     */
    public int frameDelay;
    /**
     * Volatile because the main thread clears it while the render thread polls it.
     */
    private volatile boolean running;
    private UiHandler uiHandler;
    private volatile Surface surface;
    private SurfaceTexture surfaceTexture;

    public VisualizerTextureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VisualizerTextureView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        frameDelay = 10;
        running = true;
        drawing = true;
        setSurfaceTextureListener(this);
        // Non-opaque so cleared pixels show the views behind.
        setOpaque(false);
        uiHandler = new UiHandler(this);
        // Called from this constructor, so it runs before any subclass field initializers; a
        // subclass must not rely on its own initialized fields here.
        initRenderer(context, attributeSet);
    }

    private void drawFrame() {
        Canvas canvas = null;
        try {
            // The clip rectangle keeps the size given when the surface became available.
            canvas = this.surface.lockCanvas(this.clipRect);
            // CLEAR wipes the previous frame to full transparency before drawing.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawContent(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only a canvas that was locked successfully is posted back.
            if (canvas != null) {
                this.surface.unlockCanvasAndPost(canvas);
            }
        }
    }

    protected void postDelayedTask(Runnable runnable, long interval) {
        if (uiHandler != null) {
            // Removing first leaves at most one pending run of the same runnable.
            uiHandler.removeCallbacks(runnable);
            uiHandler.postDelayed(runnable, interval);
        }
    }

    protected void removeTask(Runnable runnable) {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        this.surface = new Surface(surfaceTexture);
        this.clipRect = new Rect(0, 0, width, height);
        this.running = true;
        // Each available texture starts its own loop thread; an older loop ends once it sees the
        // surface replaced.
        new Thread(this).start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Ends the render loop; returning false leaves releasing the SurfaceTexture to the loop,
        // which releases it with its Surface once it no longer draws.
        this.running = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void run() {
        // Local copies let this loop release exactly the surface and texture it started with, even
        // after the fields point to new ones.
        Surface own = this.surface;
        SurfaceTexture ownTexture = this.surfaceTexture;
        // A loop whose surface was replaced by a new one ends too, leaving it to the new thread.
        while (this.running && own == this.surface) {
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e) {
                // An interrupt only cuts the sleep short; the loop keeps running.
                e.printStackTrace();
            }
            if (this.drawing) {
                drawFrame();
            }
        }
        own.release();
        ownTexture.release();
    }

    protected void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    protected abstract void initRenderer(Context context, AttributeSet attributeSet);

    protected abstract void drawContent(Canvas canvas);

    private static class UiHandler extends Handler {
        /**
         * Weak so that pending messages on the main looper do not keep the view alive.
         */
        private WeakReference owner;

        public UiHandler(VisualizerTextureView view) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (this.owner.get() == null) {
            }
        }
    }
}
