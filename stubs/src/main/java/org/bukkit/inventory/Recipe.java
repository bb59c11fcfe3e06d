// Stands in for the game server API's org.bukkit.inventory.Recipe.
package org.bukkit.inventory;

/** A recipe registered with the server. */
public interface Recipe {
    ItemStack getResult();
}
