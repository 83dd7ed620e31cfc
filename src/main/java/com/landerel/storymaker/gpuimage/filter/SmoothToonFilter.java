package com.landerel.storymaker.gpuimage.filter;

/**
 * Cartoon look: blurs, draws black where the Sobel edge passes the threshold and quantizes the
 * other colours to a few levels.
 */
public class SmoothToonFilter extends GpuFilter {
    private float blurSize = 0.5f;
    private float threshold = 0.2f;
    private float quantizationLevels = 10.0f;
    private float texelWidth;
    private float texelHeight;

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setQuantizationLevels(float quantizationLevels) {
        this.quantizationLevels = quantizationLevels;
    }

    /**
     * Edge sampling step as a share of the width; 0 samples neighbouring pixels.
     */
    public void setTexelWidth(float texelWidth) {
        this.texelWidth = texelWidth;
    }

    public void setTexelHeight(float texelHeight) {
        this.texelHeight = texelHeight;
    }

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        int[] blurred = boxBlur(pixels, width, height, Math.max(1, Math.round(blurSize * 2.0f)));
        float[] lum = luminancePlane(blurred);
        int step = Math.max(1, Math.round(Math.max(texelWidth * width, texelHeight * height)));
        float[] rgba = new float[4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                unpack(blurred[i], rgba);
                boolean edge = sobel(lum, width, height, x, y, step) > threshold;
                for (int c = 0; c < 3; c++) {
                    rgba[c] = edge ? 0.0f : quantize(rgba[c], quantizationLevels);
                }
                blurred[i] = pack(rgba);
            }
        }
        return blurred;
    }
}
