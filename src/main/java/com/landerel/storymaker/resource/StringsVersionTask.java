/*
 * Queued on singlePool by finishStringsUpdate; runs saveStringsVersion, which writes the new
 * strings version to config_local.json only while stringsNeedUpdate holds.
 */
package com.landerel.storymaker.resource;

public final class StringsVersionTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;

    public StringsVersionTask(ResourceConfigManager resourceConfigManager) {
        this.resourceConfigManager = resourceConfigManager;
    }

    public final void run() {
        resourceConfigManager.saveStringsVersion();
    }
}
