package org.renvaro.utils.cache;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * A value loaded from the supplier on first use and kept for the given duration; the first get
 * after that loads it again.
 */
public final class CachedValue<T> {
    private final Supplier<T> loader;
    private final long keepForNanos;
    private T value;
    private long loadedAt;
    private boolean loaded;

    public CachedValue(Supplier<T> loader, Duration keepFor) {
        this.loader = loader;
        this.keepForNanos = keepFor.toNanos();
    }

    public synchronized T get() {
        long now = System.nanoTime();
        if (!loaded || now - loadedAt >= keepForNanos) {
            value = loader.get();
            loadedAt = now;
            loaded = true;
        }
        return value;
    }
}
