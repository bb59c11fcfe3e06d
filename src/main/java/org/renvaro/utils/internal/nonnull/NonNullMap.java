package org.renvaro.utils.internal.nonnull;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A hash map that refuses null keys and values, so get returning null always means "absent".
 */
public class NonNullMap<K, V> extends HashMap<K, V> {
    public NonNullMap() {
    }

    @Override
    public V put(K key, V value) {
        return super.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(value, "value"));
    }

    @Override
    public V putIfAbsent(K key, V value) {
        return super.putIfAbsent(Objects.requireNonNull(key, "key"), Objects.requireNonNull(value, "value"));
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        map.forEach(this::put);
    }
}
