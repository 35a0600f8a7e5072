package com.networkutilities.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One daemon thread per strategy that does its socket writes in order, so the callers (the UI
 * thread) never touch the network.
 */
class SendQueue {

    private final ThreadPoolExecutor executor;

    SendQueue(final String threadName) {
        // One thread with an unbounded queue: writes run in the order they were submitted, and
        // execute never rejects one.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, threadName);
                        // Daemon, so a write still waiting never keeps the JVM from exiting.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    void execute(Runnable task) {
        executor.execute(task);
    }

    /** Drops the writes still waiting; the one running finishes. */
    void cancel() {
        // The executor is not shut down, so the queue keeps working after a reconnect.
        executor.getQueue().clear();
    }
}
