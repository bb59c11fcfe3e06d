package org.renvaro.utils.internal;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;

/**
 * A hash set of chained buckets that keeps only keys (no value slot per entry as a HashMap-backed
 * set would). Null is a valid element. Iterators and spliterators are fail-fast.
 */
public class QuantumHashSet<K> extends AbstractSet<K> {
    private static final int INITIAL_CAPACITY = 16;
    private static final float LOAD_FACTOR = 0.75f;

    HashNode[] table;
    int size;
    int modCount;

    public QuantumHashSet() {
    }

    /**
     * Spreads the high bits into the low ones, since the bucket index only uses the low bits.
     */
    static int hash(Object key) {
        int h;
        return key == null ? 0 : (h = key.hashCode()) ^ (h >>> 16);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean contains(Object key) {
        HashNode[] tab = table;
        if (tab == null) return false;
        int hash = hash(key);
        for (HashNode node = tab[hash & (tab.length - 1)]; node != null; node = node.next) {
            if (node.hash == hash && Objects.equals(node.key, key)) return true;
        }
        return false;
    }

    @Override
    public boolean add(K key) {
        if (table == null) table = new HashNode[INITIAL_CAPACITY];
        int hash = hash(key);
        int index = hash & (table.length - 1);
        for (HashNode node = table[index]; node != null; node = node.next) {
            if (node.hash == hash && Objects.equals(node.key, key)) return false;
        }
        table[index] = new BucketNode<>(hash, key, (HashNode<K>) table[index]);
        modCount++;
        if (++size > table.length * LOAD_FACTOR) resize();
        return true;
    }

    @Override
    public boolean remove(Object key) {
        return removeNode(hash(key), key, true) != null;
    }

    /**
     * Unlinks the node of the key and returns it, or null when absent. With release set, a table
     * left empty is dropped; iterators pass false since they keep walking the same table.
     */
    final HashNode removeNode(int hash, Object key, boolean release) {
        HashNode[] tab = table;
        if (tab == null) return null;
        int index = hash & (tab.length - 1);
        HashNode previous = null;
        for (HashNode node = tab[index]; node != null; previous = node, node = node.next) {
            if (node.hash == hash && Objects.equals(node.key, key)) {
                if (previous == null) tab[index] = node.next;
                else previous.next = node.next;
                modCount++;
                if (--size == 0 && release) table = null;
                return node;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        if (table != null && size > 0) {
            modCount++;
            size = 0;
            Arrays.fill(table, null);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<K> iterator() {
        return new KeyIterator(this);
    }

    @Override
    public Spliterator<K> spliterator() {
        return new KeySpliterator<>(this, 0, -1, 0, 0);
    }

    /**
     * Doubles the table; each chain splits by the next hash bit.
     */
    private void resize() {
        HashNode[] old = table;
        HashNode[] grown = new HashNode[old.length << 1];
        for (HashNode head : old) {
            for (HashNode node = head, next; node != null; node = next) {
                next = node.next;
                int index = node.hash & (grown.length - 1);
                node.next = grown[index];
                grown[index] = node;
            }
        }
        table = grown;
    }
}
