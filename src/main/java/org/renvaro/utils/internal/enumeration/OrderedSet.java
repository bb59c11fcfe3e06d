/*
 * Keeps elements packed at the front of one array, in slots 0 to size-1, so every lookup, add and
 * remove goes through indexOf's linear scan with equals, null included. add appends after a
 * duplicate check and removeAt closes the gap, so the iterator yields insertion order.
 */
package org.renvaro.utils.internal.enumeration;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * A small set kept in one array in insertion order, with linear lookups. Meant for a handful of
 * elements, where it is lighter than a hash set.
 */
public class OrderedSet<E> extends AbstractSet<E> {
    private Object[] elements;
    private int size;

    public OrderedSet(int capacity) {
        // Math.max keeps at least one slot, since doubling a zero-length array in add would stay
        // at zero; e.g. capacity 0 gives 1, then 2, then 4 slots.
        this.elements = new Object[Math.max(1, capacity)];
    }

    private int indexOf(Object o) {
        for (int i = 0; i < size; i++) {
            if (Objects.equals(elements[i], o)) return i;
        }
        return -1;
    }

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public boolean add(E e) {
        if (indexOf(e) >= 0) return false;
        // When full, the array doubles, e.g. from 4 to 8 slots on the fifth element.
        if (size == elements.length) elements = Arrays.copyOf(elements, size << 1);
        elements[size++] = e;
        return true;
    }

    @Override
    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index < 0) return false;
        removeAt(index);
        return true;
    }

    private void removeAt(int index) {
        // Shifts the later elements one place left; e.g. size 4 and index 1 copy 2 elements, and
        // the freed last slot is nulled so it keeps no reference.
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        elements[--size] = null;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void clear() {
        Arrays.fill(elements, 0, size, null);
        size = 0;
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int cursor;
            private int last = -1;

            @Override
            public boolean hasNext() {
                return cursor < size;
            }

            @SuppressWarnings("unchecked")
            @Override
            public E next() {
                if (cursor >= size) throw new NoSuchElementException();
                return (E) elements[last = cursor++];
            }

            @Override
            public void remove() {
                if (last < 0) throw new IllegalStateException();
                removeAt(last);
                // The cursor steps back to the removed index because the following element has
                // just been shifted into it.
                cursor = last;
                last = -1;
            }
        };
    }
}
