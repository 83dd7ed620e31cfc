package com.landerel.storymaker.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;

import com.landerel.storymaker.gpuimage.util.GlHelper;

/**
 * Off-screen surface of a fixed size that a renderer draws into on the calling thread. There is
 * no EGL here: the surface is a GlHelper context made current on this thread, holding the
 * renderer's textures and the frame its filter draws.
 */
public class PixelBuffer {
    private final int width;
    private final int height;
    private final GlHelper.GlContext context = new GlHelper.GlContext();
    private GLSurfaceView.Renderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
        GlHelper.makeCurrent(context);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /**
     * Draws one frame and reads it back at the surface size. A frame nothing was drawn into reads
     * as the renderer's cleared (opaque black) surface.
     */
    public Bitmap getBitmap() {
        if (renderer == null) {
            return null;
        }
        renderer.onDrawFrame(null);
        Bitmap frame = GlHelper.readFrame();
        if (frame == null) {
            Bitmap cleared = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cleared.eraseColor(Color.BLACK);
            return cleared;
        }
        if (frame.getWidth() == width && frame.getHeight() == height) {
            return frame;
        }
        // An odd-width image was uploaded with a padding column; that column is outside the surface.
        return Bitmap.createBitmap(frame, 0, 0, Math.min(width, frame.getWidth()), Math.min(height, frame.getHeight()));
    }

    /**
     * Draws a last frame so the renderer's queued work (such as deleteImage) runs, then frees the
     * surface.
     */
    public void destroy() {
        if (renderer != null) {
            renderer.onDrawFrame(null);
        }
        GlHelper.release(context);
    }
}
