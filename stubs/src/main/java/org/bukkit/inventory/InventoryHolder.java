// Stands in for the game server API's org.bukkit.inventory.InventoryHolder.
package org.bukkit.inventory;

/** Something that owns an inventory. */
public interface InventoryHolder {
    Inventory getInventory();
}
