// Stands in for the game server API's org.bukkit.inventory.StonecuttingRecipe.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A stonecutter recipe: one input, one result. */
public class StonecuttingRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack output;
    private final RecipeChoice ingredient;

    public StonecuttingRecipe(NamespacedKey key, ItemStack result, RecipeChoice input) {
        this.key = key;
        this.output = new ItemStack(result);
        this.ingredient = input;
    }

    /**
     * Bukkit returns a clone, but this stub returns the stored choice itself.
     */
    public RecipeChoice getInputChoice() {
        return ingredient;
    }

    @Override
    public ItemStack getResult() {
        return output.clone();
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
