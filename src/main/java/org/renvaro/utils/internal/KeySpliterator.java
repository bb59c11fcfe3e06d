/*
 * Splittable traversal of a QuantumHashSet's keys over the bucket range from index up to fence. A
 * negative fence means the range is not yet bound; the first use fixes it to the table length and
 * captures size and mod count. current holds a partly walked chain.
 */
package org.renvaro.utils.internal;

import java.util.ConcurrentModificationException;
import java.util.Spliterator;
import java.util.function.Consumer;

final class KeySpliterator<K> extends HashSpliteratorBase<K> implements Spliterator<K> {

    KeySpliterator(QuantumHashSet<K> set, int origin, int fence, int est, int expectedModCount) {
        super(set, origin, fence, est, expectedModCount);
    }

    @Override
    public final void forEachRemaining(Consumer<? super K> action) {
        HashNode[] tab;
        int i, hi, mc;
        QuantumHashSet s;
        if (action == null)
            throw new NullPointerException();

        tab = (s = set).table;
        if ((hi = fence) < 0) {
            mc = expectedModCount = s.modCount;
            hi = fence = (tab == null) ? 0 : tab.length;
        } else
            mc = expectedModCount;

        // Setting index to hi inside the condition marks the whole range consumed, so a repeat
        // call does nothing unless a chain was in progress.
        if (tab != null && tab.length >= hi &&
                (i = index) >= 0 && (i < (index = hi) || current != null)) {
            HashNode<K> p = current;
            current = null;
            do {
                if (p == null)
                    p = (HashNode<K>) tab[i++];
                else {
                    action.accept(p.key);
                    p = p.next;
                }
            } while (p != null || i < hi);
            // Checked once, after every key has been passed on.
            if (s.modCount != mc)
                throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean tryAdvance(Consumer<? super K> action) {
        int hi;
        HashNode[] tab;

        if ((tab = set.table) != null && tab.length >= (hi = getFence()) && index >= 0) {
            while (current != null || index < hi) {
                if (current == null) {
                    current = (HashNode<K>) tab[index++];
                    continue;
                }

                K key = current.key;
                current = current.next;

                action.accept(key);
                if (set.modCount != expectedModCount)
                    throw new ConcurrentModificationException();

                return true;
            }
        }
        return false;
    }

    @Override
    public final int characteristics() {
        // SIZED holds while the range is unbound or while the estimate still matches the set size;
        // splitting halves the estimate.
        return (fence < 0 || estimate == set.size ? Spliterator.SIZED : 0) | Spliterator.DISTINCT;
    }

    @Override
    public final Spliterator trySplit() {
        // Example: index 0 and fence 16 give mid 8. The new spliterator takes buckets 0–7, this
        // one keeps 8–15, and both halve the estimate. There is no split mid-chain or with fewer
        // than two buckets left.
        int hi = getFence(), lo = index, mid = (lo + hi) >>> 1;
        return (lo >= mid || current != null) ? null :
                new KeySpliterator<>(set, lo, index = mid, estimate >>>= 1, expectedModCount);
    }
}
