package com.landerel.storymaker.gpuimage.filter;

import com.landerel.storymaker.gpuimage.FloatCallback;

/**
 * Colour lookup through a 512x512 table of 8x8 squares (64x64 each): blue picks the square, red
 * and green the cell; the two nearest blue squares are mixed. The result is mixed with the photo
 * by the intensity.
 */
public class LookupFilter extends SingleInputFilter implements FloatCallback {
    private float intensity = 1.0f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) {
            return pixels;
        }
        int size = bitmap.getWidth();
        int[] table = new int[size * bitmap.getHeight()];
        bitmap.getPixels(table, 0, size, 0, 0, size, bitmap.getHeight());
        float[] rgba = new float[4];
        float[] first = new float[4];
        float[] second = new float[4];
        for (int i = 0; i < pixels.length; i++) {
            unpack(pixels[i], rgba);
            float blue = rgba[2] * 63.0f;
            int low = (int) Math.floor(blue);
            int high = (int) Math.ceil(blue);
            unpack(cell(table, size, low, rgba[0], rgba[1]), first);
            unpack(cell(table, size, high, rgba[0], rgba[1]), second);
            for (int c = 0; c < 3; c++) {
                rgba[c] = mix(rgba[c], mix(first[c], second[c], blue - low), intensity);
            }
            pixels[i] = pack(rgba);
        }
        return pixels;
    }

    private static int cell(int[] table, int size, int square, float red, float green) {
        float cellSize = size / 8.0f;
        int x = (int) ((square % 8) * cellSize + red * (cellSize - 1) + 0.5f);
        int y = (int) ((square / 8) * cellSize + green * (cellSize - 1) + 0.5f);
        return table[Math.min(table.length / size - 1, y) * size + Math.min(size - 1, x)];
    }
}
