// Stands in for the game server API's org.bukkit.inventory.ShapedRecipe.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A crafting recipe with a shape of rows whose characters map to ingredients. */
public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack output;
    private String[] rows;
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();
    private String group = "";

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.output = new ItemStack(result);
    }

    /** Sets the rows (1 to 3, each 1 to 3 characters); ingredients whose character left the shape are dropped. */
    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows, not " + shape.length);
        for (String row : shape) {
            if (row.isEmpty() || row.length() > 3) throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, not " + row.length());
        }
        this.rows = shape.clone();
        ingredients.keySet().removeIf(c -> Arrays.stream(rows).noneMatch(r -> r.indexOf(c) >= 0));
        return this;
    }

    /** A character not in the shape is refused; AIR marks an empty slot. */
    public ShapedRecipe setIngredient(char key, Material ingredient) {
        checkInShape(key);
        ingredients.put(key, ingredient == Material.AIR ? null : new RecipeChoice.ExactChoice(new ItemStack(ingredient)));
        return this;
    }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
        checkInShape(key);
        ingredients.put(key, ingredient);
        return this;
    }

    private void checkInShape(char key) {
        if (rows == null || Arrays.stream(rows).noneMatch(r -> r.indexOf(key) >= 0)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        }
    }

    public String[] getShape() {
        return rows.clone();
    }

    public Map<Character, RecipeChoice> getChoiceMap() {
        return new HashMap<>(ingredients);
    }

    public String getGroup() {
        return group;
    }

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
