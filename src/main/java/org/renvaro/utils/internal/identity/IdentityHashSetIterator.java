package org.renvaro.utils.internal.identity;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Fail-fast iterator over the elements of a {@link QuantumIdentityHashSet}.
 *
 * @param <T> the element type
 */
final class IdentityHashSetIterator<T> implements Iterator<T> {
    // index of the last element returned by next() that has not been removed yet,
    // -1 if there is none.
    private int lastReturned;
    private int index;   // current slot number

    private int expectedModCount; // to support fast-fail

    private boolean nextFound;        // set by hasNext so next() does not scan the table again

    private Object[] table;     // reference to the table
    private QuantumIdentityHashSet set;

    IdentityHashSetIterator(QuantumIdentityHashSet set) {
        this.set = set;
        // An empty set starts the cursor past the end, so hasNext returns false without scanning.
        index = (set.size != 0 ? 0 : set.table.length);
        expectedModCount = set.modCount;
        lastReturned = -1;
        table = set.table;
    }

    public final boolean hasNext() {
        Object[] tab = table;
        while (index < tab.length) {
            if ((tab[index]) != null) {
                nextFound = true;
                return true;
            }
            index += 1;
        }
        index = tab.length;
        return false;
    }

    @SuppressWarnings("unchecked")
    public final T next() {
        Object[] tab = table;
        if (set.modCount != expectedModCount) throw new ConcurrentModificationException();
        if (!nextFound && !hasNext()) throw new NoSuchElementException();
        nextFound = false;
        // The cursor moves past the returned slot, and lastReturned keeps that slot for remove().
        lastReturned = index++;
        return (T) tab[lastReturned];
    }

    public final void remove() {
        if (lastReturned == -1) throw new IllegalStateException();
        if (set.modCount != expectedModCount) throw new ConcurrentModificationException();
        // Resync after this iterator's own change so it does not trip its own fail-fast check.
        expectedModCount = ++set.modCount;
        final int deletedSlot = lastReturned;
        lastReturned = -1;
        // Scan the freed slot again, because a later entry of the same probe run may be shifted
        // back into it.
        index = deletedSlot;
        nextFound = false;
        int i, home;
        Object item;
        final Object[] tab;
        final int len = (tab = table).length;
        int gap = deletedSlot;
        i = gap;
        {
            item = tab[i];
            tab[i] = null;
            // iterating over a private copy of the table: remove through the set itself
            if (tab != set.table) {
                set.remove(item);
                expectedModCount = set.modCount;
                return;
            }
            // close the gap left by the removed element by moving following entries back
            set.size -= 1;
            Object entry;
            // Walk the probe run after the gap; the first empty slot ends it.
            while ((entry = tab[i = QuantumIdentityHashSet.nextIndex(i, len)]) != null) {
                home = QuantumIdentityHashSet.homeSlot(entry, len);
                // Move the entry into the gap only if its home slot does not lie cyclically in
                // (gap, i]. Otherwise a lookup starting at home would stop at the gap and miss it.
                if (i < home && (home <= gap || gap <= i) || home <= gap && gap <= i) {
                    // An entry before the deleted slot was already returned, and this move would put
                    // it in the unvisited part. The unvisited slots are copied once, before the
                    // move, so it is not returned twice. Later removes then go through the set.
                    if (i < deletedSlot && gap >= deletedSlot && table == set.table) {
                        final int remaining = len - deletedSlot;
                        final Object[] newTable = new Object[remaining];
                        System.arraycopy(tab, deletedSlot, newTable, 0, remaining);
                        table = newTable;
                        index = 0;
                    }
                    tab[gap] = entry;
                    tab[gap = i] = null;
                }
            }
        }
    }
}
