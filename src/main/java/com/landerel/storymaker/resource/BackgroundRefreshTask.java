/*
 * Runnable that calls pullRemoteData on the BackgroundManager it was built with, so that pull can
 * be handed to an executor or handler.
 */
package com.landerel.storymaker.resource;

public final class BackgroundRefreshTask implements Runnable {
    private final BackgroundManager backgroundManager;

    public BackgroundRefreshTask(BackgroundManager backgroundManager) {
        this.backgroundManager = backgroundManager;
    }

    public final void run() {
        backgroundManager.pullRemoteData();
    }
}
