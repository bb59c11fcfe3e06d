package org.renvaro.utils.nbt;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Reads and writes the plugin's tags on an item, kept in the item meta's persistent data.
 */
public final class ItemNBT {
    /**
     * The compound the plugin's own items carry, holding "Structure" or "Turret".
     */
    public static final String KINGDOMS_TAG = "Kingdoms";

    private ItemNBT() {
    }

    /**
     * A copy of the item's tags; changes reach the item only through {@link #setTag}. An item
     * without meta (air) gives an empty compound.
     */
    public static NBTWrappers.NBTTagCompound getTag(ItemStack item) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        if (meta == null) return new NBTWrappers.NBTTagCompound();
        return NBTWrappers.NBTTagCompound.fromNBT(meta.getPersistentDataContainer());
    }

    /**
     * Replaces the item's tags with the compound and returns the same item. An item that cannot
     * have meta is returned unchanged.
     */
    public static ItemStack setTag(ItemStack item, NBTWrappers.NBTTagCompound tag) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        tag.writeInto(meta.getPersistentDataContainer());
        item.setItemMeta(meta);
        return item;
    }

    public static boolean isKingdomsItem(ItemStack item) {
        return getTag(item).getCompound(KINGDOMS_TAG) != null;
    }
}
