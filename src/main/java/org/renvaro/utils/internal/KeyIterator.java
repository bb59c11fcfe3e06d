package org.renvaro.utils.internal;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

final class KeyIterator extends BaseHashIterator implements Iterator {
    KeyIterator(QuantumHashSet set) {
        super(set);
    }
    @Override
    public final Object next() {
        BaseHashIterator suit = this;
        // Checked before advancing, so a change outside the iterator is reported on the next call.
        if (suit.set.modCount != suit.expectedModCount)
            throw new ConcurrentModificationException();
        if (suit.nextNode == null)
            throw new NoSuchElementException();

        HashNode next;
        suit.lastReturned = next = suit.nextNode;

        // When a chain ends, scan to the next non-empty bucket. nextNode stays null once the table
        // is exhausted.
        if ((suit.nextNode = next.next) == null && suit.set.table != null) {
            while (suit.index < suit.set.table.length && (suit.nextNode = suit.set.table[ suit.index++]) == null) {}
        }
        return next.key;
    }
}
