package org.renvaro.utils.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.ConfigurationSection;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.time.TimeUtils;
import org.snakeyaml.engine.v2.api.DumpSettings;
import org.snakeyaml.engine.v2.common.FlowStyle;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;
import org.snakeyaml.engine.v2.nodes.NodeTuple;
import org.snakeyaml.engine.v2.nodes.ScalarNode;
import org.snakeyaml.engine.v2.nodes.SequenceNode;
import org.snakeyaml.engine.v2.nodes.Tag;
import org.snakeyaml.engine.v2.representer.StandardRepresenter;

/**
 * A YAML mapping node seen as a configuration section. Reads return null (objects) or zero
 * (numbers) when the key is absent. A key is looked up as written first; a key with dots that is
 * not found is then followed as a path ("updates.path").
 */
public class ConfigSection {
    private static final DumpSettings DUMP_SETTINGS = DumpSettings.builder().setDefaultFlowStyle(FlowStyle.BLOCK).build();

    /** The enclosing section, null for a file's root. */
    private final ConfigSection parent;
    private final MappingNode node;

    public ConfigSection(ConfigSection parent, MappingNode node) {
        this.parent = parent;
        this.node = node;
    }

    public MappingNode getNode() {
        return node;
    }

    /**
     * The value node of the key, or null when absent.
     */
    public Node getNode(String key) {
        Node value = getDirect(key);
        if (value != null || key.indexOf('.') < 0) return value;

        String[] path = key.split("\\.");
        ConfigSection section = getSection(Arrays.copyOf(path, path.length - 1));
        return section == null ? null : section.getDirect(path[path.length - 1]);
    }

    private Node getDirect(String key) {
        for (NodeTuple tuple : node.getValue()) {
            if (key.equals(keyOf(tuple))) return tuple.getValueNode();
        }
        return null;
    }

    private static String keyOf(NodeTuple tuple) {
        Node key = tuple.getKeyNode();
        return key instanceof ScalarNode ? ((ScalarNode) key).getValue() : null;
    }

    /**
     * The section at the path, this section for an empty path, or null when any key on the path
     * is not a mapping.
     */
    public ConfigSection getSection(String... path) {
        ConfigSection section = this;
        for (String key : path) {
            Node child = section.getNode(key);
            if (!(child instanceof MappingNode)) return null;
            section = new ConfigSection(section, (MappingNode) child);
        }
        return section;
    }

    /**
     * Child sections by key, in file order. Keys whose value is not a mapping are left out.
     */
    public Map<String, ConfigSection> getSections() {
        Map<String, ConfigSection> sections = new LinkedHashMap<>();
        for (NodeTuple tuple : node.getValue()) {
            if (tuple.getValueNode() instanceof MappingNode) {
                sections.put(keyOf(tuple), new ConfigSection(this, (MappingNode) tuple.getValueNode()));
            }
        }
        return sections;
    }

    public Set<String> getKeys() {
        Set<String> keys = new LinkedHashSet<>();
        for (NodeTuple tuple : node.getValue()) keys.add(keyOf(tuple));
        return keys;
    }

    public boolean isSet(String key) {
        return getNode(key) != null;
    }

    public String getString(String key) {
        return scalar(getNode(key));
    }

    public int getInt(String key) {
        return (int) getDouble(key);
    }

