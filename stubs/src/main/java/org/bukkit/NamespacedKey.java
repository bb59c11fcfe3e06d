// Stands in for org.bukkit.NamespacedKey: a namespace (the plug-in's lower-case name) and a key.
package org.bukkit;

import org.bukkit.plugin.Plugin;

import java.util.Locale;
import java.util.Objects;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        // Unlike Bukkit, the lower-cased key is not checked for allowed characters or length.
        this.key = key.toLowerCase(Locale.ROOT);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ':' + key;
    }
}
