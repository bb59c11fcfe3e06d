package org.renvaro.utils.string.tree;

/**
 * The parts of a printed tree that can be given a colour code.
 */
public enum TreeColorScheme {
    /**
     * The branch characters.
     */
    INDICATORS,
    /**
     * The separators between the names of a flattened path.
     */
    PATH_SEPARATORS,
    /**
     * The entry names.
     */
    ENTRIES
}
