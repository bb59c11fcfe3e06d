package org.renvaro.utils;

/**
 * The recipe kinds a config recipe section may name in its "type" key.
 */
public enum RecipeType {
    MERCHANT, SMITHING, STONECUTTING, SHAPED, SHAPELESS, FURNACE, BLASTING, SMOKING, CAMPFIRE
}
