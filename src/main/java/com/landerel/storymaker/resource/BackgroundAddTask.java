package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.BackgroundPack;

/**
 * Holds one pack and hands it to BackgroundManager.addPack on the executor that runs it.
 */
public final class BackgroundAddTask implements Runnable {
    private final BackgroundManager backgroundManager;
    private final BackgroundPack backgroundPack;

    public BackgroundAddTask(BackgroundManager backgroundManager, BackgroundPack backgroundPack) {
        this.backgroundManager = backgroundManager;
        this.backgroundPack = backgroundPack;
    }

    public final void run() {
        backgroundManager.notifyListenersRemoved(backgroundPack);
    }
}
