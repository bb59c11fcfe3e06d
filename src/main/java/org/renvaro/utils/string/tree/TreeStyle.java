package org.renvaro.utils.string.tree;

import java.util.Map;

/**
 * How a {@link StringTree} is printed.
 */
public class TreeStyle {
    final TreeCharacterSet characters;
    final Map<TreeColorScheme, String> colors;
    /**
     * Chains of single folders are shown as one path ("a/b/c") instead of one level each.
     */
    public boolean flatten;
    private int indentation = 2;
    private int maxEntries = Integer.MAX_VALUE;
    private int maxNestLevel = Integer.MAX_VALUE;

    public TreeStyle(TreeCharacterSet characters, Map<TreeColorScheme, String> colors) {
        this.characters = characters;
        this.colors = colors;
    }

    public boolean isFlatten() {
        return flatten;
    }

    public void setFlatten(boolean flatten) {
        this.flatten = flatten;
    }

    /**
     * The width of the horizontal part of each branch.
     */
    public int getIndentation() {
        return indentation;
    }

    public void setIndentation(int indentation) {
        this.indentation = indentation;
    }

    /**
     * The most entries shown under one node; the rest are counted in a "... (n more)" line.
     */
    public int getMaxEntries() {
        return maxEntries;
    }

    public void setMaxEntries(int maxEntries) {
        this.maxEntries = maxEntries;
    }

    /**
     * The deepest level shown; deeper entries are counted in a "... (n more)" line.
     */
    public int getMaxNestLevel() {
        return maxNestLevel;
    }

    public void setMaxNestLevel(int maxNestLevel) {
        this.maxNestLevel = maxNestLevel;
    }

    String color(TreeColorScheme part) {
        String color = colors.get(part);
        return color == null ? "" : color;
    }
}