    public long getLong(String key) {
        String value = getString(key);
        if (value == null) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            return (long) toDouble(value);
        }
    }

    public float getFloat(String key) {
        return (float) getDouble(key);
    }

    public double getDouble(String key) {
        return toDouble(getString(key));
    }

    public boolean getBoolean(String... path) {
        if (path.length == 1) return toBoolean(getString(path[0]));
        ConfigSection section = getSection(Arrays.copyOf(path, path.length - 1));
        return section != null && toBoolean(section.getString(path[path.length - 1]));
    }

    public List<String> getStringList(String key) {
        return stringList(getNode(key));
    }

    public List<Integer> getIntegerList(String key) {
        List<Integer> list = new ArrayList<>();
        for (String value : getStringList(key)) list.add((int) toDouble(value));
        return list;
    }

    /**
     * A time in milliseconds: a time text ("1h 30m", seconds when unitless) or, failing that, a
     * maths expression in seconds evaluated with the given context. Null when absent.
     */
    public Long getTime(String key, PlaceholderContextProvider context) {
        return parseTime(getString(key), TimeUnit.SECONDS, context);
    }

    public MathCompiler.Expression getMathExpression(String key) {
        String value = getString(key);
        return value == null ? null : MathCompiler.compile(value);
    }

    /**
     * Sets the key to the value (a section, node, scalar, list or map); null removes the key.
     */
    public void set(String key, Object value) {
        List<NodeTuple> tuples = node.getValue();
        int index = -1;
        for (int i = 0; i < tuples.size(); i++) {
            if (key.equals(keyOf(tuples.get(i)))) {
                index = i;
                break;
            }
        }

        if (value == null) {
            if (index >= 0) tuples.remove(index);
            return;
        }

        Node valueNode = toNode(value);
        if (index >= 0) {
            // The key node is kept, so the comments above the key stay.
            tuples.set(index, new NodeTuple(tuples.get(index).getKeyNode(), valueNode));
        } else {
            tuples.add(new NodeTuple(new ScalarNode(Tag.STR, key, org.snakeyaml.engine.v2.common.ScalarStyle.PLAIN), valueNode));
        }
    }

    /**
     * The existing section under the key, or a new empty one put there.
     */
    public ConfigSection createSection(String key) {
        Node existing = getDirect(key);
        if (existing instanceof MappingNode) return new ConfigSection(this, (MappingNode) existing);
        MappingNode created = new MappingNode(Tag.MAP, new ArrayList<>(), FlowStyle.BLOCK);
        set(key, created);
        return new ConfigSection(this, created);
    }

    /**
     * A live view of this section through the host's configuration interface.
     */
    public ConfigurationSection toBukkitConfigurationSection() {
        return new BukkitView(this);
    }

    @Override
    public String toString() {
        return "ConfigSection" + toJava(node);
    }

    private static final class BukkitView implements ConfigurationSection {
        private final ConfigSection section;

        private BukkitView(ConfigSection section) {
            this.section = section;
        }

        @Override
        public Set<String> getKeys(boolean deep) {
            if (!deep) return section.getKeys();
            Set<String> keys = new LinkedHashSet<>();
            for (String key : section.getKeys()) {
                keys.add(key);
                ConfigSection child = section.getSection(key);
                if (child != null) {
                    for (String childKey : new BukkitView(child).getKeys(true)) keys.add(key + '.' + childKey);
                }
            }
            return keys;
        }

        @Override
        public Object get(String path) {
            Node value = section.getNode(path);
            if (value instanceof MappingNode) return new BukkitView(new ConfigSection(section, (MappingNode) value));
            return toJava(value);
        }

        @Override
        public String toString() {
            return section.toString();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Value conversion shared by the accessors.

    public static String scalar(Node node) {
        if (!(node instanceof ScalarNode)) return null;
        if (Tag.NULL.equals(node.getTag())) return null;
        return ((ScalarNode) node).getValue();
    }

    public static List<String> stringList(Node node) {
        if (node instanceof SequenceNode) {
            List<String> list = new ArrayList<>();
            for (Node item : ((SequenceNode) node).getValue()) {
                String value = scalar(item);
                if (value != null) list.add(value);
            }
            return list;
        }
        String value = scalar(node);
        if (value == null) return new ArrayList<>();
        return new ArrayList<>(Collections.singletonList(value));
    }

    public static double toDouble(String value) {
        if (value == null) return 0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public static boolean toBoolean(String value) {
        return value != null && value.trim().equalsIgnoreCase("true");
    }

    /**
     * Parses a time text into milliseconds with TimeUtils (defaultUnit when unitless); a text that
     * is no time is evaluated as a maths expression counted in defaultUnit. Null for null text.
     */
    public static Long parseTime(String text, TimeUnit defaultUnit, PlaceholderContextProvider context) {
        if (text == null || text.trim().isEmpty()) return null;
        Long millis = TimeUtils.parseTime(text, defaultUnit);
        if (millis != null) return millis;

        double amount = MathUtils.eval(MathCompiler.compile(text), context == null ? PlaceholderContextProvider.EMPTY : context);
        return (long) (amount * defaultUnit.toMillis(1));
    }

    public static Node toNode(Object value) {
        if (value instanceof ConfigSection) return ((ConfigSection) value).getNode();
        if (value instanceof Node) return (Node) value;
        return new StandardRepresenter(DUMP_SETTINGS).represent(value);
    }

    /**
     * The node as plain Java values: mappings to ordered maps, sequences to lists, scalars to
     * strings, numbers and booleans as their tag says.
     */
    public static Object toJava(Node node) {
        if (node instanceof MappingNode) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (NodeTuple tuple : ((MappingNode) node).getValue()) {
                map.put(keyOf(tuple), toJava(tuple.getValueNode()));
            }
            return map;
        }
        if (node instanceof SequenceNode) {
            List<Object> list = new ArrayList<>();
            for (Node item : ((SequenceNode) node).getValue()) list.add(toJava(item));
            return list;
        }
        String value = scalar(node);
        if (value == null) return null;
        Tag tag = node.getTag();
        try {
            if (Tag.INT.equals(tag)) {
                long number = Long.parseLong(value);
                return number == (int) number ? (Object) (int) number : (Object) number;
            }
            if (Tag.FLOAT.equals(tag)) return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            // Forms like 0x1F or .inf stay strings.
        }
        if (Tag.BOOL.equals(tag)) return Boolean.parseBoolean(value);
        return value;
    }
}
