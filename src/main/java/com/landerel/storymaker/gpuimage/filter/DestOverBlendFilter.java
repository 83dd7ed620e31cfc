package com.landerel.storymaker.gpuimage.filter;

/**
 * Draws the photo over the overlay: the overlay shows only where the photo is transparent.
 */
public class DestOverBlendFilter extends SingleInputFilter {

    @Override
    protected void blend(float[] base, float[] overlay) {
        float alpha = base[3] + overlay[3] * (1.0f - base[3]);
        if (alpha > 0.0f) {
            for (int c = 0; c < 3; c++) {
                base[c] = (base[c] * base[3] + overlay[c] * overlay[3] * (1.0f - base[3])) / alpha;
            }
        }
        base[3] = alpha;
    }
}
