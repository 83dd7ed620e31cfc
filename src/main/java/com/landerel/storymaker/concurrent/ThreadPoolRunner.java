/*
 * Wraps a lazily created ThreadPoolExecutor whose sizes are fixed at construction, and recreates
 * the executor on the next execute call if it was shut down or terminated. Every execute call
 * first checks the executor and then hands the task straight to it.
 */
package com.landerel.storymaker.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolRunner {
    private int corePoolSize;
    private int maxPoolSize;
    private volatile ThreadPoolExecutor executor;

    public ThreadPoolRunner(int corePoolSize, int maxPoolSize) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
    }

    private void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (ThreadPoolRunner.class) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    // The deque has no capacity limit, so tasks beyond the busy core threads wait
                    // in the queue instead of starting extra threads. Idle threads above the core
                    // size time out after 10 seconds, and any task the executor rejects is dropped
                    // without an exception.
                    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 10 * 1000
                            , TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>()
                            , Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
                }
            }
        }
    }

    public void execute(Runnable runnable) {
        ensureExecutor();
        executor.execute(runnable);
    }

}
