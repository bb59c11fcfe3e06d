package org.renvaro.utils.internal.identity;

/**
 * State shared by the spliterators of {@link QuantumIdentityHashSet}: the slot range
 * [index, fence) and the size estimate.
 */
class IdentityHashSetSpliteratorBase<K> {
    QuantumIdentityHashSet<K> set;
    int index;
    int fence;
    int est;
    int expectedModCount;

    IdentityHashSetSpliteratorBase(QuantumIdentityHashSet<K> set, int origin, int fence, int est, int expectedModCount) {
        this.set = set;
        this.index = origin;
        this.fence = fence;
        this.est = est;
        this.expectedModCount = expectedModCount;
    }

    /**
     * A negative fence is bound on first use to the whole table, taking the set's size and
     * modCount at that moment.
     */
    final int getFence() {
        int hi;
        if ((hi = fence) < 0) {
            est = set.size;
            expectedModCount = set.modCount;
            hi = fence = set.table.length;
        }
        return hi;
    }

    public final long estimateSize() {
        getFence();
        return est;
    }
}
