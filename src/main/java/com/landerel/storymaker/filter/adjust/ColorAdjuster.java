/*
 * Holds brightness, contrast, saturation and sharpness, starting at 50, and red, green and blue
 * offsets, starting at 0; AngleUtils builds a ColorMatrixColorFilter from this object.
 * applyFilterInfo pushes a FilterInfo's intensity into its GPU filter when that filter accepts a
 * float value. updateLastValues reports whether the color offsets changed since its previous call.
 */
package com.landerel.storymaker.filter.adjust;

import android.graphics.ColorMatrixColorFilter;

import com.landerel.storymaker.gpuimage.FloatCallback;
import com.landerel.storymaker.gpuimage.filter.AdjustFilter;
import com.landerel.storymaker.gpuimage.filter.ExposureFilter;
import com.landerel.storymaker.gpuimage.filter.GpuFilter;
import com.landerel.storymaker.model.FilterInfo;
import com.landerel.storymaker.util.AngleUtils;

public class ColorAdjuster {

    private float brightness = 50;
    private float contrast = 50;
    private float saturation = 50;
    private float sharpness = 50;

    private float red = 0.0f;
    private float green = 0.0f;
    private float blue = 0.0f;

    private float lastRed;
    private float lastGreen;
    private float lastBlue;

    public ColorAdjuster() {
        new AdjustFilter();
        new ExposureFilter();
        updateLastValues();
    }

    public float getBrightness() {
        return brightness;
    }

    /**
     * Returns its argument unchanged, so applyFilterInfo hands back the FilterInfo's own filter,
     * or null for a null FilterInfo.
     */
    public GpuFilter wrapFilter(GpuFilter gpuFilter) {
        return gpuFilter;
    }

    public GpuFilter applyFilterInfo(FilterInfo filterInfo) {
        if (filterInfo != null) {
            GpuFilter imageFilter = filterInfo.getImageFilter();
            if (imageFilter instanceof FloatCallback) {
                FloatCallback floatCallback = (FloatCallback) imageFilter;
                floatCallback.onValue(filterInfo.getIntensity());
            }
            wrapFilter(imageFilter);
            return imageFilter;
        }
        wrapFilter(null);
        return null;
    }

    public ColorMatrixColorFilter createColorFilter() {
        return AngleUtils.createColorFilter(this);
    }

    public float getContrast() {
        return contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getSharpness() {
        return sharpness;
    }

    /**
     * Compares the current values exactly against those stored by the previous call, then stores
     * the current ones. The constructor's call stores the starting zeros, so the next call returns
     * true only if a channel then differs from 0.
     */
    public boolean updateLastValues() {
        boolean colorsChanged = red != lastRed || green != lastGreen || blue != lastBlue;
        lastRed = red;
        lastGreen = green;
        lastBlue = blue;
        return colorsChanged;
    }

}
