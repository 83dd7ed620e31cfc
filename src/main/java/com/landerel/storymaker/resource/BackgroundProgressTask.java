package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.BackgroundPack;

/**
 * Holds one pack and hands its download progress to BackgroundManager.notifyListenersProgress on
 * the handler that runs it.
 */
public final class BackgroundProgressTask implements Runnable {
    private final BackgroundManager backgroundManager;
    private final BackgroundPack backgroundPack;

    public BackgroundProgressTask(BackgroundManager backgroundManager, BackgroundPack backgroundPack) {
        this.backgroundManager = backgroundManager;
        this.backgroundPack = backgroundPack;
    }

    public final void run() {
        backgroundManager.notifyListenersProgress(backgroundPack);
    }
}
