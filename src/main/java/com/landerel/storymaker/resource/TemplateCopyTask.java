/*
 * Runnable that captures a category name and an entry name and passes both to
 * TemplateManager.downloadTemplatePics when run, so that call can happen on another thread.
 */
package com.landerel.storymaker.resource;

public final class TemplateCopyTask implements Runnable {
    private final TemplateManager templateManager;
    private final String categoryName;
    private final String entryName;

    public TemplateCopyTask(TemplateManager templateManager, String categoryName, String entryName) {
        this.templateManager = templateManager;
        this.categoryName = categoryName;
        this.entryName = entryName;
    }

    public final void run() {
        templateManager.downloadTemplatePics(categoryName, entryName);
    }
}
