package org.renvaro.config.implementation;

import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.utils.config.ConfigSection;

/**
 * A section of a YAML file, falling back key by key to the same section of the bundled defaults
 * (when given). The section itself is the data file's when it has one, else the defaults'.
 */
public class YamlConfigAccessor implements ConfigAccessor {
    private final ConfigSection section;
    private final ConfigSection defaults;

    /**
     * @param section  the section in the data file, or null when only the defaults have it.
     * @param defaults the same section in the bundled file, or null for no fallback.
     */
    public YamlConfigAccessor(ConfigSection section, ConfigSection defaults) {
        if (section == null && defaults == null) throw new IllegalArgumentException("No section given");
        this.section = section;
        this.defaults = defaults;
    }

    /**
     * The section of the data file alone, or null when the data file lacks it.
     */
    @Override
    public YamlConfigAccessor noDefault() {
        return section == null ? null : new YamlConfigAccessor(section, null);
    }

    @Override
    public YamlConfigAccessor gotoSection(String... path) {
        ConfigSection child = section == null ? null : section.getSection(path);
        ConfigSection childDefaults = defaults == null ? null : defaults.getSection(path);
        if (child == null && childDefaults == null) return null;
        return new YamlConfigAccessor(child, childDefaults);
    }

    /**
     * The section holding the key: the data file's, else the defaults'.
     */
    private ConfigSection holder(String key) {
        if (section != null && section.isSet(key)) return section;
        if (defaults != null && defaults.isSet(key)) return defaults;
        return getSection();
    }

    @Override
    public String getString(String key) {
        return holder(key).getString(key);
    }

    @Override
    public int getInt(String key) {
        return holder(key).getInt(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return holder(key).getBoolean(key);
    }

    @Override
    public List<String> getStringList(String key) {
        return holder(key).getStringList(key);
    }

    @Override
    public ConfigSection getSection() {
        return section != null ? section : defaults;
    }

    @Override
    public Set<String> getKeys() {
        return getSection().getKeys();
    }

    @Override
    public ConfigurationSection toBukkitConfigurationSection() {
        return getSection().toBukkitConfigurationSection();
    }
}
