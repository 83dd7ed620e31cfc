package com.landerel.storymaker.gpuimage.filter;

/**
 * Black halftone dots on white: the image is cut into cells fractionalWidthOfPixel wide (share of
 * the width) and each cell gets a dot as large as its centre colour is dark.
 */
public class HalftoneFilter extends GpuFilter {
    private float fractionalWidthOfPixel = 0.01f;
    private float aspectRatio = 1.0f;

    public void setFractionalWidthOfPixel(float fractionalWidthOfPixel) {
        this.fractionalWidthOfPixel = fractionalWidthOfPixel;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Works in 0..1 image coordinates: each pixel finds its cell, samples the source at the cell
     * centre, and turns black if it lies within a dot whose radius grows with that sample's
     * darkness.
     */
    @Override
    protected int[] process(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        float cellX = fractionalWidthOfPixel;
        // Cells are cellX wide in u and cellX / aspectRatio tall in v.
        float cellY = fractionalWidthOfPixel / aspectRatio;
        float[] rgba = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float u = (x + 0.5f) / width;
                float v = (y + 0.5f) / height;
                // Snaps u to its cell's centre, since u - u % cellX is the cell start; e.g. cellX
                // 0.01 and u 0.0234 give 0.025.
                float su = u - u % cellX + 0.5f * cellX;
                float sv = v - v % cellY + 0.5f * cellY;
                float du = su - u;
                // dv is scaled by aspectRatio so the distance is measured in u units.
                float dv = (sv - v) * aspectRatio;
                float distance = (float) Math.sqrt(du * du + dv * dv);
                unpack(pixelAt(pixels, width, height, (int) (su * width), (int) (sv * height)), rgba);
                float dotScaling = 1.0f - luminance(rgba);
                // Luminance 0 gives a dot radius of half the cell width; luminance 1 gives radius
                // 0, leaving the cell white.
                float white = distance <= fractionalWidthOfPixel * 0.5f * dotScaling ? 0.0f : 1.0f;
                rgba[0] = rgba[1] = rgba[2] = white;
                rgba[3] = 1.0f;
                out[y * width + x] = pack(rgba);
            }
        }
        return out;
    }
}
