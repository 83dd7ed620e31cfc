package com.landerel.storymaker.gpuimage.filter;

/**
 * Overlay blend: multiplies the dark parts of the photo and screens the light parts with the
 * overlay, by the overlay's alpha.
 */
public class OverlayBlendFilter extends SingleInputFilter {

    @Override
    protected void blend(float[] base, float[] overlay) {
        for (int c = 0; c < 3; c++) {
            base[c] = mix(base[c], overlay(base[c], overlay[c]), overlay[3]);
        }
    }
}
