package org.renvaro.utils.config;

import java.util.Arrays;
import java.util.Map;

/**
 * A path of keys into a YAML file. A key may hold {placeholder} parts that are filled later.
 */
public final class ConfigPath {
    private final String[] keys;

    public ConfigPath(String... keys) {
        this.keys = keys;
    }

    public String[] getKeys() {
        return keys;
    }

    /**
     * A new path with one more key at the end.
     */
    public ConfigPath with(String key) {
        String[] newKeys = Arrays.copyOf(keys, keys.length + 1);
        newKeys[keys.length] = key;
        return new ConfigPath(newKeys);
    }

    /**
     * The keys with every {name} part replaced by its value in the given map.
     */
    public String[] resolve(Map<String, String> options) {
        if (options.isEmpty()) return keys;
        String[] resolved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            for (Map.Entry<String, String> option : options.entrySet()) {
                key = key.replace('{' + option.getKey() + '}', option.getValue());
            }
            resolved[i] = key;
        }
        return resolved;
    }

    @Override
    public String toString() {
        return String.join(".", keys);
    }
}
