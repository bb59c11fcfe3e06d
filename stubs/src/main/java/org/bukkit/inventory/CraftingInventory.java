// Stands in for the game server API's org.bukkit.inventory.CraftingInventory.
package org.bukkit.inventory;

/** A crafting grid with its result slot. */
public interface CraftingInventory extends Inventory {
    ItemStack getResult();

    ItemStack[] getMatrix();
}
