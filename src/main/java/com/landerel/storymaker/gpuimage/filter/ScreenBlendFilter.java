package com.landerel.storymaker.gpuimage.filter;

/**
 * Screen blend: 1 - (1 - photo) * (1 - overlay), which only lightens.
 */
public class ScreenBlendFilter extends SingleInputFilter {

    @Override
    protected void blend(float[] base, float[] overlay) {
        for (int c = 0; c < 3; c++) {
            base[c] = screen(base[c], overlay[c]);
        }
    }
}
