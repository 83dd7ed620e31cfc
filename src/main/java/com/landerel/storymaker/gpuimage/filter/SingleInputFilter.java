package com.landerel.storymaker.gpuimage.filter;

import android.graphics.Bitmap;

/**
 * Filter with a second image (a texture, LUT or overlay) set by setBitmap. The blends stretch it
 * over the photo and combine the two colours pixel by pixel; without a second image the photo
 * passes through.
 */
public class SingleInputFilter extends GpuFilter {
    protected Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) {
            return pixels;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] overlay = new int[width * height];
        scaled.getPixels(overlay, 0, width, 0, 0, width, height);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        float[] base = new float[4];
        float[] over = new float[4];
        for (int i = 0; i < pixels.length; i++) {
            unpack(pixels[i], base);
            unpack(overlay[i], over);
            blend(base, over);
            pixels[i] = pack(base);
        }
        return pixels;
    }

    /**
     * Combines the overlay colour into the base colour in place (channels 0..1); here the base is
     * kept.
     */
    protected void blend(float[] base, float[] overlay) {
    }
}
