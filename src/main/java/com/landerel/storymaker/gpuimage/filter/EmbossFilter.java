/*
 * Builds an emboss kernel scaled by the intensity and hands it to the 3x3 convolution.
 */
package com.landerel.storymaker.gpuimage.filter;

/**
 * Emboss kernel whose strength is the intensity (0..4).
 */
public class EmbossFilter extends Convolution3x3Filter {

    public EmbossFilter() {
        setIntensity(1.0f);
    }

    /**
     * The centre stays 1, so intensity 0 gives the identity kernel.
     */
    public void setIntensity(float intensity) {
        setConvolutionKernel(new float[]{
                -2.0f * intensity, -intensity, 0.0f,
                -intensity, 1.0f, intensity,
                0.0f, intensity, 2.0f * intensity
        });
    }
}
