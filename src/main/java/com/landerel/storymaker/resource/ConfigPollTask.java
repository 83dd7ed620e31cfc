/*
 * Posted to the main-looper handler by checkForUpdates after a remote pull; runs the private
 * checkUpdateConfigs through the static runUpdateCheck, so per-type updates start on that thread.
 */
package com.landerel.storymaker.resource;

public final class ConfigPollTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;

    public ConfigPollTask(ResourceConfigManager resourceConfigManager) {
        this.resourceConfigManager = resourceConfigManager;
    }

    public final void run() {
        ResourceConfigManager.runUpdateCheck(resourceConfigManager);
    }
}
