package org.renvaro.utils.internal.identity;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Spliterator;

/**
 * A set that compares elements by identity (==), stored by linear probing in one array of the
 * elements themselves. Null elements are not allowed, since null marks an empty slot. The table
 * length is a power of two and always keeps a free slot.
 */
public class QuantumIdentityHashSet<K> extends AbstractSet<K> {
    private static final int INITIAL_CAPACITY = 16;

    Object[] table = new Object[INITIAL_CAPACITY];
    int size;
    int modCount;

    public QuantumIdentityHashSet() {
    }

    static int nextIndex(int index, int length) {
        return index + 1 < length ? index + 1 : 0;
    }

    /**
     * The home slot of the key: its identity hash, mixed so that nearby hashes spread out.
     */
    static int homeSlot(Object key, int length) {
        int h = System.identityHashCode(key) * 0x9E3779B9;
        return (h ^ (h >>> 16)) & (length - 1);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean contains(Object key) {
        return key != null && indexOf(key) >= 0;
    }

    private int indexOf(Object key) {
        Object[] tab = table;
        int length = tab.length;
        for (int i = homeSlot(key, length); tab[i] != null; i = nextIndex(i, length)) {
            if (tab[i] == key) return i;
        }
        return -1;
    }

    @Override
    public boolean add(K key) {
        Objects.requireNonNull(key, "Identity hash set does not accept null");
        Object[] tab = table;
        int length = tab.length;
        int i = homeSlot(key, length);
        for (; tab[i] != null; i = nextIndex(i, length)) {
            if (tab[i] == key) return false;
        }
        tab[i] = key;
        modCount++;
        // Kept at most two thirds full, so probe runs stay short and a free slot always exists.
        if (++size * 3 > length * 2) resize();
        return true;
    }

    /**
     * Frees the key's slot and moves back the later entries of its probe run that would
     * otherwise no longer be found from their home slot.
     */
    @Override
    public boolean remove(Object key) {
        if (key == null) return false;
        int gap = indexOf(key);
        if (gap < 0) return false;

        Object[] tab = table;
        int length = tab.length;
        tab[gap] = null;
        size--;
        modCount++;

        Object entry;
        for (int i = nextIndex(gap, length); (entry = tab[i]) != null; i = nextIndex(i, length)) {
            int home = homeSlot(entry, length);
            // The entry may fill the gap unless its home lies cyclically in (gap, i].
            if (i < home && (home <= gap || gap <= i) || home <= gap && gap <= i) {
                tab[gap] = entry;
                tab[i] = null;
                gap = i;
            }
        }
        return true;
    }

    @Override
    public void clear() {
        if (size == 0) return;
        modCount++;
        size = 0;
        Arrays.fill(table, null);
    }

    @Override
    public Iterator<K> iterator() {
        return new IdentityHashSetIterator<>(this);
    }

    @Override
    public Spliterator<K> spliterator() {
        return new IdentityHashSetSpliterator<K, Void>(this, 0, -1, 0, 0);
    }

    private void resize() {
        Object[] old = table;
        Object[] grown = new Object[old.length << 1];
        for (Object key : old) {
            if (key == null) continue;
            int i = homeSlot(key, grown.length);
            while (grown[i] != null) i = nextIndex(i, grown.length);
            grown[i] = key;
        }
        table = grown;
    }
}
