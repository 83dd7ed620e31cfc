package com.landerel.storymaker.gpuimage.filter;

/**
 * Exposure pass of ColorAdjuster, which builds it and sets no exposure; it passes the image
 * through.
 */
public class ExposureFilter extends GpuFilter {
}
