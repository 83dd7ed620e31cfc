package com.landerel.storymaker.gpuimage.filter;

/**
 * Overlay blend: multiplies the dark parts of the photo and screens the light parts with the
 * overlay, by the overlay's alpha.
 */
public class OverlayBlendFilter extends SingleInputFilter {

    @Override
    protected void blend(float[] base, float[] overlay) {
        for (int c = 0; c < 3; c++) {
            float b = base[c];
            float o = overlay[c];
            float blended = b < 0.5f ? 2.0f * b * o : 1.0f - 2.0f * (1.0f - b) * (1.0f - o);
            base[c] = mix(b, blended, overlay[3]);
        }
    }
}
