package com.landerel.storymaker.gpuimage.filter;

/**
 * Posterizes: each channel keeps only as many tone steps as the intensity (e.g. 6).
 */
public class ToneFilter extends GpuFilter {
    private float intensity = 10.0f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected void mapColor(float[] rgba) {
        for (int c = 0; c < 3; c++) {
            rgba[c] = quantize(rgba[c], intensity);
        }
    }
}
