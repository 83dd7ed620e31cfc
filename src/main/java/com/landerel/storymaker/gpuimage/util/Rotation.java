package com.landerel.storymaker.gpuimage.util;

/**
 * Clockwise turn of the image on the drawn quad.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
