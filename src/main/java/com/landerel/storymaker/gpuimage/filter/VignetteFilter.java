package com.landerel.storymaker.gpuimage.filter;

import android.graphics.PointF;

/**
 * Coloured glow vignette: the edges fade toward the mode's colour (1 black, 2 red, 3 green,
 * 4 blue, 5 magenta, 6 cyan) by the strength (0..1).
 */
public class VignetteFilter extends RadialVignetteFilter {
    private static final float[][] COLORS = {
            {0.0f, 0.0f, 0.0f}, {1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f},
            {0.0f, 0.0f, 1.0f}, {1.0f, 0.0f, 1.0f}, {0.0f, 1.0f, 1.0f}
    };

    public VignetteFilter() {
        super(new PointF(0.5f, 0.5f), new float[3], 0.3f, 0.75f);
        strength = 0.5f;
    }

    public void setMode(int mode) {
        System.arraycopy(COLORS[Math.max(0, Math.min(COLORS.length - 1, mode - 1))], 0, color, 0, 3);
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }
}
