package com.landerel.storymaker.gpuimage.filter;

import com.landerel.storymaker.gpuimage.FloatCallback;

/**
 * Screen blend applied by the mix (0..1) times the overlay's alpha.
 */
public class Screen2BlendFilter extends SingleInputFilter implements FloatCallback {
    private float mix = 1.0f;

    public void setMix(float mix) {
        this.mix = mix;
    }

    @Override
    protected void blend(float[] base, float[] overlay) {
        for (int c = 0; c < 3; c++) {
            base[c] = mix(base[c], screen(base[c], overlay[c]), mix * overlay[3]);
        }
    }
}
