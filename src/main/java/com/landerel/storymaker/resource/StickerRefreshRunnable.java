/*
 * Shared no-state runnable whose run only calls TemplateManager.saveCategoryState.
 */
package com.landerel.storymaker.resource;

public final class StickerRefreshRunnable implements Runnable {
    public static final StickerRefreshRunnable INSTANCE = new StickerRefreshRunnable();

    private StickerRefreshRunnable() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        TemplateManager.saveCategoryState();
    }
}
