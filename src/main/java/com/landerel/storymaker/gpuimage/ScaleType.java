/*
 * Image fit modes for GPUImageRenderer: fit inside the output, or crop to fill it.
 */
package com.landerel.storymaker.gpuimage;

public enum ScaleType {
    CENTER_INSIDE,
    CENTER_CROP;

}
