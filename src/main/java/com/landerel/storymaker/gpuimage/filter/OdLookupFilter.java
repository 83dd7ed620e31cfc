package com.landerel.storymaker.gpuimage.filter;

import com.landerel.storymaker.gpuimage.FloatCallback;

/**
 * One-dimensional lookup: the second image is a horizontal strip of curves; each channel value
 * (0..1) picks the column whose same channel is the new value.
 */
public class OdLookupFilter extends SingleInputFilter implements FloatCallback {

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) {
            return pixels;
        }
        int size = bitmap.getWidth();
        int[] strip = new int[size];
        bitmap.getPixels(strip, 0, size, 0, bitmap.getHeight() / 2, size, 1);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (strip[((p >> 16) & 0xff) * (size - 1) / 255] >> 16) & 0xff;
            int g = (strip[((p >> 8) & 0xff) * (size - 1) / 255] >> 8) & 0xff;
            int b = strip[(p & 0xff) * (size - 1) / 255] & 0xff;
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        return pixels;
    }
}
