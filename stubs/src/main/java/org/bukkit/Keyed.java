// Stands in for org.bukkit.Keyed: something identified by a NamespacedKey (recipes are removed by key).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
