/*
 * A Runnable holding a template entry; when run, it passes that entry to
 * TemplateManager.notifyDownloadUpdated, so the call can be queued and run later.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.TemplateEntry;

public final class NotifyDownloadUpdatedTask implements Runnable {

    private final TemplateManager manager;
    private final TemplateEntry entry;

    public NotifyDownloadUpdatedTask(TemplateManager manager, TemplateEntry entry) {
        this.manager = manager;
        this.entry = entry;
    }

    @Override
    public final void run() {
        manager.notifyDownloadUpdated(entry);
    }
}
