/*
 * Queued on cachedPool by downloadAsync; runs downloadFileNow, which takes the manager's lock and
 * downloads url into targetFile, deleting the file if the transfer fails.
 */
package com.landerel.storymaker.resource;

import java.io.File;

public final class ResourceDownloadTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;
    private final String url;
    private final File targetFile;

    public ResourceDownloadTask(ResourceConfigManager resourceConfigManager, String url, File targetFile) {
        this.resourceConfigManager = resourceConfigManager;
        this.url = url;
        this.targetFile = targetFile;
    }

    public final void run() {
        resourceConfigManager.downloadFileNow(url, targetFile);
    }
}
