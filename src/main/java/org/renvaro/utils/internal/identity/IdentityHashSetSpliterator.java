/*
 * Walks the set's slot array from index up to the fence, passing each non-null slot to a consumer;
 * changes to the set are caught by comparing its modCount with the count captured at construction.
 */
package org.renvaro.utils.internal.identity;

import java.util.ConcurrentModificationException;
import java.util.Spliterator;
import java.util.function.Consumer;

/**
 * Spliterator over the elements of a {@link QuantumIdentityHashSet}.
 *
 * @param <K> the element type
 * @param <V> unused
 */
final class IdentityHashSetSpliterator<K, V> extends IdentityHashSetSpliteratorBase<K>
        implements Spliterator<K> {
    IdentityHashSetSpliterator(QuantumIdentityHashSet<K> set, int origin,
                               int fence, int est,
                               int expectedModCount) {
        super(set, origin, fence, est, expectedModCount);
    }

    @SuppressWarnings("unchecked")
    public void forEachRemaining(Consumer<? super K> action) {
        if (action == null) {
            throw new NullPointerException();
        }
        int i = index;
        Object[] tab = set.table;
        // index jumps to the fence before the walk, so this spliterator is spent afterwards;
        // modCount is checked only once, after the whole walk.
        if (i >= 0 && (index = getFence()) <= tab.length) {
            while (i < index) {
                Object key;
                if ((key = tab[i]) != null) action.accept((K) key);
                i += 1;
            }
            if (set.modCount == expectedModCount) {
                return;
            }
        }
        throw new ConcurrentModificationException();
    }

    @SuppressWarnings("unchecked")
    public boolean tryAdvance(Consumer<? super K> action) {
        if (action == null) throw new NullPointerException();
        Object[] tab = set.table;
        int hi = getFence();
        Object key;
        while (index < hi) {
            if ((key = tab[index]) != null) {
                // The slot is consumed before the action runs, so a later call does not return it
                // again even if the action throws.
                index += 1;
                action.accept((K) key);
                if (set.modCount != expectedModCount)
                    throw new ConcurrentModificationException();
                return true;
            }
            else
                index += 1;
        }
        return false;
    }

    public int characteristics() {
        return (fence < 0 || est == set.size ?
                Spliterator.SIZED :
                0) | Spliterator.DISTINCT;
    }

    @SuppressWarnings("unchecked")
    public Spliterator trySplit() {
        final int lo, mid;
        // mid is the midpoint rounded down to an even number. With index 0 and fence 16, mid is 8:
        // the new spliterator takes [0, 8), this one keeps [8, 16), and est is halved for both.
        // With index 6 and fence 8, mid is 6, so there is no split.
        return ((mid = (((lo = index) + getFence()) >>> 1) & ~1) <= lo) ? null :
                new IdentityHashSetSpliterator<K, V>(set, lo, index = mid,
                        est >>>= 1, expectedModCount);
    }
}
