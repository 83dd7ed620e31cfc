package com.landerel.storymaker.gpuimage.filter;

/**
 * Adjustment pass of ColorAdjuster; brightness, contrast and saturation reach the photo through
 * ColorAdjuster's colour matrix, so this filter passes the image through.
 */
public class AdjustFilter extends GpuFilter {
}
