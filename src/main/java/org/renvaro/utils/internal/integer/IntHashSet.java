package org.renvaro.utils.internal.integer;

/**
 * A set of ints without boxing, kept as the keys of an {@link IntHashMap}.
 */
public class IntHashSet {
    private static final Object PRESENT = Boolean.TRUE;
    private final IntHashMap<Object> map = new IntHashMap<>();

    public IntHashSet() {
    }

    public boolean add(int value) {
        return map.put(value, PRESENT) == null;
    }

    public boolean contains(int value) {
        return map.containsKey(value);
    }

    public boolean remove(int value) {
        return map.remove(value) != null;
    }

    public int size() {
        return map.size();
    }
}
