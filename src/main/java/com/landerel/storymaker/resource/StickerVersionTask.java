/*
 * Queued on singlePool by finishStickerUpdate; runs saveStickerVersion, which writes the new
 * sticker version to config_local.json only while stickerNeedUpdate holds.
 */
package com.landerel.storymaker.resource;

public final class StickerVersionTask implements Runnable {
    private final ResourceConfigManager resourceConfigManager;

    public StickerVersionTask(ResourceConfigManager resourceConfigManager) {
        this.resourceConfigManager = resourceConfigManager;
    }

    public final void run() {
        resourceConfigManager.saveStickerVersion();
    }
}
