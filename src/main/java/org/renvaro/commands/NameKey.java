package org.renvaro.commands;

import java.util.Locale;
import java.util.Objects;

/**
 * One name a command answers to (its localised name or an alias). Two keys are equal when their
 * names are equal ignoring case.
 */
public final class NameKey {
    private final String key;

    public NameKey(String key) {
        this.key = Objects.requireNonNull(key);
    }

    /**
     * The name as written in the language file; empty stands for the command's main name.
     */
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NameKey && ((NameKey) o).key.equalsIgnoreCase(key);
    }

    @Override
    public int hashCode() {
        return key.toLowerCase(Locale.ENGLISH).hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
