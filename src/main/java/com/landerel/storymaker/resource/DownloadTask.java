/*
 * Freezes the arguments of one filter download at construction, so the work can be queued and
 * started later.
 */
package com.landerel.storymaker.resource;

import java.io.File;

/**
 * Runs ResFilterManager.downloadFilter for one filter on whichever executor queues it.
 */
public final class DownloadTask implements Runnable {
    private final ResFilterManager filterManager;
    private final File filterDir;
    private final String uniqueName;
    private final String filterUrl;

    public DownloadTask(ResFilterManager filterManager, File filterDir, String uniqueName, String filterUrl) {
        this.filterManager = filterManager;
        this.filterDir = filterDir;
        this.uniqueName = uniqueName;
        this.filterUrl = filterUrl;
    }

    @Override
    public final void run() {
        // All download logic lives in ResFilterManager; this only forwards the three captured
        // values.
        filterManager.downloadFilter(filterDir, uniqueName, filterUrl);
    }
}
