/*
 * Runnable whose run calls applyFilter on the captured background view with the captured filter,
 * so that call can be posted or scheduled.
 */
package com.landerel.storymaker.view;

import com.landerel.storymaker.gpuimage.filter.GpuFilter;

public final class TemplateBgBitmapTask implements Runnable {
    private final TemplateBgView templateBgView;
    private final GpuFilter image;

    public TemplateBgBitmapTask(TemplateBgView templateBgView, GpuFilter gpuFilter) {
        this.templateBgView = templateBgView;
        this.image = gpuFilter;
    }

    @Override
    public final void run() {
        templateBgView.applyFilter(image);
    }
}
