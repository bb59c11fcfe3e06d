package org.renvaro.config;

import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.renvaro.utils.config.ConfigSection;

/**
 * A view of one YAML section, reading keys relative to it.
 */
public interface ConfigAccessor {
    /**
     * The same section without the fallback to the bundled defaults.
     */
    ConfigAccessor noDefault();

    /**
     * The section at the path below this one, or null when absent.
     */
    ConfigAccessor gotoSection(String... path);

    String getString(String key);

    int getInt(String key);

    boolean getBoolean(String key);

    List<String> getStringList(String key);

    ConfigSection getSection();

    /**
     * The keys of this section in file order.
     */
    Set<String> getKeys();

    ConfigurationSection toBukkitConfigurationSection();
}
