/*
 * Wraps an ItemStack and hashes it from its material, its durability read as an unsigned 16-bit
 * value, and its item meta when it has any.
 */
package org.renvaro.constants.land.structures.type;

import org.bukkit.inventory.ItemStack;

final class ItemStackKey {
    private final ItemStack item;

    private ItemStackKey(ItemStack item) {
        this.item = item;
    }

    @Override
    public int hashCode() {
        int hash = 31 + item.getType().hashCode();
        hash = hash * 31 + (item.getDurability() & 0xFFFF);
        return hash * 31 + (item.hasItemMeta() ? item.getItemMeta().hashCode() : 0);
    }
}
