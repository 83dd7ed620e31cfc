/*
 * Computes each output pixel as the kernel-weighted sum of its 3x3 neighbourhood's colour, with
 * edges clamped, and writes into a fresh array so every read sees the source.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * Convolves the colour with a 3x3 kernel, given row by row from the top-left; alpha is kept.
 */
public class Convolution3x3Filter extends GpuFilter {
    private float[] kernel = {
            0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f
    };

    public void setConvolutionKernel(float[] kernel) {
        this.kernel = kernel;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        int[] out = new int[pixels.length];
        float[] rgba = new float[4];
        float[] sum = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                sum[0] = sum[1] = sum[2] = 0.0f;
                for (int k = 0; k < 9; k++) {
                    // k walks the kernel row by row: column offset k % 3 - 1 and row offset k / 3
                    // - 1, so k = 0 is the top-left (-1, -1) and k = 4 the pixel itself.
                    unpack(pixelAt(pixels, width, height, x + k % 3 - 1, y + k / 3 - 1), rgba);
                    for (int c = 0; c < 3; c++) {
                        sum[c] += rgba[c] * kernel[k];
                    }
                }
                unpack(pixels[y * width + x], rgba);
                // Alpha is the centre pixel's own, not convolved; pack clamps colour sums outside
                // 0..1, so negative results become 0.
                sum[3] = rgba[3];
                out[y * width + x] = pack(sum);
            }
        }
        return out;
    }
}
