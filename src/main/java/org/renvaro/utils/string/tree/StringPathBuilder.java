package org.renvaro.utils.string.tree;

import java.util.List;

/**
 * Builds a tree from '/'-separated paths, e.g. "guis/nexus/main.yml".
 */
public class StringPathBuilder {
    private final List<String> paths;

    public StringPathBuilder(List<String> paths) {
        this.paths = paths;
    }

    /**
     * Empty path parts (a leading, trailing or doubled '/') are skipped.
     */
    public StringTree toStringTree(TreeStyle style) {
        StringTree.Node root = new StringTree.Node("");
        for (String path : paths) {
            StringTree.Node node = root;
            for (String part : path.split("/")) {
                if (!part.isEmpty()) node = node.child(part);
            }
        }
        return new StringTree(root, style);
    }
}
