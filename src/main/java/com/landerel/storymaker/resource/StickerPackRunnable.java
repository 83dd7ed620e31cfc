/*
 * Defers a call to StickerManager.notifyPackUpdated for one pack: the manager and pack are
 * captured at construction and passed on only when run is invoked, on whatever thread runs it.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.StickerPack;

public final class StickerPackRunnable implements Runnable {
    private final StickerManager handler;
    private final StickerPack stickerPack;

    public StickerPackRunnable(StickerManager handler, StickerPack stickerPack) {
        this.handler = handler;
        this.stickerPack = stickerPack;
    }

    @Override
    public final void run() {
        this.handler.notifyPackUpdated(this.stickerPack);
    }
}
