package org.renvaro.utils.internal.identity;

import java.util.IdentityHashMap;

/**
 * A map that compares keys by identity (==), for keys such as entities whose equals may be
 * costly or overridden.
 */
public class QuantumIdentityHashMap<K, V> extends IdentityHashMap<K, V> {
    public QuantumIdentityHashMap() {
    }
}
