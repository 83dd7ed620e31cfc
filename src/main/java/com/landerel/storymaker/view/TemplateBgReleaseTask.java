/*
 * Runnable whose run calls refresh on the captured background view, so that call can be posted or
 * scheduled.
 */
package com.landerel.storymaker.view;

public final class TemplateBgReleaseTask implements Runnable {
    private final TemplateBgView templateBgView;

    public TemplateBgReleaseTask(TemplateBgView templateBgView) {
        this.templateBgView = templateBgView;
    }

    @Override
    public final void run() {
        templateBgView.refresh();
    }
}
