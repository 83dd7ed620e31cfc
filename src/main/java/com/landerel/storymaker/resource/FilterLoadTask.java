/*
 * Runnable that calls pullRemoteData on the ResFilterManager it was built with, so the pull can
 * run on another thread.
 */
package com.landerel.storymaker.resource;

public final class FilterLoadTask implements Runnable {
    private final ResFilterManager filterManager;

    public FilterLoadTask(ResFilterManager resFilterManager) {
        this.filterManager = resFilterManager;
    }

    public final void run() {
        filterManager.pullRemoteData();
    }
}
