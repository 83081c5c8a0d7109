/*
 * Runs tasks on one shared pool that is created by the first execute call and reused by every
 * later call.
 */
package com.selronia.common.device;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
    private static volatile ExecutorService executor;

    public static void execute(Runnable runnable) {
        if (executor == null) {
            // With no core threads and a SynchronousQueue handoff, each task starts a new thread
            // when none is idle, and idle threads end after 60 seconds.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue(),
                    createThreadFactory("thread utils", false));
        }
        executor.execute(runnable);
    }

    private static ThreadFactory createThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                // Passing false makes these threads non-daemon, so a running task keeps the
                // process alive.
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
