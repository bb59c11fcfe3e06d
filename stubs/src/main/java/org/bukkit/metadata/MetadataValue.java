// Stands in for org.bukkit.metadata.MetadataValue: a value a plug-in attached to an entity, block or world.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    Plugin getOwningPlugin();
}
