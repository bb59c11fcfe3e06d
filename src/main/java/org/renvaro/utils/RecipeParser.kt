/*
 * Turns a config section into a Bukkit recipe of the kind named by its "type", keyed in the
 * plugin's namespace, and wraps adding a recipe to and removing one from the server. Every
 * ingredient or input is an item section read by NBTItemDeserializer and wrapped in ExactChoice,
 * so it matches the built item rather than just its material. The four cooking kinds are built
 * first and then filled in by setCookingRecipeProperties. parse only builds the recipe, so callers
 * pass its result to registerRecipe themselves.
 */
package org.renvaro.utils

import com.google.common.base.Enums
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.inventory.BlastingRecipe
import org.bukkit.inventory.CampfireRecipe
import org.bukkit.inventory.CookingRecipe
import org.bukkit.inventory.FurnaceRecipe
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.MerchantRecipe
import org.bukkit.inventory.Recipe
import org.bukkit.inventory.RecipeChoice.ExactChoice
import org.bukkit.inventory.ShapedRecipe
import org.bukkit.inventory.ShapelessRecipe
import org.bukkit.inventory.SmithingRecipe
import org.bukkit.inventory.SmokingRecipe
import org.bukkit.inventory.StonecuttingRecipe
import org.bukkit.inventory.recipe.CookingBookCategory
import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider
import org.renvaro.main.Kingdoms
import org.renvaro.utils.config.ConfigSection
import org.renvaro.utils.time.TimeUtils
import java.time.Duration
import java.util.Locale

class RecipeParser {
    companion object {
        @JvmStatic
        fun registerRecipe(recipe: Recipe) {
            Bukkit.addRecipe(recipe)
        }

        @JvmStatic
        fun removeRecipe(key: String) {
            // The key gets the same plugin namespace that parse uses, so the string given to parse
            // also removes that recipe.
            Bukkit.removeRecipe(NamespacedKey(Kingdoms.get(), key))
        }

        /**
         * The created recipe won't be automatically registered. You must do it
         * after creating it.
         *
         * @see registerRecipe
         */
        @JvmStatic
        fun parse(key: String, section: ConfigSection, stack: ItemStack): Recipe {
            // A missing "type" means SHAPELESS, and an unknown name falls back to SHAPELESS rather
            // than failing; the English locale keeps upper-casing free of locale rules, so
            // "furnace" selects FURNACE.
            val type: RecipeType = Enums.getIfPresent(
                RecipeType::class.java,
                (section.getString("type") ?: "SHAPELESS").uppercase(Locale.ENGLISH)
            ).or(RecipeType.SHAPELESS)
            val namespacedKey = NamespacedKey(Kingdoms.get(), key)
            // Only the shaped and shapeless branches use this value; the cooking kinds read
            // "group" again in setCookingRecipeProperties, and the other kinds ignore it.
            val group = section.getString("group")
            return when (type) {
                RecipeType.MERCHANT -> {
                    // A merchant recipe takes no key, so namespacedKey and group go unused in this
                    // branch.
                    MerchantRecipe(
                        stack,
                        section.getInt("uses"),
                        section.getInt("maxUses"),
                        section.getBoolean("experience-reward"),
                        section.getInt("villager-experience"),
                        section.getFloat("price-multiplier"),
                        section.getInt("demand"),
                        section.getInt("specialPrice")
                    )
                }
                RecipeType.SMITHING -> {
                    // Both "base" and "addition" sections are required; a missing one throws a
                    // NullPointerException.
                    val base = ExactChoice(NBTItemDeserializer.deserialize(section.getSection("base")!!))
                    val addition = ExactChoice(NBTItemDeserializer.deserialize(section.getSection("addition")!!))

                    SmithingRecipe(namespacedKey, stack, base, addition)
                }
                RecipeType.STONECUTTING -> {
                    val input = ExactChoice(NBTItemDeserializer.deserialize(section.getSection("input")!!))

                    StonecuttingRecipe(namespacedKey, stack, input)
                }
                RecipeType.SHAPED -> {
                    ShapedRecipe(namespacedKey, stack).also {
                        if (group != null) it.group = group

                        // Spaces separate the rows, so "abc def ghi" is three rows.
                        val shape = section.getString("shape")!!.split(" ")
                        it.shape(*shape.toTypedArray())
                        // A '-' in the shape is bound to AIR so it can mark an empty slot; this
                        // only happens when some row contains one.
                        if (shape.any { row -> '-' in row }) it.setIngredient('-', Material.AIR)

                        // Each child section is read as an item and bound to the first character
                        // of its key, so a section "a" fills every 'a' in the shape.
                        section.getSections().forEach { (character, section) ->
                            it.setIngredient(character[0], ExactChoice(NBTItemDeserializer.deserialize(section)))
                        }
                    }
                }
                RecipeType.SHAPELESS -> {
                    ShapelessRecipe(namespacedKey, stack).also {
                        if (group != null) it.group = group

                        // Keys are ignored here; each child section adds one ingredient, so two
                        // sections with the same item make it required twice.
                        section.getSections().forEach { (_, section) ->
                            it.addIngredient(ExactChoice(NBTItemDeserializer.deserialize(section)))
                        }
                    }
                }
                RecipeType.FURNACE -> {
                    FurnaceRecipe(
                        namespacedKey, stack, // placeholder input, replaced by setCookingRecipeProperties
                        Material.DIRT,
                        0f, 0
                    ).also {
                        setCookingRecipeProperties(it, section)
                    }
                }
                RecipeType.BLASTING -> {
                    BlastingRecipe(
                        namespacedKey, stack, // placeholder input, replaced by setCookingRecipeProperties
                        Material.DIRT,
                        0f, 0
                    ).also {
                        setCookingRecipeProperties(it, section)
                    }
                }
                RecipeType.SMOKING -> {
                    SmokingRecipe(
                        namespacedKey, stack, // placeholder input, replaced by setCookingRecipeProperties
                        Material.DIRT,
                        0f, 0
                    ).also {
                        setCookingRecipeProperties(it, section)
                    }
                }
                RecipeType.CAMPFIRE -> {
                    CampfireRecipe(
                        namespacedKey, stack, // placeholder input, replaced by setCookingRecipeProperties
                        Material.DIRT,
                        0f, 0
                    ).also {
                        setCookingRecipeProperties(it, section)
                    }
                }
            }
        }

        @JvmStatic
        fun setCookingRecipeProperties(recipe: CookingRecipe<*>, section: ConfigSection) {
            // The configured time is taken as milliseconds, converted to ticks by TimeUtils, and
            // the Long result is narrowed to Int for the recipe.
            val cookingTime: Long = section.getTime("cooking-time", PlaceholderContextProvider.EMPTY)
            recipe.cookingTime = TimeUtils.toTicks(Duration.ofMillis(cookingTime)).toInt()
            recipe.experience = section.getFloat("experience")

            val group = section.getString("group")
            if (group != null) recipe.group = group

            val category = section.getString("category")
            // valueOf needs the exact constant name, so a differently cased or unknown category
            // throws IllegalArgumentException.
            if (category != null) recipe.category = CookingBookCategory.valueOf(category)

            // "input" is required for every cooking kind; without it this throws a
            // NullPointerException.
            val source = section.getSection("input")!!
            recipe.inputChoice = ExactChoice(NBTItemDeserializer.deserialize(source))
        }
    }
}
