/*
 * Runnable whose run calls reapply on the captured background view, so that call can be posted or
 * scheduled.
 */
package com.landerel.storymaker.view;

public final class TemplateBgLoadTask implements Runnable {
    private final TemplateBgView templateBgView;

    public TemplateBgLoadTask(TemplateBgView templateBgView) {
        this.templateBgView = templateBgView;
    }

    @Override
    public final void run() {
        templateBgView.reapply();
    }
}
