/*
 * Averages nine samples on a line through each pixel, spaced by a step vector of blurSize along
 * the angle, into a new array; alpha is blurred too.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * Smears the image along the angle (degrees): nine weighted samples, blurSize pixels apart.
 */
public class MotionBlurFilter extends GpuFilter {
    private float blurSize = 1.0f;
    private float blurAngle = 0.0f;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public void setBlurAngle(float blurAngle) {
        this.blurAngle = blurAngle;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        double radians = Math.toRadians(blurAngle);
        float stepX = (float) (Math.cos(radians) * blurSize);
        // Angle 0 steps along +x; y grows downward in the pixel array, so 90 degrees steps down
        // the image.
        float stepY = (float) (Math.sin(radians) * blurSize);
        float[] rgba = new float[4];
        float[] sum = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sum[0] = sum[1] = sum[2] = sum[3] = 0.0f;
                for (int k = -4; k <= 4; k++) {
                    // Sample positions are rounded to whole pixels and clamped at the edges, so a
                    // small blurSize can sample the same pixel more than once.
                    unpack(pixelAt(pixels, width, height, Math.round(x + k * stepX), Math.round(y + k * stepY)), rgba);
                    for (int c = 0; c < 4; c++) {
                        // The weights are symmetric in k and total 0.18 + 2 * (0.15 + 0.12 + 0.09
                        // + 0.05) = 1.0, so a flat area keeps its colour.
                        sum[c] += rgba[c] * BLUR_WEIGHTS[Math.abs(k)];
                    }
                }
                out[y * width + x] = pack(sum);
            }
        }
        return out;
    }
}
