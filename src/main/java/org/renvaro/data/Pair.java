/*
 * Holds two values, either of which may be null, and compares pairs by both. equals uses
 * Objects.equals on the key and on the value, and hashCode hashes the same two, so equal pairs get
 * equal hashes.
 */
package org.renvaro.data;

import java.util.Objects;

/**
 * An immutable key and value. Either may be null.
 */
public final class Pair<K, V> {
    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> Pair<K, V> of(K key, V value) {
        return new Pair<>(key, value);
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // instanceof ignores type arguments, so two pairs with equal contents are equal whatever
        // their declared types.
        if (!(obj instanceof Pair)) return false;
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        return "Pair{" + key + ", " + value + '}';
    }
}
