/*
 * Stores each mapping in the slot of its key's ordinal, where null means no mapping and the NULL
 * marker holds a stored null value that unmask turns back on reads. ordinalOf guards every access,
 * and size counts filled slots as put, remove, clear and the iterator change them. The entry set
 * is a live view whose iterator walks filled slots in ordinal order.
 */
package org.renvaro.utils.internal.enumeration;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map of enum keys held in an array indexed by ordinal. It takes the enum's values() array
 * instead of its class, so no reflection is needed to build it. Null values are allowed.
 */
public class QuickEnumMap<K extends Enum<K>, V> extends AbstractMap<K, V> {
    /**
     * Stands in for a null value, since a null slot means "no mapping".
     */
    private static final Object NULL = new Object();

    private final K[] universe;
    private final Object[] values;
    private int size;

    public QuickEnumMap(K[] universe) {
        this.universe = universe;
        this.values = new Object[universe.length];
    }

    private int ordinalOf(Object key) {
        if (!(key instanceof Enum)) return -1;
        Enum<?> e = (Enum<?>) key;
        int ordinal = e.ordinal();
        // A key counts only if that very constant sits at its ordinal in the universe; null,
        // non-enum objects, constants past the array and constants of another enum all give -1.
        return ordinal < universe.length && universe[ordinal] == e ? ordinal : -1;
    }

    @SuppressWarnings("unchecked")
    private static <V> V unmask(Object value) {
        return value == NULL ? null : (V) value;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean containsKey(Object key) {
        int ordinal = ordinalOf(key);
        // Stored null values still count as present, since their slot holds NULL rather than null.
        return ordinal >= 0 && values[ordinal] != null;
    }

    @Override
    public V get(Object key) {
        int ordinal = ordinalOf(key);
        return ordinal < 0 ? null : unmask(values[ordinal]);
    }

    @Override
    public V put(K key, V value) {
        int ordinal = ordinalOf(key);
        if (ordinal < 0) throw new IllegalArgumentException("Key " + key + " is not part of this map's universe");
        Object previous = values[ordinal];
        values[ordinal] = value == null ? NULL : value;
        // Size grows only when the slot was empty; replacing a value, even a stored null, leaves
        // it unchanged.
        if (previous == null) size++;
        return unmask(previous);
    }

    @Override
    public V remove(Object key) {
        int ordinal = ordinalOf(key);
        if (ordinal < 0) return null;
        Object previous = values[ordinal];
        // An empty slot returns null with size untouched; a stored null also returns null but is
        // really removed.
        if (previous == null) return null;
        values[ordinal] = null;
        size--;
        return unmask(previous);
    }

    @Override
    public void clear() {
        Arrays.fill(values, null);
        size = 0;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new EntryIterator();
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    private final class EntryIterator implements Iterator<Map.Entry<K, V>> {
        /**
         * next always points at the next filled slot, or at values.length when none is left, which
         * is what hasNext tests.
         */
        private int next = advance(0);
        private int last = -1;

        private int advance(int from) {
            while (from < values.length && values[from] == null) from++;
            return from;
        }

        @Override
        public boolean hasNext() {
            return next < values.length;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (!hasNext()) throw new NoSuchElementException();
            last = next;
            next = advance(next + 1);
            final int ordinal = last;
            return new SimpleEntry<K, V>(universe[ordinal], unmask(values[ordinal])) {
                @Override
                public V setValue(V value) {
                    // Writes the value through to the map's slot, masking null, as well as into
                    // the entry itself.
                    values[ordinal] = value == null ? NULL : value;
                    return super.setValue(value);
                }
            };
        }

        @Override
        public void remove() {
            // Checking last and the slot refuses a call before next or a second remove for the
            // same entry.
            if (last < 0 || values[last] == null) throw new IllegalStateException();
            values[last] = null;
            size--;
            last = -1;
        }
    }
}
