package com.landerel.storymaker.gpuimage.filter;

/**
 * Averages each pixel over a 5x5 box.
 */
public class BoxBlurFilter extends GpuFilter {

    @Override
    protected int[] process(int[] pixels, int width, int height) {
        return boxBlur(pixels, width, height, 2);
    }
}
