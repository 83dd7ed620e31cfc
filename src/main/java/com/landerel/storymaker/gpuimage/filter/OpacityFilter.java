/*
 * Scales each pixel's alpha only; colour channels are untouched.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * Multiplies the alpha by the opacity (0..1).
 */
public class OpacityFilter extends GpuFilter {
    private float opacity = 1.0f;

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    @Override
    protected void mapColor(float[] rgba) {
        // Opacity above 1 is clamped to full alpha by pack.
        rgba[3] *= opacity;
    }
}
