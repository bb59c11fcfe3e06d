// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.XBiome.
package org.renvaro.libs.xseries;

/** The biomes under version-independent names. */
public enum XBiome {
    PLAINS, FOREST, BIRCH_FOREST, DARK_FOREST, TAIGA, SNOWY_PLAINS, DESERT, SAVANNA, JUNGLE, SWAMP, BADLANDS,
    MOUNTAINS, BEACH, RIVER, OCEAN, DEEP_OCEAN, MUSHROOM_FIELDS, NETHER_WASTES, THE_END
}
