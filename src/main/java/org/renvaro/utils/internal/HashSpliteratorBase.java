package org.renvaro.utils.internal;

class HashSpliteratorBase<K> {
    final QuantumHashSet<K> set;        // backing set
    HashNode<K> current;                     // current node
    int index;                    // current index, modified on advance/split
    int fence;                    // one past last index
    /**
     * This is only an estimate, because each split halves it.
     */
    int estimate;                 // size estimate
    int expectedModCount;         // for comodification checks

    HashSpliteratorBase(QuantumHashSet<K> set, int origin,
                        int fence, int est,
                        int expectedModCount) {
        this.set = set;
        this.index = origin;
        this.fence = fence;
        this.estimate = est;
        this.expectedModCount = expectedModCount;
    }

    /**
     * A negative fence means the spliterator is not yet bound. The first use takes size, modCount
     * and table length from the set at that moment.
     */
    final int getFence() { // initialize fence and size on first use
        int hi;
        if ((hi = fence) < 0) {
            QuantumHashSet s = set;
            estimate = s.size;
            expectedModCount = s.modCount;
            HashNode[] tab = s.table;
            hi = fence = (tab == null) ? 0 : tab.length;
        }
        return hi;
    }

    public final long estimateSize() {
        getFence(); // force init
        return estimate;
    }
}
