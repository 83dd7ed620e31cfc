/*
 * Runs submitted work one task at a time on a single background thread, and recreates that
 * thread's executor if it was shut down or terminated. replaceTask also records the task it
 * queues, so the next replaceTask call can flag it as cancelled before queuing its successor.
 */
package com.landerel.storymaker.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialExecutor {
    private volatile ExecutorService executor;
    private CancellableTask currentTask;

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (SerialExecutor.class) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
    }

    public synchronized void replaceTask(CancellableTask runnable) {
        ensureExecutor();
        // Cancelling only flips the old task's flag; it still runs or stays queued, so it must
        // check isCancelled to skip its work. The method is synchronized so the cancel, record and
        // submit steps of two callers cannot interleave.
        if (currentTask != null) {
            currentTask.cancel();
        }

        currentTask = runnable;
        executor.execute(runnable);
    }

    public void execute(Runnable runnable) {
        ensureExecutor();
        executor.execute(runnable);
    }
}
