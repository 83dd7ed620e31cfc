/*
 * For each pixel, scans four squares that each have the pixel as a corner, computes each square's
 * RGB mean and variance, and outputs the mean of the square with the least variance, keeping the
 * pixel's own alpha.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * Painterly smoothing: each pixel takes the mean of whichever of its four corner squares (radius
 * wide) has the least colour variance.
 */
public class KuwaharaFilter extends GpuFilter {
    private int radius = 3;

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        float[] rgba = new float[4];
        float[] best = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float minVariance = Float.MAX_VALUE;
                for (int q = 0; q < 4; q++) {
                    // Bit 0 of q picks the left (-radius..0) or right (0..radius) square, bit 1
                    // the top or bottom; q = 0 is top-left, q = 3 bottom-right, and the squares
                    // share the centre row and column.
                    int sx = (q & 1) == 0 ? -radius : 0;
                    int sy = (q & 2) == 0 ? -radius : 0;
                    float[] mean = new float[3];
                    float[] square = new float[3];
                    int n = 0;
                    // Bounds are inclusive, so radius 3 gives 4x4 = 16 samples; samples past the
                    // edge repeat the border pixel.
                    for (int j = sy; j <= sy + radius; j++) {
                        for (int i = sx; i <= sx + radius; i++) {
                            unpack(pixelAt(pixels, width, height, x + i, y + j), rgba);
                            for (int c = 0; c < 3; c++) {
                                mean[c] += rgba[c];
                                square[c] += rgba[c] * rgba[c];
                            }
                            n++;
                        }
                    }
                    float variance = 0.0f;
                    for (int c = 0; c < 3; c++) {
                        mean[c] /= n;
                        // Variance per channel is mean of squares minus squared mean, summed over
                        // the three channels.
                        variance += square[c] / n - mean[c] * mean[c];
                    }
                    // Strict < keeps the earliest square on ties, so a flat area takes q = 0.
                    if (variance < minVariance) {
                        minVariance = variance;
                        System.arraycopy(mean, 0, best, 0, 3);
                    }
                }
                unpack(pixels[y * width + x], rgba);
                best[3] = rgba[3];
                out[y * width + x] = pack(best);
            }
        }
        return out;
    }
}
