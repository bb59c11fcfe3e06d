package org.renvaro.utils.string;

import java.util.Locale;

/**
 * A text used as a map key that either keeps its case or ignores it. With ignoreCase the
 * "quantum" form is the text lower-cased with English rules, so "Rome" and "ROME" are equal
 * keys; otherwise it is the text itself.
 */
public final class QuantumString {
    private final String original;
    private final String quantum;

    public QuantumString(String text, boolean ignoreCase) {
        this.original = text;
        this.quantum = ignoreCase ? text.toLowerCase(Locale.ENGLISH) : text;
    }

    /**
     * The normalised text that equality is based on.
     */
    public String getQuantum() {
        return quantum;
    }

    public int length() {
        return quantum.length();
    }

    public boolean isEmpty() {
        return quantum.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof QuantumString && quantum.equals(((QuantumString) obj).quantum);
    }

    @Override
    public int hashCode() {
        return quantum.hashCode();
    }

    /**
     * The text as it was given.
     */
    @Override
    public String toString() {
        return original;
    }
}
