package org.renvaro.utils.internal;

/**
 * A node of a bucket chain in {@link QuantumHashSet}.
 */
class HashNode<K> {
    final int hash;
    final K key;
    HashNode<K> next;

    HashNode(int hash, K key, HashNode<K> next) {
        this.hash = hash;
        this.key = key;
        this.next = next;
    }
}
