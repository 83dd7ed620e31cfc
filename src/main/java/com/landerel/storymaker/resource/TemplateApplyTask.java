/*
 * Runnable that carries one TemplateEntry to TemplateManager.notifyPicsUpdated, so that
 * notification can be posted to another thread or handler with its entry attached.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.TemplateEntry;

public final class TemplateApplyTask implements Runnable {
    private final TemplateManager templateManager;
    private final TemplateEntry templateEntry;

    public TemplateApplyTask(TemplateManager templateManager, TemplateEntry templateEntry) {
        this.templateManager = templateManager;
        this.templateEntry = templateEntry;
    }

    public final void run() {
        templateManager.notifyPicsUpdated(templateEntry);
    }
}
