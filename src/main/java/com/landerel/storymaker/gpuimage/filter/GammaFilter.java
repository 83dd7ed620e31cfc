package com.landerel.storymaker.gpuimage.filter;

/**
 * Raises each channel to the power of the gamma (0..3).
 */
public class GammaFilter extends GpuFilter {
    private float gamma = 1.2f;

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    @Override
    protected void mapColor(float[] rgba) {
        for (int c = 0; c < 3; c++) {
            rgba[c] = (float) Math.pow(rgba[c], gamma);
        }
    }
}
