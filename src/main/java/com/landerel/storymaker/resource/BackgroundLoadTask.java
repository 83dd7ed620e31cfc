/*
 * Runnable that calls updateLocalPacks on the BackgroundManager it was built with, so that work
 * can run on whatever executor or handler receives it.
 */
package com.landerel.storymaker.resource;

public final class BackgroundLoadTask implements Runnable {
    private final BackgroundManager backgroundManager;

    public BackgroundLoadTask(BackgroundManager backgroundManager) {
        this.backgroundManager = backgroundManager;
    }

    public final void run() {
        backgroundManager.updateLocalPacks();
    }
}
