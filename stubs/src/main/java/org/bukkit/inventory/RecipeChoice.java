// Stands in for the game server API's org.bukkit.inventory.RecipeChoice.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** Which items a recipe slot accepts. */
public interface RecipeChoice extends Predicate<ItemStack> {

    /** Accepts items similar to one of the given stacks (same material and meta). */
    class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(ItemStack stack) {
            this(Arrays.asList(stack));
        }

        public ExactChoice(List<ItemStack> choices) {
            if (choices.isEmpty()) throw new IllegalArgumentException("Must have at least one choice");
            this.choices = new ArrayList<>();
            for (ItemStack choice : choices) this.choices.add(choice.clone());
        }

        public List<ItemStack> getChoices() {
            return choices;
        }

        @Override
        public boolean test(ItemStack stack) {
            for (ItemStack choice : choices) if (choice.isSimilar(stack)) return true;
            return false;
        }

        @Override
        public String toString() {
            return "ExactChoice{" + choices + '}';
        }
    }
}
