/*
 * Shifts red, green and blue by the same brightness in mapColor; alpha is untouched, and the
 * default 0 leaves colours unchanged.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * Adds the brightness (-1..1) to each channel.
 */
public class BrightnessFilter extends GpuFilter {
    private float brightness = 0.0f;

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected void mapColor(float[] rgba) {
        for (int c = 0; c < 3; c++) {
            rgba[c] += brightness;
        }
    }
}
