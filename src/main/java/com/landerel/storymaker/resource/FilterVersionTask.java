/*
 * Queued on singlePool by finishFilterUpdate; runs saveFilterVersion, which writes the new filter
 * version to config_local.json only while filterNeedUpdate holds.
 */
package com.landerel.storymaker.resource;

public final class FilterVersionTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;

    public FilterVersionTask(ResourceConfigManager resourceConfigManager) {
        this.resourceConfigManager = resourceConfigManager;
    }

    public final void run() {
        resourceConfigManager.saveFilterVersion();
    }
}
