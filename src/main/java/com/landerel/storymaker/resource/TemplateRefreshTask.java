/*
 * Runnable that calls pullRemoteData on the TemplateManager it was built with, for running on
 * another thread.
 */
package com.landerel.storymaker.resource;

public final class TemplateRefreshTask implements Runnable {
    private final TemplateManager templateManager;

    public TemplateRefreshTask(TemplateManager templateManager) {
        this.templateManager = templateManager;
    }

    public final void run() {
        templateManager.pullRemoteData();
    }
}
