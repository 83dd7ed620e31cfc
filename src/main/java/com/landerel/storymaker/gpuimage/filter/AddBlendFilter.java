package com.landerel.storymaker.gpuimage.filter;

/**
 * Adds the overlay (weighted by its alpha) to the photo.
 */
public class AddBlendFilter extends SingleInputFilter {

    @Override
    protected void blend(float[] base, float[] overlay) {
        for (int c = 0; c < 3; c++) {
            base[c] += overlay[c] * overlay[3];
        }
    }
}
