package org.renvaro.utils.internal.integer;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A map from int keys to values without boxing the keys, stored by linear probing in parallel
 * key and value arrays. A null value marks a free slot, so null values are not stored:
 * put(key, null) removes the key.
 */
public class IntHashMap<V> implements Iterable<V> {
    private static final int INITIAL_CAPACITY = 16;

    int[] keys = new int[INITIAL_CAPACITY];
    Object[] values = new Object[INITIAL_CAPACITY];
    private int size;

    public IntHashMap() {
    }

    private static int slot(int key, int length) {
        int h = key * 0x9E3779B9;
        return (h ^ (h >>> 16)) & (length - 1);
    }

    private int indexOf(int key) {
        int length = keys.length;
        for (int i = slot(key, length); values[i] != null; i = (i + 1) & (length - 1)) {
            if (keys[i] == key) return i;
        }
        return -1;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public boolean containsKey(int key) {
        return indexOf(key) >= 0;
    }

    @SuppressWarnings("unchecked")
    public V get(int key) {
        int index = indexOf(key);
        return index < 0 ? null : (V) values[index];
    }

    /**
     * Returns the previous value of the key, or null.
     */
    @SuppressWarnings("unchecked")
    public V put(int key, V value) {
        if (value == null) return remove(key);
        int length = keys.length;
        int i = slot(key, length);
        for (; values[i] != null; i = (i + 1) & (length - 1)) {
            if (keys[i] == key) {
                V previous = (V) values[i];
                values[i] = value;
                return previous;
            }
        }
        keys[i] = key;
        values[i] = value;
        if (++size * 3 > length * 2) resize();
        return null;
    }

    /**
     * Returns the removed value, or null. Later entries of the probe run are moved back so they
     * stay reachable from their home slot.
     */
    @SuppressWarnings("unchecked")
    public V remove(int key) {
        int gap = indexOf(key);
        if (gap < 0) return null;
        V removed = (V) values[gap];
        values[gap] = null;
        size--;

        int mask = keys.length - 1;
        for (int i = (gap + 1) & mask; values[i] != null; i = (i + 1) & mask) {
            int home = slot(keys[i], keys.length);
            if (i < home && (home <= gap || gap <= i) || home <= gap && gap <= i) {
                keys[gap] = keys[i];
                values[gap] = values[i];
                values[i] = null;
                gap = i;
            }
        }
        return removed;
    }

    public void clear() {
        Arrays.fill(values, null);
        size = 0;
    }

    /**
     * Iterates the values in table order.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Iterator<V> iterator() {
        return new IntHashMapValueIterator(this);
    }

    private void resize() {
        int[] oldKeys = keys;
        Object[] oldValues = values;
        int length = oldKeys.length << 1;
        keys = new int[length];
        values = new Object[length];
        for (int j = 0; j < oldKeys.length; j++) {
            if (oldValues[j] == null) continue;
            int i = slot(oldKeys[j], length);
            while (values[i] != null) i = (i + 1) & (length - 1);
            keys[i] = oldKeys[j];
            values[i] = oldValues[j];
        }
    }
}
