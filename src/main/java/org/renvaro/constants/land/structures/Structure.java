/*
 * Models a placed structure as a kingdom item that has a style, a location and an optional custom
 * name. Placing it adds it to its land's structure map keyed by location, and removeData takes it
 * out again. Removing a kingdom nexus or national nexus clears that nexus and turns off the item
 * drop. The custom name is carried through NBT loading and writing, data serialization and the
 * edit-message placeholders.
 */
package org.renvaro.constants.land.structures;

import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Group;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.KingdomItem;
import org.renvaro.constants.land.abstraction.data.SerializationContext;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.data.Pair;
import org.renvaro.data.database.dataprovider.SectionableDataSetter;
import org.renvaro.events.items.KingdomItemBreakEvent;
import org.renvaro.events.items.KingdomItemPlaceContext;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.items.KingdomItemRemoveContext;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.nbt.NBTTagCompound;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.nbt.NBTWrappers;

/**
 * Represents an in-game Structures that is present in a Kingdom Claim
 * This is different from {@link StructureType}, {@link StructureStyle}
 */
public class Structure extends KingdomItem<StructureStyle> {
    /**
     * Starts as the style's "default-name" option; setName or loaded data can replace it,
     * including with null.
     */
    private String customName;

    public Structure(String world, int x, int y, int z, StructureStyle style) {
        this(style, new SimpleLocation(world, x, y, z));
    }

    public Structure(@NonNull StructureStyle style, @NonNull SimpleLocation location) {
        super("Structure", style, location);
        this.customName = style.getOption("default-name").getString();
    }

    @Override
    public KingdomItemPlaceEvent<Structure> place(KingdomItemPlaceContext context) {
        KingdomItemPlaceEvent<Structure> event = super.place(context);
        // When the context says not to add data, the base event is still returned but the land's
        // structure map is left unchanged.
        if (context.addData()) {
            context.getLand().getStructures().put(location, this);
        }
        return event;
    }

    @Override
    public KingdomItemBreakEvent<?> remove(KingdomItemRemoveContext context) {
        Land land = getLand();
        Kingdom kingdom = land.getKingdom();
        if (kingdom != null) {
            boolean invalid = false;

            // The national check comes first, so a type passing both checks clears the nation's
            // nexus rather than the kingdom's.
            if (style.getType().isNationalNexus()) {
                Group group = kingdom.getNation();
                // Marked invalid even when the kingdom has no nation, so the drop is still
                // suppressed.
                invalid = true;
                if (group != null) group.setNexus(null);
            } else if (style.getType().isNexus()) {
                invalid = true;
                kingdom.setNexus(null);
            }

            // The drop flag is set before super.remove so the base removal sees it; lands with no
            // kingdom skip this handling.
            if (invalid) context.setDropsItem(false);
        }
        return super.remove(context);
    }

    public String getDisplayName() {
        return customName;
    }

    public void setName(String customName) {
        this.customName = customName;
    }

    /**
     * Unlike getDisplayName, a null name falls back to the style's "default-name", which is read
     * again on each call.
     */
    public String getNameOrDefault() {
        if (customName != null) return customName;
        return style.getOption("default-name").getString();
    }

    @Override
    public void setDataFromNBT(NBTTagCompound compound) {
        super.setDataFromNBT(compound);
        // Runs after the base class loads its data and overwrites the name with the "Name" string
        // tag.
        this.customName = compound.get("Name", NBTType.STRING);
    }

    @Override
    public String toString() {
        return "Structure:{type=" + style.getName() + ", " +
                "location=" + location + '}';
    }

    @Override
    protected void removeData() {
        getLand().getStructures().remove(location);
    }

    @Override
    public MessageBuilder getEdits(Kingdom kingdom) {
        MessageBuilder edits = super.getEdits(kingdom);
        // Fills the "structure-custom-name" placeholder from the custom name, or with the raw NONE
        // message when there is none.
        if (customName != null) edits.parse("structure-custom-name", customName);
        else edits.raw("structure-custom-name", KingdomsLang.NONE);
        return edits;
    }

    @Override
    public Pair<ItemStack, NBTTagCompound> getTags() {
        var tags = super.getTags();
        // A null result from the base class is passed through unchanged.
        if (tags == null) return null;
        // The name goes into the "Kingdoms" sub-compound and is written only when set, so an
        // unnamed structure carries no "Name" tag.
        var compound = ((NBTWrappers.NBTTagCompound) tags.getValue()).getCompound("Kingdoms");
        if (customName != null) {
            compound.set("Name", NBTType.STRING, customName);
        }
        return tags;
    }

    @Override
    public void serialize(SerializationContext<SectionableDataSetter> context) {
        super.serialize(context);
        SectionableDataSetter dataProvider = context.getDataProvider();
        // Stored under "name", the key StructureType.deserialize reads back through setName; the
        // location goes in its own "location" section.
        dataProvider.setString("name", customName);
        dataProvider.get("location").setSimpleLocation(location);
    }
}
