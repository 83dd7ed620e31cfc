package com.landerel.storymaker.gpuimage.filter;

/**
 * Draws the overlay over the photo by the overlay's alpha.
 */
public class SourceOverBlendFilter extends SingleInputFilter {

    @Override
    protected void blend(float[] base, float[] overlay) {
        for (int c = 0; c < 3; c++) {
            base[c] = mix(base[c], overlay[c], overlay[3]);
        }
    }
}
