// Stands in for org.bukkit.plugin.ServicePriority: which provider of a service wins (Highest first).
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
