// Stands in for the game server API's org.bukkit.configuration.ConfigurationSection.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A section of a configuration file. An implementation gives {@link #getKeys(boolean)} and
 * {@link #get(String)} (a dotted path; a nested section comes back as a ConfigurationSection, a
 * list as a List, a scalar as its value, an absent path as null); the typed getters read through get.
 */
public interface ConfigurationSection {
    /** The keys of this section; with deep, also the dotted paths of every nested key. */
    Set<String> getKeys(boolean deep);

    Object get(String path);

    default boolean contains(String path) {
        return get(path) != null;
    }

    default boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    default ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** A scalar as text; null when absent or a section or list. */
    default String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection || value instanceof List ? null : value.toString();
    }

    default int getInt(String path) {
        return (int) getDouble(path);
    }

    default double getDouble(String path) {
        Object value = get(path);
        if (value instanceof Number number) return number.doubleValue();
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    default boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean b ? b : value != null && Boolean.parseBoolean(value.toString().trim());
    }

    /** A list's scalars as text; a single scalar gives a list of one; empty when absent. */
    default List<String> getStringList(String path) {
        Object value = get(path);
        List<String> list = new ArrayList<>();
        if (value instanceof List<?> values) {
            for (Object element : values) if (element != null && !(element instanceof ConfigurationSection)) list.add(element.toString());
        } else if (value != null && !(value instanceof ConfigurationSection)) {
            list.add(value.toString());
        }
        return list;
    }
}
