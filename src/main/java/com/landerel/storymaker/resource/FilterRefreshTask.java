/*
 * Runnable that calls updateLocalPacks on the ResFilterManager it was built with, for running on
 * another thread.
 */
package com.landerel.storymaker.resource;

public final class FilterRefreshTask implements Runnable {
    private final ResFilterManager filterManager;

    public FilterRefreshTask(ResFilterManager resFilterManager) {
        this.filterManager = resFilterManager;
    }

    public final void run() {
        filterManager.updateLocalPacks();
    }
}
