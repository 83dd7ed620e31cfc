/*
 * Captures one download outcome in final fields, so it can be posted now and replayed later,
 * unchanged, to ResFilterManager's listeners.
 */
package com.landerel.storymaker.resource;

import com.landerel.storymaker.entry.FilterEntry;

/**
 * Hands a filter download result to ResFilterManager.notifyListeners on the handler's thread.
 */
public final class DeliverResultTask implements Runnable {
    private final ResFilterManager filterManager;
    private final FilterEntry entry;
    private final boolean success;
    /**
     * Passed on as given; nothing here checks it against success.
     */
    private final String reason;

    public DeliverResultTask(ResFilterManager filterManager, FilterEntry entry, boolean success, String reason) {
        this.filterManager = filterManager;
        this.entry = entry;
        this.success = success;
        this.reason = reason;
    }

    @Override
    public final void run() {
        // The constructor does no work, so the captured values are only used here, when the task
        // runs.
        filterManager.notifyListeners(entry, success, reason);
    }
}
