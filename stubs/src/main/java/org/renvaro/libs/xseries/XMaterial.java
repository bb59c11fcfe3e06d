// Stands in for the plug-in maker's relocated helper library: org.renvaro.libs.xseries.XMaterial.
package org.renvaro.libs.xseries;

import java.util.Collection;
import java.util.Locale;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The materials under version-independent names (the stand-in server's materials keep these names,
 * so each one parses to the Material of the same name).
 */
public enum XMaterial {
    /**
     * Only a subset of XSeries' XMaterial constants appears here, so many names that XSeries
     * accepts match nothing in this stub.
     */
    AIR, STONE, GRANITE, DIORITE, ANDESITE, GRASS_BLOCK, DIRT, COARSE_DIRT, PODZOL, COBBLESTONE, OAK_PLANKS,
    SPRUCE_PLANKS, BIRCH_PLANKS, BEDROCK, SAND, GRAVEL, GOLD_ORE, IRON_ORE, COAL_ORE, DIAMOND_ORE, EMERALD_ORE,
    OAK_LOG, SPRUCE_LOG, BIRCH_LOG, OAK_LEAVES, GLASS, WHITE_WOOL, RED_WOOL, BLUE_WOOL, GREEN_WOOL, BLACK_WOOL,
    GOLD_BLOCK, IRON_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK, COAL_BLOCK, REDSTONE_BLOCK, LAPIS_BLOCK, BRICKS, TNT,
    BOOKSHELF, MOSSY_COBBLESTONE, OBSIDIAN, TORCH, CHEST, TRAPPED_CHEST, CRAFTING_TABLE, FURNACE, BLAST_FURNACE,
    SMOKER, LADDER, OAK_DOOR, IRON_DOOR, OAK_SIGN, OAK_WALL_SIGN, LEVER, STONE_PRESSURE_PLATE,
    OAK_PRESSURE_PLATE, STONE_BUTTON, OAK_BUTTON, SNOW, ICE, CACTUS, CLAY, JUKEBOX, OAK_FENCE, PUMPKIN,
    NETHERRACK, SOUL_SAND, GLOWSTONE, JACK_O_LANTERN, CAKE, STONE_BRICKS, IRON_BARS, MELON, VINE, OAK_FENCE_GATE,
    MYCELIUM, NETHER_BRICKS, ENCHANTING_TABLE, BREWING_STAND, CAULDRON, END_PORTAL_FRAME, END_STONE, DRAGON_EGG,
    REDSTONE_LAMP, BEACON, ANVIL, ENDER_CHEST, HOPPER, DROPPER, DISPENSER, OBSERVER, PISTON, STICKY_PISTON,
    SLIME_BLOCK, HAY_BLOCK, TERRACOTTA, SHULKER_BOX, BARREL, CARTOGRAPHY_TABLE, FLETCHING_TABLE, GRINDSTONE,
    LECTERN, LOOM, SMITHING_TABLE, STONECUTTER, COMPOSTER, BELL, CAMPFIRE, SWEET_BERRY_BUSH, WHEAT, CARROTS,
    POTATOES, BEETROOTS, SPAWNER, WATER, LAVA, FIRE, BARRIER, PLAYER_HEAD, PLAYER_WALL_HEAD, SKELETON_SKULL,
    ZOMBIE_HEAD, CREEPER_HEAD, DRAGON_HEAD, RESPAWN_ANCHOR, LODESTONE, TARGET, STICK, BOW, CROSSBOW, SHIELD,
    ARROW, SPECTRAL_ARROW, TIPPED_ARROW, COAL, CHARCOAL, DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, GOLD_NUGGET,
    IRON_NUGGET, REDSTONE, LAPIS_LAZULI, QUARTZ, NETHERITE_INGOT, STRING, FEATHER, GUNPOWDER, FLINT, LEATHER,
    PAPER, BOOK, WRITABLE_BOOK, WRITTEN_BOOK, ENCHANTED_BOOK, COMPASS, CLOCK, MAP, FILLED_MAP, NAME_TAG, LEAD,
    SADDLE, BUCKET, WATER_BUCKET, LAVA_BUCKET, MILK_BUCKET, FLINT_AND_STEEL, FIRE_CHARGE, ENDER_PEARL, ENDER_EYE,
    BLAZE_ROD, BLAZE_POWDER, SLIME_BALL, BONE, BONE_MEAL, EXPERIENCE_BOTTLE, GLASS_BOTTLE, POTION, NETHER_STAR,
    TOTEM_OF_UNDYING, ELYTRA, TRIDENT, WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD,
    NETHERITE_SWORD, WOODEN_PICKAXE, STONE_PICKAXE, IRON_PICKAXE, GOLDEN_PICKAXE, DIAMOND_PICKAXE,
    NETHERITE_PICKAXE, WOODEN_AXE, STONE_AXE, IRON_AXE, DIAMOND_AXE, WOODEN_SHOVEL, IRON_SHOVEL, DIAMOND_SHOVEL,
    WOODEN_HOE, IRON_HOE, DIAMOND_HOE, SHEARS, FISHING_ROD, LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS,
    LEATHER_BOOTS, CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS, IRON_HELMET,
    IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS, NETHERITE_HELMET, NETHERITE_CHESTPLATE,
    NETHERITE_LEGGINGS, NETHERITE_BOOTS, TURTLE_HELMET, ARMOR_STAND, ITEM_FRAME, PAINTING, OAK_BOAT, MINECART,
    EGG, SNOWBALL, WHEAT_SEEDS, SUGAR, SUGAR_CANE, CLAY_BALL, BRICK, GLOWSTONE_DUST, INK_SAC, WHITE_DYE, RED_DYE,
    BLUE_DYE, GREEN_DYE, BLACK_DYE, YELLOW_DYE, FIREWORK_ROCKET, ZOMBIE_SPAWN_EGG, VILLAGER_SPAWN_EGG, APPLE,
    GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, BREAD, COOKIE, PORKCHOP, COOKED_PORKCHOP, BEEF, COOKED_BEEF, CHICKEN,
    COOKED_CHICKEN, MUTTON, COOKED_MUTTON, RABBIT, COOKED_RABBIT, COD, COOKED_COD, SALMON, COOKED_SALMON, CARROT,
    GOLDEN_CARROT, POTATO, BAKED_POTATO, POISONOUS_POTATO, BEETROOT, BEETROOT_SOUP, MUSHROOM_STEW, RABBIT_STEW,
    MELON_SLICE, PUMPKIN_PIE, ROTTEN_FLESH, SPIDER_EYE, SWEET_BERRIES, HONEY_BOTTLE, DRIED_KELP, CHORUS_FRUIT;

