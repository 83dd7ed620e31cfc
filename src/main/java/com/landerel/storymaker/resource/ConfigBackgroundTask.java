/*
 * Queued on singlePool by finishBackgroundUpdate; runs saveBgVersion, which records the new
 * background version in config_local.json only while bgNeedUpdate holds.
 */
package com.landerel.storymaker.resource;

public final class ConfigBackgroundTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;

    public ConfigBackgroundTask(ResourceConfigManager resourceConfigManager) {
        this.resourceConfigManager = resourceConfigManager;
    }

    public final void run() {
        resourceConfigManager.saveBgVersion();
    }
}
