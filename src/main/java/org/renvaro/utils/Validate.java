package org.renvaro.utils;

/**
 * Argument checks that throw IllegalArgumentException with the given message.
 */
public final class Validate {
    private Validate() {
    }

    /**
     * A null, empty or whitespace-only value fails.
     */
    public static void notEmpty(String value, String message) {
        if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException(message);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }
}
