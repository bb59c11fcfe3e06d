package org.renvaro.constants.namespace;

import java.util.Locale;
import java.util.Objects;

import org.renvaro.utils.string.StringUtils;

/**
 * A namespaced key, such as {@code kingdoms:KINGDOM_CLAIM}. The plug-in's own keys live in the
 * "kingdoms" namespace; add-ons use their own. Keys are stored upper-case with underscores.
 */
public final class Namespace {
    public static final String KINGDOMS = "kingdoms";
    private final String namespace;
    private final String key;

    public Namespace(String namespace, String key) {
        this.namespace = Objects.requireNonNull(namespace, "Namespace cannot be null").toLowerCase(Locale.ENGLISH);
        this.key = Objects.requireNonNull(key, "Namespace key cannot be null");
    }

    public static Namespace kingdoms(String key) {
        return new Namespace(KINGDOMS, key);
    }

    /**
     * Reads the {@link #asNormalizedString()} form; a text without a colon is a "kingdoms" key.
     */
    public static Namespace fromString(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) return kingdoms(text);
        return new Namespace(text.substring(0, colon), text.substring(colon + 1));
    }

    /**
     * Reads the {@link #getConfigOptionName()} form, e.g. "kingdom-claim" or "addon:some-key".
     *
     * @throws IllegalArgumentException if the text is empty or has an empty part
     */
    public static Namespace fromConfigString(String text) {
        int colon = text.indexOf(':');
        String ns = colon < 0 ? KINGDOMS : text.substring(0, colon);
        String key = colon < 0 ? text : text.substring(colon + 1);
        if (ns.isEmpty() || key.isEmpty()) throw new IllegalArgumentException("Invalid namespace: '" + text + '\'');
        return new Namespace(ns, key.replace('-', '_').toUpperCase(Locale.ENGLISH));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    public boolean isKingdoms() {
        return KINGDOMS.equals(namespace);
    }

    public String asNormalizedString() {
        return namespace + ':' + key;
    }

    /**
     * The option name used in configs and GUI files: the key in lower case with dashes, prefixed
     * with its namespace unless that is "kingdoms".
     */
    public String getConfigOptionName() {
        String option = StringUtils.configOption(key);
        return isKingdoms() ? option : namespace + ':' + option;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Namespace)) return false;
        Namespace other = (Namespace) o;
        return namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return asNormalizedString();
    }
}
