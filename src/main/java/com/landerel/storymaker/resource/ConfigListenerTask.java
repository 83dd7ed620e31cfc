/*
 * Queued on singlePool by scheduleCallback; runs checkForUpdates with the tracker it holds, so the
 * network fetch happens off the caller's thread, and a null tracker is accepted there.
 */
package com.landerel.storymaker.resource;

public final class ConfigListenerTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;
    private final ResourceConfigManager.ConfigProgressTracker listener;

    public ConfigListenerTask(ResourceConfigManager resourceConfigManager, ResourceConfigManager.ConfigProgressTracker configProgressTracker) {
        this.resourceConfigManager = resourceConfigManager;
        this.listener = configProgressTracker;
    }

    public final void run() {
        resourceConfigManager.checkForUpdates(listener);
    }
}
