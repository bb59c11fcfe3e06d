// Stands in for org.bukkit.metadata.MetadataValue: a value a plug-in attached to an entity, block or world.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    default boolean asBoolean() {
        Object value = value();
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    Plugin getOwningPlugin();
}
