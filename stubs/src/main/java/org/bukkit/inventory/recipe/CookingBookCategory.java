// Stands in for the game server API's org.bukkit.inventory.recipe.CookingBookCategory.
package org.bukkit.inventory.recipe;

/** The recipe book tab of a cooking recipe. */
public enum CookingBookCategory {
    FOOD, BLOCKS, MISC
}
