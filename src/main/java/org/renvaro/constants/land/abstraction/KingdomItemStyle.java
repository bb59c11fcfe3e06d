package org.renvaro.constants.land.abstraction;

import java.util.List;
import java.util.Locale;

import com.google.common.base.Strings;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.renvaro.config.ConfigAccessor;
import org.renvaro.config.KeyedConfigAccessor;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.upgradable.Upgrade;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.libs.xseries.XItemStack;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.locale.MessageHandler;
import org.renvaro.utils.MathUtils;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;

/**
 * One configured variant of a kingdom item type, read from its own file. Options read here:
 * name, item, block, cost, sell-cost, max-level, upgrade-cost, place-on, biomes, hide-holograms.
 */
public abstract class KingdomItemStyle<I extends KingdomItem<?>, S extends KingdomItemStyle<I, S, T>, T extends KingdomItemType<I, S, T>>
        implements Upgrade {
    protected final String name;
    private final T type;
    private List<String> placeOn;
    private List<String> biomes;

    public KingdomItemStyle(String name, T type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public T getType() {
        return type;
    }

    public abstract KeyedConfigAccessor getOption(String... path);

    /**
     * Reads the settings kept in memory. A style without a known type is refused.
     */
    public void loadSettings() {
        if (type == null) {
            throw new IllegalStateException("Unknown type '" + getOption("type").getString() + "' for kingdom item style " + name);
        }
        placeOn = getOption("place-on").getStringList();
        biomes = getOption("biomes").getStringList();
    }

    public boolean hasItem() {
        return getOption("item").getSection() != null;
    }

    /**
     * The item of this style (level 1): the "item" option tagged with the style name; null when
     * the style has no item.
     */
    public ItemStack buildItem(Kingdom kingdom) {
        ConfigAccessor section = getOption("item").getSection();
        if (section == null) return null;
        ItemStack item = XItemStack.deserialize(section.toBukkitConfigurationSection());
        NBTWrappers.NBTTagCompound tags = ItemNBT.getTag(item);
        NBTWrappers.NBTTagCompound kingdoms = new NBTWrappers.NBTTagCompound();
        kingdoms.set(this instanceof TurretStyle ? "Turret" : "Structure", NBTType.STRING, name);
        tags.set(ItemNBT.KINGDOMS_TAG, kingdoms);
        return ItemNBT.setTag(item, tags);
    }

    /**
     * The "name" option, colored; the style name when unset.
     */
    public String getDisplayName() {
        String displayName = getOption("name").getString();
        return MessageHandler.colorize(Strings.isNullOrEmpty(displayName) ? name : displayName);
    }

    public double getCost(Kingdom kingdom) {
        return evaluate(getOption("cost"), kingdom, 1);
    }

    /**
     * Resource points given back for one item of this style at the level.
     */
    public long getSellCost(int level, Kingdom kingdom) {
        return (long) evaluate(getOption("sell-cost"), kingdom, level);
    }

    /**
     * The "block" option: a material name, or a section of material names by level.
     */
    public XMaterial getBlockMaterial(int level) {
        KeyedConfigAccessor option = getOption("block");
        ConfigAccessor section = option.getSection();
        String material = section == null ? option.getString()
                : section.getString(String.valueOf(KingdomsConfig.getClosestLevelSection(section, level)));
        return XMaterial.matchXMaterial(material)
                .orElseThrow(() -> new IllegalStateException("Unknown block material '" + material + "' for kingdom item style " + name));
    }

    /**
     * Whether the block under the item is one of "place-on" (any block when unset).
     */
    public boolean canBePlacedOn(Block block) {
        if (placeOn == null || placeOn.isEmpty()) return true;
        return XMaterial.matchXMaterial(block.getType().name())
                .map(material -> material.isOneOf(placeOn)).orElse(false);
    }

    /**
     * Whether the location is in one of the "biomes" (any biome when unset). The block's biome is
     * read through Block.getBiome() where the server has it; a server without biomes never matches
     * a set list.
     */
    public boolean canBePlacedInBiome(Location location) {
        if (biomes == null || biomes.isEmpty()) return true;
        String biome;
        try {
            Block block = location.getBlock();
            biome = String.valueOf(block.getClass().getMethod("getBiome").invoke(block));
        } catch (ReflectiveOperationException ex) {
            return false;
        }
        for (String allowed : biomes) {
            if (allowed.trim().toUpperCase(Locale.ENGLISH).equals(biome)) return true;
        }
        return false;
    }

    /**
     * Names a dropped item of this style after the style.
     */
    public void droppedItemName(Item item) {
        item.setCustomName(getDisplayName());
        item.setCustomNameVisible(true);
    }

    public boolean hideHolograms() {
        return getOption("hide-holograms").getBoolean();
    }

    /**
     * Evaluates an expression option with the kingdom's placeholders and "level"/"lvl". An option
     * that is a section of level keys uses the entry of the closest level.
     */
    static double evaluate(KeyedConfigAccessor option, Kingdom kingdom, int level) {
        ConfigAccessor section = option.getSection();
        String expression = section == null ? option.getString()
                : section.getString(String.valueOf(KingdomsConfig.getClosestLevelSection(section, level)));
        if (Strings.isNullOrEmpty(expression)) {
            throw new IllegalArgumentException("Missing expression for option " + option.getDynamicOption());
        }
        return MathUtils.eval(expression, kingdom, "level", level, "lvl", level);
    }
}