    /** The material of that name ("oak planks", "Oak-Planks" and OAK_PLANKS alike), if any. */
    public static Optional<XMaterial> matchXMaterial(String name) {
        if (name == null || name.isBlank()) return Optional.empty();
        // Only these constant names are matched. XSeries also accepts each material's legacy names
        // from older server versions.
        String normal = name.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_').replace('-', '_');
        for (XMaterial material : values()) if (material.name().equals(normal)) return Optional.of(material);
        return Optional.empty();
    }

    public static XMaterial matchXMaterial(Material material) {
        return matchXMaterial(material.name()).orElseThrow(() -> new IllegalArgumentException("Unsupported material: " + material));
    }

    public static XMaterial matchXMaterial(ItemStack item) {
        return matchXMaterial(item.getType());
    }

    /** The server's material, or null when the server has none of that name. */
    public Material parseMaterial() {
        // This stub compares names only. XSeries also tries a material's legacy names when the
        // server lacks the modern one.
        for (Material material : Material.values()) if (material.name().equals(name())) return material;
        return null;
    }

    /** A stack of one, or null when the material is not supported. */
    public ItemStack parseItem() {
        Material material = parseMaterial();
        return material == null ? null : new ItemStack(material);
    }

    /**
     * Whether this material is in the list: a plain name, "CONTAINS:text" (the name contains it) or
     * "REGEX:pattern" (the name matches it); case is ignored.
     */
    public boolean isOneOf(Collection<String> materials) {
        if (materials == null) return false;
        for (String entry : materials) {
            String upper = entry.trim().toUpperCase(Locale.ENGLISH);
            if (upper.startsWith("CONTAINS:")) {
                if (name().contains(upper.substring(9).trim())) return true;
            } else if (upper.startsWith("REGEX:")) {
                if (name().matches(entry.trim().substring(6).trim().toUpperCase(Locale.ENGLISH))) return true;
            } else if (matchXMaterial(upper).orElse(null) == this) {
                return true;
            }
        }
        return false;
    }
}
