/*
 * Lazily builds two process-wide singletons: a ThreadPoolRunner with 3 core and 5 maximum threads,
 * and a SerialExecutor. Each getter uses double-checked locking over a volatile field, so
 * concurrent first callers all receive the same instance and later calls skip the lock.
 */
package com.landerel.storymaker.concurrent;

import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorProvider {
    private static volatile ThreadPoolRunner boundedPool;


    private volatile static SerialExecutor serialExecutor;

    public static ThreadPoolRunner getBoundedPool() {
        if (boundedPool == null) {
            synchronized (ExecutorProvider.class) {
                if (boundedPool == null) {
                    boundedPool = new ThreadPoolRunner(3, 5);
                }
            }
        }
        return boundedPool;
    }

    public static SerialExecutor getSerialExecutor() {
        if (serialExecutor == null) {
            synchronized (ThreadPoolExecutor.class) {
                if (serialExecutor == null) {
                    serialExecutor = new SerialExecutor();
                }
            }
        }
        return serialExecutor;
    }
}
