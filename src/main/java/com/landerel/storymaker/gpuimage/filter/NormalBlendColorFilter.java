package com.landerel.storymaker.gpuimage.filter;

import android.graphics.Color;

/**
 * Lays a solid colour over the image with the given alpha.
 */
public class NormalBlendColorFilter extends GpuFilter {
    private final float[] color = {0.0f, 0.0f, 0.0f};
    private float alpha;

    /**
     * color is "#RRGGBB" or "RRGGBB" (also with an alpha byte, which is ignored); alpha is 0..1.
     */
    public void setColor(String color, float alpha) {
        int c = Color.parseColor(color.startsWith("#") ? color : "#" + color);
        this.color[0] = Color.red(c) / 255.0f;
        this.color[1] = Color.green(c) / 255.0f;
        this.color[2] = Color.blue(c) / 255.0f;
        this.alpha = alpha;
    }

    @Override
    protected void mapColor(float[] rgba) {
        for (int c = 0; c < 3; c++) {
            rgba[c] = mix(rgba[c], color[c], alpha);
        }
    }
}
