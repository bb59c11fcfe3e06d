// Stands in for org.bukkit.metadata.Metadatable: holds metadata values by key, one per owning plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

import java.util.List;

public interface Metadatable {
    void setMetadata(String key, MetadataValue value);

    List<MetadataValue> getMetadata(String key);

    boolean hasMetadata(String key);

    void removeMetadata(String key, Plugin owningPlugin);
}
