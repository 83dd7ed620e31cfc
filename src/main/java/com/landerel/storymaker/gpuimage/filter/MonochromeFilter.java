/*
 * Replaces each colour with the overlay blend of its luminance and the tint colour, then mixes
 * with the original by the intensity.
 */
package com.landerel.storymaker.gpuimage.filter;

import com.landerel.storymaker.gpuimage.FloatCallback;

/**
 * Tints the grey image with the colour (overlay-style), mixed with the source by the intensity.
 */
public class MonochromeFilter extends GpuFilter implements FloatCallback {
    private float intensity = 1.0f;
    private final float[] color = {0.6f, 0.45f, 0.3f};

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setColor(float red, float green, float blue) {
        color[0] = red;
        color[1] = green;
        color[2] = blue;
    }

    @Override
    protected void mapColor(float[] rgba) {
        float lum = luminance(rgba);
        for (int c = 0; c < 3; c++) {
            // Dark pixels (lum < 0.5) multiply toward the tint and light ones screen; e.g. lum
            // 0.25 with red 0.6 gives 0.3. Intensity 0 keeps the source.
            rgba[c] = mix(rgba[c], overlay(lum, color[c]), intensity);
        }
    }
}
