package org.renvaro.constants.land.abstraction;

import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.StructureRegistry;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.data.Pair;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;

/**
 * The built-in behaviour of a kind of kingdom item: its GUI, building its object and loading its
 * saved data.
 */
public abstract class KingdomItemType<I extends KingdomItem<?>, S extends KingdomItemStyle<I, S, T>, T extends KingdomItemType<I, S, T>> {
    private final String name;

    public KingdomItemType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract InteractiveGUI open(KingdomItemGUIContext<I> context);

    public abstract I build(KingdomItemBuilder<I, S, T> builder);

    /**
     * Reads the data every item saves: its level.
     */
    public void deserialize(I item, DeserializationContext<SectionableDataGetter> context) {
        int level = context.getDataProvider().getInt("level");
        item.setLevel(Math.max(1, level));
    }

    /**
     * The style of a kingdom item and its level (1 when unset), read from the item's "Kingdoms"
     * compound; the style is null when no such style is loaded. Null for any other item.
     */
    public static Pair<KingdomItemStyle<?, ?, ?>, Integer> getTypeOf(ItemStack item) {
        NBTWrappers.NBTTagCompound kingdoms = ItemNBT.getTag(item).getCompound(ItemNBT.KINGDOMS_TAG);
        if (kingdoms == null) return null;

        KingdomItemStyle<?, ?, ?> style;
        String structure = kingdoms.get("Structure", NBTType.STRING);
        if (structure != null) style = StructureRegistry.getStyle(structure);
        else {
            String turret = kingdoms.get("Turret", NBTType.STRING);
            if (turret == null) return null;
            style = TurretRegistry.getStyle(turret);
        }

        Long level = kingdoms.get("Level", NBTType.LONG);
        return Pair.of(style, level == null ? 1 : level.intValue());
    }
}
