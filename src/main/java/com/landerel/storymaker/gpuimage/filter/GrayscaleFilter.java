package com.landerel.storymaker.gpuimage.filter;

/**
 * Replaces each colour with its luminance.
 */
public class GrayscaleFilter extends GpuFilter {

    @Override
    protected void mapColor(float[] rgba) {
        float lum = luminance(rgba);
        rgba[0] = rgba[1] = rgba[2] = lum;
    }
}
