package com.landerel.storymaker.gpuimage.filter;

import com.landerel.storymaker.gpuimage.FloatCallback;

/**
 * Mixes the overlay into the photo by the mix (0..1) times the overlay's alpha.
 */
public class AlphaBlendFilter extends SingleInputFilter implements FloatCallback {
    private float mix = 0.5f;

    public void setMix(float mix) {
        this.mix = mix;
    }

    @Override
    protected void blend(float[] base, float[] overlay) {
        for (int c = 0; c < 3; c++) {
            base[c] = mix(base[c], overlay[c], mix * overlay[3]);
        }
    }
}
