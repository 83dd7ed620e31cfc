/*
 * Holds two static executors shared by all callers. Neither one is shut down anywhere here, so
 * both live as long as the process.
 */
package com.landerel.storymaker.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorPools {
    /**
     * 一个可缓存线程池，线程池容量可无限扩增。
     */
    public static ExecutorService cachedPool = Executors.newCachedThreadPool();

    /**
     * 一个单线程线程池，按提交顺序执行任务
     */
    public static ExecutorService singlePool = Executors.newSingleThreadExecutor();

}
