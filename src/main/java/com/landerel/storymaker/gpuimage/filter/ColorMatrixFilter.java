package com.landerel.storymaker.gpuimage.filter;

import com.landerel.storymaker.gpuimage.FloatCallback;

/**
 * Multiplies each colour (r, g, b, a) by a 4x4 matrix, stored column by column, and mixes the
 * result with the source by the intensity.
 */
public class ColorMatrixFilter extends GpuFilter implements FloatCallback {
    private float intensity = 1.0f;
    private float[] colorMatrix = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setColorMatrix(float[] colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    @Override
    protected void mapColor(float[] rgba) {
        float[] in = rgba.clone();
        multiply(rgba, colorMatrix);
        for (int j = 0; j < 4; j++) {
            rgba[j] = mix(in[j], rgba[j], intensity);
        }
    }
}
