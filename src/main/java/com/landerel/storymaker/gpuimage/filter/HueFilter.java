/*
 * Converts each colour to YIQ, keeps the luma y, and rotates the (i, q) chroma vector by the hue
 * angle before converting back.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * Turns the hue by the given degrees, rotating the chroma in YIQ space.
 */
public class HueFilter extends GpuFilter {
    private float hue = 90.0f;

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    protected void mapColor(float[] c) {
        float y = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
        float i = 0.595716f * c[0] - 0.274453f * c[1] - 0.321263f * c[2];
        float q = 0.211456f * c[0] - 0.522591f * c[1] + 0.31135f * c[2];
        // The hue is subtracted from the chroma angle; hue % 360 keeps the sign of negative input.
        double angle = Math.atan2(q, i) - Math.toRadians(hue % 360.0f);
        double chroma = Math.sqrt(i * i + q * q);
        // The chroma length is unchanged; results outside 0..1 are clamped by pack.
        i = (float) (chroma * Math.cos(angle));
        q = (float) (chroma * Math.sin(angle));
        c[0] = y + 0.9563f * i + 0.6210f * q;
        c[1] = y - 0.2721f * i - 0.6474f * q;
        c[2] = y - 1.1070f * i + 1.7046f * q;
    }
}
