/*
 * Adapts a Bukkit PersistentDataContainer to the NBTTagCompound interface, storing values under
 * keys in the plugin's namespace with the data type each NBTType supplies.
 */
package org.renvaro.utils.nbt;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.renvaro.main.Kingdoms;

public class PersistentNBTTagCompound implements NBTTagCompound {
    private final PersistentDataContainer container;

    public PersistentNBTTagCompound(PersistentDataContainer container) {
        this.container = container;
    }

    public PersistentNBTTagCompound(ItemMeta meta) {
        // The meta's own container: its data is read and changed in place.
        container = meta.getPersistentDataContainer();
    }

    @Override
    public <T> void set(String key, NBTType<T> type, T value) {
        // Each call builds a new NamespacedKey from the plugin instance and the plain key, so set,
        // get and has given the same string address the same entry.
        container.set(new NamespacedKey(Kingdoms.get(), key), type.getPersistentDataType(), value);
    }

    @Override
    public <T> T get(String key, NBTType<T> type) {
        return container.get(new NamespacedKey(Kingdoms.get(), key), type.getPersistentDataType());
    }

    @Override
    public <T> boolean has(String key, NBTType<T> type) {
        return container.has(new NamespacedKey(Kingdoms.get(), key), type.getPersistentDataType());
    }

    @Override
    public Object getContainer() {
        return container;
    }
}
