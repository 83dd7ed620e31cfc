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
        for (int j = 0; j < 4; j++) {
            float out = in[0] * colorMatrix[j * 4] + in[1] * colorMatrix[j * 4 + 1]
                    + in[2] * colorMatrix[j * 4 + 2] + in[3] * colorMatrix[j * 4 + 3];
            rgba[j] = mix(in[j], out, intensity);
        }
    }
}
