/*
 * Yields the set's keys in bucket order, following each chain and then scanning forward for the
 * next non-empty bucket.
 */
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
        if (set.modCount != expectedModCount)
            throw new ConcurrentModificationException();
        if (nextNode == null)
            throw new NoSuchElementException();

        HashNode next;
        lastReturned = next = nextNode;

        // index already points past the current bucket, so the scan resumes with the following
        // one.
        if ((nextNode = next.next) == null && set.table != null) {
            while (index < set.table.length && (nextNode = set.table[index++]) == null) {}
        }
        return next.key;
    }
}
