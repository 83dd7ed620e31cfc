/*
 * Runnable base with a volatile cancel flag; cancel never interrupts a running thread, so
 * subclasses must poll isCancelled themselves.
 */
package com.landerel.storymaker.concurrent;

public abstract class CancellableTask implements Runnable {
    private volatile boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
