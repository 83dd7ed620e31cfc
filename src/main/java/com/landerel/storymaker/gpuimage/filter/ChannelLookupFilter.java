package com.landerel.storymaker.gpuimage.filter;

/**
 * Channel mixer: each output channel (red, green, blue, alpha) is its row's weighted sum of the
 * input r, g, b and a.
 */
public class ChannelLookupFilter extends GpuFilter {
    private final float[] matrix = new float[16];

    public ChannelLookupFilter(float[] red, float[] green, float[] blue, float[] alpha) {
        float[][] rows = {red, green, blue, alpha};
        for (int j = 0; j < 4; j++) {
            System.arraycopy(rows[j], 0, matrix, j * 4, 4);
        }
    }

    @Override
    protected void mapColor(float[] rgba) {
        multiply(rgba, matrix);
    }
}
