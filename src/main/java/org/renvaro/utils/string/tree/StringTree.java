/*
 * Turns a tree of named nodes into printed lines, depth first, one line per shown entry. print
 * starts printChildren at the unnamed root with an empty prefix at level 1, and each call writes
 * its children's lines and recurses with a longer prefix. The style supplies the characters,
 * colour codes, branch width, flattening and both limits.
 */
package org.renvaro.utils.string.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A tree of named entries printed with branch characters, one line per entry:
 * <pre>
 * ├── guis
 * │   └── main.yml
 * └── config.yml
 * </pre>
 */
public class StringTree {
    public static final TreeCharacterSet UTF_CHARACTER_SET = new TreeCharacterSet("├", "└", "─", "│");

    private final Node root;
    private final TreeStyle style;

    StringTree(Node root, TreeStyle style) {
        this.root = root;
        this.style = style;
    }

    public TreePrinter print() {
        TreePrinter printer = new TreePrinter();
        printChildren(printer.lines, root, "", 1);
        return printer;
    }

    private void printChildren(List<StringBuilder> lines, Node node, String prefix, int level) {
        TreeCharacterSet chars = style.characters;
        String indicators = style.color(TreeColorScheme.INDICATORS);
        List<Node> children = new ArrayList<>(node.children.values());
        // Children of top entries are at level 2, so a maximum of 1 prints only the top entries,
        // each followed by a "... (n more)" line counting all its children.
        boolean tooDeep = level > style.getMaxNestLevel();
        int shown = tooDeep ? 0 : Math.min(children.size(), style.getMaxEntries());
        int hidden = children.size() - shown;
        String horizontal = repeat(chars.horizontal, style.getIndentation());

        for (int i = 0; i < shown; i++) {
            Node child = children.get(i);
            // Compared with all children, not only the shown ones, so when some are hidden the
            // more-line closes the list with the last branch instead.
            boolean last = i == children.size() - 1;

            StringBuilder name = new StringBuilder(style.color(TreeColorScheme.ENTRIES)).append(child.name);
            if (style.flatten) {
                // Merges only while the single child has children of its own, so
                // guis/nexus/main.yml prints guis/nexus with main.yml on its own line below.
                while (child.children.size() == 1 && !child.children.values().iterator().next().children.isEmpty()) {
                    child = child.children.values().iterator().next();
                    name.append(style.color(TreeColorScheme.PATH_SEPARATORS)).append('/')
                            .append(style.color(TreeColorScheme.ENTRIES)).append(child.name);
                }
            }

            lines.add(new StringBuilder(indicators).append(prefix).append(last ? chars.lastBranch : chars.branch)
                    .append(horizontal).append(' ').append(name));
            // Branch, horizontals and space are indentation + 2 wide, and so is this prefix, so
            // children line up under the name: "│   " for an indentation of 2.
            String childPrefix = prefix + (last ? " " : chars.vertical) + repeat(" ", style.getIndentation() + 1);
            printChildren(lines, child, childPrefix, level + 1);
        }

        if (hidden > 0) {
            lines.add(new StringBuilder(indicators).append(prefix).append(chars.lastBranch).append(horizontal).append(' ')
                    .append(style.color(TreeColorScheme.ENTRIES)).append("... (").append(hidden).append(" more)"));
        }
    }

    private static String repeat(String text, int times) {
        return times <= 0 ? "" : String.join("", Collections.nCopies(times, text));
    }

    static final class Node {
        final String name;
        final Map<String, Node> children = new LinkedHashMap<>();

        Node(String name) {
            this.name = name;
        }

        Node child(String name) {
            // Returns the existing child of that name, so paths sharing a start share nodes.
            return children.computeIfAbsent(name, Node::new);
        }
    }

    /**
     * The printed lines of a tree.
     */
    public static final class TreePrinter {
        private final List<StringBuilder> lines = new ArrayList<>();

        public List<StringBuilder> getLines() {
            return lines;
        }
    }
}
