package com.landerel.storymaker.gpuimage.filter;

/**
 * Pencil sketch: dark lines where the Sobel edge of the luminance is strong, white elsewhere.
 */
public class SketchFilter extends GpuFilter {
    private float edgeStrength = 1.0f;

    public void setEdgeStrength(float edgeStrength) {
        this.edgeStrength = edgeStrength;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        float[] lum = luminancePlane(pixels);
        float[] rgba = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                unpack(pixels[i], rgba);
                rgba[0] = rgba[1] = rgba[2] = 1.0f - sobel(lum, width, height, x, y, 1) * edgeStrength;
                pixels[i] = pack(rgba);
            }
        }
        return pixels;
    }
}
