/*
 * Holds the shared state for iterators over a QuantumHashSet's bucket table: the next node, the
 * last returned node, the next bucket index and the mod count taken at construction for fail-fast
 * checks. Subclasses do the advancing. remove deletes the last returned key through the set and
 * resynchronizes the expected count.
 */
package org.renvaro.utils.internal;

import java.util.ConcurrentModificationException;

abstract class BaseHashIterator {
    HashNode nextNode;
    HashNode lastReturned;
    int expectedModCount;
    int index;
    final QuantumHashSet set;

    BaseHashIterator(QuantumHashSet set) {
        this.set = set;
        this.expectedModCount = set.modCount;

        HashNode[] table = set.table;
        this.nextNode = this.lastReturned = null;
        this.index = 0;
        if (table != null && set.size > 0) { // advance to first entry
            // Stops at the first non-empty bucket, leaving index one past it.
            while (this.index < table.length && (this.nextNode = table[this.index++]) == null) {
            }
        }
    }

    public final boolean hasNext() {
        return nextNode != null;
    }

    public final void remove() {
        HashNode lastReturned;
        if ((lastReturned = this.lastReturned) == null)
            throw new IllegalStateException();
        if (set.modCount != expectedModCount)
            throw new ConcurrentModificationException();

        Object key = lastReturned.key;

        this.lastReturned = null;
        set.removeNode(QuantumHashSet.hash(key), key, false);
        // Refreshing the count lets iteration go on after its own removal.
        expectedModCount = set.modCount;
    }
}
