package org.renvaro.utils.cache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import com.github.benmanes.caffeine.cache.Caffeine;

/**
 * Shared factories for caches and background schedulers.
 */
public final class CacheHandler {
    private static final AtomicInteger SCHEDULER_COUNT = new AtomicInteger();

    private CacheHandler() {
    }

    public static Caffeine<Object, Object> newBuilder() {
        return Caffeine.newBuilder();
    }

    /**
     * A single-thread scheduler on a daemon thread, so it never keeps the server from stopping.
     */
    public static ScheduledExecutorService newScheduler() {
        return Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Kingdoms Scheduler " + SCHEDULER_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }
}
