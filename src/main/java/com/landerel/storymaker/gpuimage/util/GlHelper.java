package com.landerel.storymaker.gpuimage.util;

import android.graphics.Bitmap;
import android.util.SparseArray;

/**
 * Texture upload for the renderer. There is no GPU here: a texture is a copy of the bitmap kept by
 * the off-screen context current on this thread (PixelBuffer makes one current, as EGL would),
 * and a filter's draw leaves its result as that context's frame.
 */
public class GlHelper {
    private static final int NO_TEXTURE = -1;

    private static final ThreadLocal<GlContext> CURRENT = new ThreadLocal<>();

    /**
     * The textures and the last drawn frame of one off-screen surface.
     */
    public static class GlContext {
        private final SparseArray<Bitmap> textures = new SparseArray<>();
        private int nextId = 1;
        private Bitmap frame;
    }

    public static void makeCurrent(GlContext context) {
        CURRENT.set(context);
    }

    /**
     * Frees the context's textures and, when it is the current one, leaves no context current.
     */
    public static void release(GlContext context) {
        for (int i = 0; i < context.textures.size(); i++) {
            context.textures.valueAt(i).recycle();
        }
        context.textures.clear();
        context.frame = null;
        if (CURRENT.get() == context) {
            CURRENT.remove();
        }
    }

    /**
     * Stores a copy of img under usedTexId, or under a new id when it is NO_TEXTURE, and returns
     * the id. With no current context nothing is stored and NO_TEXTURE is returned.
     */
    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        GlContext context = CURRENT.get();
        if (context == null || img == null) {
            return NO_TEXTURE;
        }
        int textureId = usedTexId == NO_TEXTURE ? context.nextId++ : usedTexId;
        Bitmap old = context.textures.get(textureId);
        if (old != null) {
            old.recycle();
        }
        context.textures.put(textureId, img.copy(Bitmap.Config.ARGB_8888, false));
        if (recycle) {
            img.recycle();
        }
        return textureId;
    }

    public static Bitmap getTexture(int textureId) {
        GlContext context = CURRENT.get();
        return context != null ? context.textures.get(textureId) : null;
    }

    public static void drawFrame(Bitmap frame) {
        GlContext context = CURRENT.get();
        if (context != null) {
            context.frame = frame;
        }
    }

    public static Bitmap readFrame() {
        GlContext context = CURRENT.get();
        return context != null ? context.frame : null;
    }
}
