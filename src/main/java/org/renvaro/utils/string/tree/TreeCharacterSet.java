/*
 * Holds the strings a StringTree draws its branches and continuation lines with.
 */
package org.renvaro.utils.string.tree;

/**
 * The characters a tree is drawn with.
 */
public final class TreeCharacterSet {
    /**
     * Child lines only align when branch, lastBranch and vertical are one character wide.
     */
    final String branch, lastBranch, horizontal, vertical;

    public TreeCharacterSet(String branch, String lastBranch, String horizontal, String vertical) {
        this.branch = branch;
        this.lastBranch = lastBranch;
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
