package com.landerel.storymaker.gpuimage.filter;

/**
 * Scales each channel by 2 to the power of the exposure (-10..10).
 */
public class ExposureFilter extends GpuFilter {
    private float exposure = 0.0f;

    @Override
    protected void mapColor(float[] rgba) {
        float scale = (float) Math.pow(2.0, exposure);
        for (int c = 0; c < 3; c++) {
            rgba[c] *= scale;
        }
    }
}
