/*
 * Base class for structure kinds. It finds an item's type from its "Structure" NBT string and
 * builds Structure objects from a builder's style and location. It restores the name, level and
 * holograms from stored data, and it gives subclasses an upgrade button for their GUI. The upgrade
 * flow fires a cancellable KingdomItemUpgradeEvent, charges resource points to non-admins and
 * raises the level. It then reopens the GUI and closes it for other viewers.
 */
package org.renvaro.constants.land.structures;

import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.KingdomItemType;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.type.nexus.StructureNationNexus;
import org.renvaro.constants.land.structures.type.nexus.StructureNexus;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.events.general.upgrade.UpgradeEvent;
import org.renvaro.events.items.KingdomItemUpgradeEvent;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.utils.nbt.ItemNBT;
import org.renvaro.utils.nbt.NBTType;
import org.renvaro.utils.string.StringUtils;

public abstract class StructureType extends KingdomItemType<Structure, StructureStyle, StructureType> {

    /**
     * NBT string key whose value is looked up in StructureRegistry as a type name.
     */
    public static final String METADATA = "Structure"; // NBT metadata

    public StructureType(String name) {
        super(name);
    }

    public static StructureType getType(ItemStack item) {
        String typeName = ItemNBT.getTag(item).get(METADATA, NBTType.STRING);
        // Items without the tag are not structures and give null.
        if (typeName == null) return null;
        return StructureRegistry.getType(typeName);
    }

    public boolean isNationalNexus() {
        // Uses instanceof, so subclasses of these nexus classes also count.
        return this instanceof StructureNationNexus;
    }

    public boolean isNexus() {
        return this instanceof StructureNexus;
    }

    @Override
    public Structure build(KingdomItemBuilder<Structure, StructureStyle, StructureType> builder) {
        return new Structure(builder.getStyle(), builder.getLocation());
    }

    protected void pushUpgrade(InteractiveGUI gui, KingdomItemGUIContext<Structure> context, Kingdom kingdom) {
        Player owner = gui.getOwner();
        final KingdomPlayer kingdomPlayer = KingdomPlayer.getKingdomPlayer(owner);

        Structure kingdomItem = context.getEvent().getKingdomItem();
        // Maximum level and cost are captured when the button is pushed, not recomputed on each
        // click.
        final int maxLevel = kingdomItem.getMaxLevel(kingdom);
        final int upgradeCost = kingdomItem.getUpgradeCost(kingdom);
        gui.push("upgrade", () -> {
            int currentLevel = kingdomItem.getLevel();
            // For example, with a maximum of 3 and the item at level 3, only the max-level message
            // is sent.
            if (currentLevel >= maxLevel) {
                KingdomsLang.STRUCTURES_UPGRADE_MAX_LEVEL.sendMessage(owner);
                return;
            }

            // Listeners may cancel the event or change its cost or new level; both are read from
            // the event after it is called.
            final UpgradeEvent event = new KingdomItemUpgradeEvent(kingdomItem, currentLevel, currentLevel + 1, upgradeCost, kingdomPlayer);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;

            long resourcePointsCost = event.getResourcePointsCost();
            if (!kingdomPlayer.isAdmin()) {
                // For example, a cost of 500 against 400 points sends the error with the cost and
                // deducts nothing; admins skip the charge entirely.
                if (kingdom.getResourcePoints() < resourcePointsCost) {
                    KingdomsLang.STRUCTURES_UPGRADE_NOT_ENOUGH_RESOURCE_POINTS.sendError(owner, "cost", StringUtils.toFancyNumber(resourcePointsCost));
                    return;
                }

                kingdom.addResourcePoints(-resourcePointsCost);
            }
            kingdomItem.upgrade(event.getNewLevel());
            KingdomsLang.STRUCTURES_UPGRADE_UPGRADED.sendMessage(owner, "level", kingdomItem.getLevel());
            // The clicking player's GUI is reopened first, then every other viewer of this
            // location has their inventory closed.
            open(context);
            context.closeForOthers();
        });
    }

    @Override
    public void deserialize(Structure structure, DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(structure, context);
        SectionableDataGetter dataProvider = context.getDataProvider();
        // Reads the "name" key that Structure.serialize writes.
        structure.setName(dataProvider.getString("name"));
        structure.setLevel(dataProvider.getInt("level"));
        // Hologram ids are read as UUIDs into a new HashSet, so repeated ids collapse into one.
        structure.setHolograms(dataProvider.get("holograms").asCollection(new HashSet<>(), (set, getter) -> set.add(getter.asUUID())));
    }
}
