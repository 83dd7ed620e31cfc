/*
 * Moves the template version write off the thread that reported completion.
 */
package com.landerel.storymaker.resource;

/**
 * Queued by finishTemplateUpdate on singlePool; it runs saveTemplateVersion.
 */
public final class TemplateVersionTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;

    public TemplateVersionTask(ResourceConfigManager resourceConfigManager) {
        this.resourceConfigManager = resourceConfigManager;
    }

    /**
     * saveTemplateVersion writes nothing unless currentConfig exists and templateNeedUpdate is
     * true.
     */
    public final void run() {
        resourceConfigManager.saveTemplateVersion();
    }
}
