/*
 * Runs the same one-dimensional pass twice, first horizontally and then vertically over that
 * result. Each pass writes into a new array, so every pixel in a pass reads unblurred neighbours
 * from its input. Only red, green and blue are smoothed.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * Edge-keeping blur: neighbours up to 4 pixels away count less the farther their colour is from
 * the centre's, scaled by the distance normalization factor. One horizontal, one vertical pass.
 */
public class BilateralBlurFilter extends GpuFilter {
    private float distanceNormalizationFactor = 8.0f;

    public void setDistanceNormalizationFactor(float distanceNormalizationFactor) {
        this.distanceNormalizationFactor = distanceNormalizationFactor;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        return pass(pass(pixels, width, height, 1, 0), width, height, 0, 1);
    }

    private int[] pass(int[] pixels, int width, int height, int dx, int dy) {
        int[] out = new int[pixels.length];
        float[] center = new float[4];
        float[] sample = new float[4];
        float[] sum = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                unpack(pixels[y * width + x], center);
                // The total starts with the centre's own weight, so when every neighbour's weight
                // falls to zero, sum over total gives back the centre colour.
                float total = BLUR_WEIGHTS[0];
                for (int c = 0; c < 3; c++) {
                    sum[c] = center[c] * BLUR_WEIGHTS[0];
                }
                for (int k = -4; k <= 4; k++) {
                    if (k == 0) {
                        continue;
                    }
                    unpack(pixelAt(pixels, width, height, x + k * dx, y + k * dy), sample);
                    float dr = sample[0] - center[0];
                    float dg = sample[1] - center[1];
                    float db = sample[2] - center[2];
                    // Example: with the default factor 8, a colour distance of 0.05 becomes 0.4,
                    // and the neighbour keeps 60% of its spatial weight; any distance of 0.125 or
                    // more gives it zero.
                    float distance = Math.min((float) Math.sqrt(dr * dr + dg * dg + db * db) * distanceNormalizationFactor, 1.0f);
                    float weight = BLUR_WEIGHTS[Math.abs(k)] * (1.0f - distance);
                    total += weight;
                    for (int c = 0; c < 3; c++) {
                        sum[c] += sample[c] * weight;
                    }
                }
                for (int c = 0; c < 3; c++) {
                    sum[c] /= total;
                }
                // Alpha is taken from the centre pixel, not averaged.
                sum[3] = center[3];
                out[y * width + x] = pack(sum);
            }
        }
        return out;
    }
}
