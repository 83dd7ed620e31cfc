/*
 * Runnable that calls pullRemoteData on the StickerManager it was built with, for running on
 * another thread.
 */
package com.landerel.storymaker.resource;

public final class StickerLoadTask implements Runnable {
    private final StickerManager stickerManager;

    public StickerLoadTask(StickerManager stickerManager) {
        this.stickerManager = stickerManager;
    }

    public final void run() {
        stickerManager.pullRemoteData();
    }
}
