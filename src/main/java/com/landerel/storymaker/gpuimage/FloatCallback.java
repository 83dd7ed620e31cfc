/*
 * Callback interface that hands a single float value to its receiver.
 */
package com.landerel.storymaker.gpuimage;

public interface  FloatCallback {
    void onValue(float value);
}
