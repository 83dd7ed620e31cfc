package com.landerel.storymaker.gpuimage.filter;

/**
 * Normal blend: the overlay composited over the photo, alpha included.
 */
public class DefaultBlendFilter extends SingleInputFilter {

    @Override
    protected void blend(float[] base, float[] overlay) {
        float alpha = overlay[3] + base[3] * (1.0f - overlay[3]);
        if (alpha > 0.0f) {
            for (int c = 0; c < 3; c++) {
                base[c] = (overlay[c] * overlay[3] + base[c] * base[3] * (1.0f - overlay[3])) / alpha;
            }
        }
        base[3] = alpha;
    }
}
