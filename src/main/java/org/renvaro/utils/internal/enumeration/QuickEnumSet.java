/*
 * Marks each member by one bit: word ordinal/64 of words, bit ordinal%64 within it, with size
 * counting the set bits as add and remove flip them. ordinalOf accepts only the universe's own
 * constants, so add throws for others while contains and remove just answer false. The iterator
 * scans ordinals upward to each set bit and removes through the set itself.
 */
package org.renvaro.utils.internal.enumeration;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set of enum constants held as bits by ordinal. It takes the enum's values() array instead of
 * its class, so no reflection is needed to build it.
 */
public class QuickEnumSet<E extends Enum<E>> extends AbstractSet<E> {
    private final E[] universe;
    private final long[] words;
    private int size;

    public QuickEnumSet(E[] universe) {
        this.universe = universe;
        // Rounds up to whole 64-bit words; e.g. 65 constants need (65 + 63) >>> 6 = 2 words.
        this.words = new long[(universe.length + 63) >>> 6];
    }

    public static <E extends Enum<E>> QuickEnumSet<E> allOf(E[] universe) {
        QuickEnumSet<E> set = new QuickEnumSet<>(universe);
        for (E e : universe) set.add(e);
        return set;
    }

    private int ordinalOf(Object o) {
        if (!(o instanceof Enum)) return -1;
        Enum<?> e = (Enum<?>) o;
        int ordinal = e.ordinal();
        return ordinal < universe.length && universe[ordinal] == e ? ordinal : -1;
    }

    @SafeVarargs
    public final QuickEnumSet<E> addAll(E... values) {
        for (E value : values) add(value);
        return this;
    }

    @Override
    public boolean add(E e) {
        int ordinal = ordinalOf(e);
        if (ordinal < 0) throw new IllegalArgumentException(e + " is not part of this set's universe");
        // Java shifts a long by only the low six bits of the count, so 1L << ordinal is the bit
        // within its word; e.g. ordinal 70 gives bit 6 of word 1.
        long bit = 1L << ordinal;
        int word = ordinal >>> 6;
        // A bit already set means a duplicate, so false is returned with size unchanged.
        if ((words[word] & bit) != 0) return false;
        words[word] |= bit;
        size++;
        return true;
    }

    @Override
    public boolean remove(Object o) {
        int ordinal = ordinalOf(o);
        if (ordinal < 0) return false;
        long bit = 1L << ordinal;
        int word = ordinal >>> 6;
        if ((words[word] & bit) == 0) return false;
        words[word] &= ~bit;
        size--;
        return true;
    }

    @Override
    public boolean contains(Object o) {
        int ordinal = ordinalOf(o);
        return ordinal >= 0 && (words[ordinal >>> 6] & 1L << ordinal) != 0;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(words, 0L);
        size = 0;
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int next = advance(0);
            private int last = -1;

            private int advance(int from) {
                while (from < universe.length && (words[from >>> 6] & 1L << from) == 0) from++;
                return from;
            }

            @Override
            public boolean hasNext() {
                return next < universe.length;
            }

            @Override
            public E next() {
                if (!hasNext()) throw new NoSuchElementException();
                last = next;
                next = advance(next + 1);
                return universe[last];
            }

            @Override
            public void remove() {
                if (last < 0) throw new IllegalStateException();
                // Removing through the set keeps size right, and the iterator has already moved
                // past this ordinal, so its scan is unaffected.
                QuickEnumSet.this.remove(universe[last]);
                last = -1;
            }
        };
    }
}
