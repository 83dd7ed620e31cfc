package com.landerel.storymaker.gpuimage.filter;

/**
 * Moves each colour away from (above 1) or toward (below 1) its grey luminance.
 */
public class SaturationFilter extends GpuFilter {
    private float saturation = 1.0f;

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void mapColor(float[] rgba) {
        float lum = luminance(rgba);
        for (int c = 0; c < 3; c++) {
            rgba[c] = mix(lum, rgba[c], saturation);
        }
    }
}
