// Stands in for the game server API's org.bukkit.inventory.CookingRecipe.
package org.bukkit.inventory;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.recipe.CookingBookCategory;

/** A recipe cooked from one input over a cooking time (in ticks), giving experience. */
public abstract class CookingRecipe<T extends CookingRecipe> implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack output;
    private RecipeChoice ingredient;
    private float experience;
    private int cookingTime;
    private String group = "";
    private CookingBookCategory category = CookingBookCategory.MISC;

    public CookingRecipe(NamespacedKey key, ItemStack result, Material source, float experience, int cookingTime) {
        this.key = key;
        this.output = new ItemStack(result);
        // The source material becomes an exact choice, so a stack matches only if it is similar to
        // a plain stack of that material (same durability, no meta). The server API uses a
        // material choice here, which accepts any stack of the material.
        this.ingredient = new RecipeChoice.ExactChoice(new ItemStack(source));
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @SuppressWarnings("unchecked")
    public T setInputChoice(RecipeChoice input) {
        this.ingredient = input;
        return (T) this;
    }

    public RecipeChoice getInputChoice() {
        return ingredient;
    }

    public void setExperience(float experience) {
        this.experience = experience;
    }

    public float getExperience() {
        return experience;
    }

    public void setCookingTime(int cookingTime) {
        if (cookingTime < 0) throw new IllegalArgumentException("cookingTime must be >= 0");
        this.cookingTime = cookingTime;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public CookingBookCategory getCategory() {
        return category;
    }

    public void setCategory(CookingBookCategory category) {
        this.category = category;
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
