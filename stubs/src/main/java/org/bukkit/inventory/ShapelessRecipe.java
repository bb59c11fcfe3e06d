// Stands in for the game server API's org.bukkit.inventory.ShapelessRecipe.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A crafting recipe of up to nine ingredients in any arrangement. */
public class ShapelessRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack output;
    private final List<RecipeChoice> ingredients = new ArrayList<>();
    private String group = "";

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.output = new ItemStack(result);
    }

    public ShapelessRecipe addIngredient(RecipeChoice ingredient) {
        if (ingredients.size() == 9) throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
        ingredients.add(ingredient);
        return this;
    }

    /**
     * This stub copies only the list, while Bukkit also clones each choice.
     */
    public List<RecipeChoice> getChoiceList() {
        return new ArrayList<>(ingredients);
    }

    public String getGroup() {
        return group;
    }

    /**
     * Bukkit refuses a null group, but this stub stores it.
     */
    public void setGroup(String group) {
        this.group = group;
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
