package org.renvaro.utils.internal.integer;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class IntHashMapValueIterator implements Iterator {
    private IntHashMap map;
    private int index;
    private Object nextValue;

    IntHashMapValueIterator(IntHashMap map) {
        this.map = map;
        this.index = 0;
    }

    /**
     * Returns {@code true} if the iteration has more elements.
     * (In other words, returns {@code true} if {@link #next} would
     * return an element rather than throwing an exception.)
     *
     * @return {@code true} if the iteration has more elements
     */
    public final boolean hasNext() {
        // Skips null slots and caches the found value, so repeated hasNext calls do not advance.
        // Null values are never returned.
        while (this.nextValue == null && this.index < this.map.values.length && (this.nextValue =
                this.map.values[this.index++]) == null)
            ;
        return this.nextValue != null;
    }

    public final Object next() {
        if (this.nextValue == null && !hasNext())
            throw new NoSuchElementException();
        Object value = this.nextValue;
        // Clearing the cache makes the next hasNext scan on from index.
        this.nextValue = null;
        return value;
    }
}
