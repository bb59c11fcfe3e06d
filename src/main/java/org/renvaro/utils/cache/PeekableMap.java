package org.renvaro.utils.cache;

import java.util.Map;

/**
 * A map that is capable of peeking values.
 */
public interface PeekableMap<K,V> extends Map<K, V> {

    /**
     * Reads the value inside a map.
     * @param key cache key
     * @return the cached object
     */
    V peek(K key);
    /**
     * Declared separately from peek and get; implementations define its behaviour.
     */
    V getIfPresent(K key);
}
