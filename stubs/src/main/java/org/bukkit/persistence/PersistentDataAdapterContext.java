// Stands in for org.bukkit.persistence.PersistentDataAdapterContext: makes new (nested) data containers.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
