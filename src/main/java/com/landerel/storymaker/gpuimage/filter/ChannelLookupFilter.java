package com.landerel.storymaker.gpuimage.filter;

/**
 * Channel mixer: each output channel (red, green, blue, alpha) is its row's weighted sum of the
 * input r, g, b and a.
 */
public class ChannelLookupFilter extends GpuFilter {
    private final float[][] rows;

    public ChannelLookupFilter(float[] red, float[] green, float[] blue, float[] alpha) {
        rows = new float[][]{red, green, blue, alpha};
    }

    @Override
    protected void mapColor(float[] rgba) {
        float[] in = rgba.clone();
        for (int j = 0; j < 4; j++) {
            rgba[j] = in[0] * rows[j][0] + in[1] * rows[j][1] + in[2] * rows[j][2] + in[3] * rows[j][3];
        }
    }
}
