package org.renvaro.config.implementation;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.renvaro.config.EnumConfig;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;
import org.renvaro.utils.compilers.ConditionalCompiler;
import org.renvaro.utils.compilers.MathCompiler;
import org.renvaro.utils.config.ConfigPath;
import org.renvaro.utils.config.ConfigSection;
import org.renvaro.utils.config.adapters.YamlResource;
import org.snakeyaml.engine.v2.nodes.MappingNode;
import org.snakeyaml.engine.v2.nodes.Node;

/**
 * One option of a YAML file, addressed by a path whose keys may hold {placeholder} parts (filled
 * by {@link #withOption}). The value is read from the data file on each call, so a reload is seen
 * at once; an option absent from the data file falls back to the bundled defaults unless
 * {@link #noDefault()} was asked for.
 */
public class KeyedYamlConfigAccessor implements KeyedConfigAccessor, EnumConfig {
    private final YamlResource file;
    private final ConfigPath path;
    private final Map<String, String> options;
    private final boolean useDefaults;

    public KeyedYamlConfigAccessor(YamlResource file, ConfigPath path) {
        this(file, path, Collections.emptyMap(), true);
    }

    private KeyedYamlConfigAccessor(YamlResource file, ConfigPath path, Map<String, String> options, boolean useDefaults) {
        this.file = file;
        this.path = path;
        this.options = options;
        this.useDefaults = useDefaults;
    }

    public KeyedYamlConfigAccessor noDefault() {
        return new KeyedYamlConfigAccessor(file, path, options, false);
    }

    /**
     * Fills the {placeholder} parts of the path with the value.
     */
    public KeyedYamlConfigAccessor withOption(String placeholder, String value) {
        Map<String, String> newOptions = new LinkedHashMap<>(options);
        newOptions.put(placeholder, value);
        return new KeyedYamlConfigAccessor(file, path, newOptions, useDefaults);
    }

    @Override
    public KeyedYamlConfigAccessor withProperty(String key) {
        return new KeyedYamlConfigAccessor(file, path.with(key), options, useDefaults);
    }

    /**
     * For an option written per world (a section with world names and "default"), the entry of
     * that world, else the "default" entry. A plain option is returned as it is.
     */
    public KeyedYamlConfigAccessor forWorld(String worldName) {
        YamlConfigAccessor section = getSection();
        if (section == null) return this;
        return withProperty(section.getString(worldName) != null ? worldName : "default");
    }

    private static Node find(ConfigSection root, String[] keys) {
        if (root == null || keys.length == 0) return root == null ? null : root.getNode();
        ConfigSection parent = root.getSection(Arrays.copyOf(keys, keys.length - 1));
        return parent == null ? null : parent.getNode(keys[keys.length - 1]);
    }

    private ConfigSection defaults() {
        return useDefaults ? file.getDefaults() : null;
    }

    /**
     * The value node in the data file, else in the defaults, or null.
     */
    @Override
    public Node getNode() {
        String[] keys = path.resolve(options);
        Node node = find(file.getConfig(), keys);
        return node != null ? node : find(defaults(), keys);
    }

    @Override
    public boolean isSet() {
        return getNode() != null;
    }

    @Override
    public String getDynamicOption() {
        return String.join(".", path.resolve(options));
    }

    @Override
    public YamlConfigAccessor getSection() {
        String[] keys = path.resolve(options);
        Node node = find(file.getConfig(), keys);
        Node defaultNode = find(defaults(), keys);
        // A plain value in the data file hides a section in the defaults.
        if (node != null && !(node instanceof MappingNode)) return null;
        ConfigSection section = node == null ? null : new ConfigSection(null, (MappingNode) node);
        ConfigSection defaultSection = defaultNode instanceof MappingNode ? new ConfigSection(null, (MappingNode) defaultNode) : null;
        if (section == null && defaultSection == null) return null;
        return new YamlConfigAccessor(section, defaultSection);
    }

    @Override
    public String getString() {
        return ConfigSection.scalar(getNode());
    }

    @Override
    public List<String> getStringList() {
        return ConfigSection.stringList(getNode());
    }

    @Override
    public boolean getBoolean() {
        return ConfigSection.toBoolean(getString());
    }

    @Override
    public int getInt() {
        return (int) getDouble();
    }

    public long getLong() {
        String value = getString();
        if (value == null) return 0;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException ex) {
            return (long) ConfigSection.toDouble(value);
        }
    }

    @Override
    public double getDouble() {
        return ConfigSection.toDouble(getString());
    }

    @Override
    public long getTimeMillis() {
        Long millis = getTimeMillis(TimeUnit.SECONDS);
        return millis == null ? 0 : millis;
    }

    /**
     * The option in milliseconds, counted in defaultUnit when unitless; null when unset.
     */
    public Long getTimeMillis(TimeUnit defaultUnit) {
        return ConfigSection.parseTime(getString(), defaultUnit, PlaceholderContextProvider.EMPTY);
    }

    @Override
    public Long getTime(PlaceholderContextProvider context) {
        return ConfigSection.parseTime(getString(), TimeUnit.SECONDS, context);
    }

    @Override
    public MathCompiler.Expression getMathExpression() {
        String value = getString();
        return value == null ? null : MathCompiler.compile(value);
    }

    /**
     * The option compiled as a condition, or null when unset.
     */
    public ConditionalCompiler.LogicalOperand getCondition() {
        String value = getString();
        return value == null ? null : ConditionalCompiler.compile(value).evaluate();
    }

    @Override
    public KeyedYamlConfigAccessor getManager() {
        return this;
    }

    @Override
    public String toString() {
        return "KeyedYamlConfigAccessor{" + file.getFile().getName() + ": " + getDynamicOption() + '}';
    }
}
