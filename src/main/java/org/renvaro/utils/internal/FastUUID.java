package org.renvaro.utils.internal;

import java.util.UUID;

/**
 * UUID helpers that skip the regular expression and boxing work of the JDK forms.
 */
public final class FastUUID {
    private FastUUID() {
    }

    /**
     * Null-safe comparison of the two 64-bit halves.
     */
    public static boolean equals(UUID first, UUID second) {
        if (first == second) return true;
        if (first == null || second == null) return false;
        return first.getMostSignificantBits() == second.getMostSignificantBits()
                && first.getLeastSignificantBits() == second.getLeastSignificantBits();
    }

    /**
     * Parses the canonical 36-character form (8-4-4-4-12 hex digits). A null text gives null;
     * anything else malformed throws IllegalArgumentException.
     */
    public static UUID fromString(String text) {
        if (text == null) return null;
        if (text.length() != 36 || text.charAt(8) != '-' || text.charAt(13) != '-' || text.charAt(18) != '-' || text.charAt(23) != '-')
            throw new IllegalArgumentException("Invalid UUID string: " + text);

        long most = hex(text, 0, 8) << 32 | hex(text, 9, 13) << 16 | hex(text, 14, 18);
        long least = hex(text, 19, 23) << 48 | hex(text, 24, 36);
        return new UUID(most, least);
    }

    private static long hex(String text, int from, int to) {
        long value = 0;
        for (int i = from; i < to; i++) {
            int digit = Character.digit(text.charAt(i), 16);
            if (digit < 0) throw new IllegalArgumentException("Invalid UUID string: " + text);
            value = value << 4 | digit;
        }
        return value;
    }
}
