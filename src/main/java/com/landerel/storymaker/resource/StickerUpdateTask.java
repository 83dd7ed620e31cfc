/*
 * Runnable that calls updateLocalPacks on the StickerManager it was built with, for running on
 * another thread.
 */
package com.landerel.storymaker.resource;

public final class StickerUpdateTask implements Runnable {
    private final StickerManager stickerManager;

    public StickerUpdateTask(StickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }

    public final void run() {
        stickerManager.updateLocalPacks();
    }
}
