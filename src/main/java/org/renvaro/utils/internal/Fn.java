package org.renvaro.utils.internal;

import java.util.function.Predicate;

/**
 * Small functional helpers.
 */
public final class Fn {
    private static final Predicate<Object> ALWAYS_TRUE = x -> true;

    private Fn() {
    }

    /**
     * Unchecked cast, for generic types that cannot be cast to directly.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }

    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysTrue() {
        return (Predicate<T>) ALWAYS_TRUE;
    }
}
