/*
 * Creates extractor structures, restores when each was last collected, and opens their GUI.
 * Opening an extractor first collects the resource points it has built up for its land's kingdom
 * and tells the player how many they got. It then shows the extractor GUI with an upgrade button.
 * A GUI refresh goes straight to the GUI without collecting.
 */
package org.renvaro.constants.land.structures.type;

import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.data.DeserializationContext;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureStyle;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.constants.land.structures.objects.Extractor;
import org.renvaro.data.database.dataprovider.SectionableDataGetter;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.gui.KingdomsGUI;
import org.renvaro.locale.messenger.StaticMessenger;
import org.renvaro.locale.provider.MessageBuilder;

/**
 * Structure type for extractors: opening one collects the resource points it extracted for its
 * kingdom since the last collection; its GUI upgrades it.
 */
public class StructureExtractor extends StructureType {
    /**
     * The placeholder is filled with the amount that collect returned.
     */
    private static final StaticMessenger COLLECTED = new StaticMessenger("{$p}Collected {$s}%resource_points% {$p}resource points from the extractor.");

    public StructureExtractor() {
        super("extractor");
    }

    @Override
    public Extractor build(KingdomItemBuilder<Structure, StructureStyle, StructureType> builder) {
        return new Extractor(builder.getStyle(), builder.getLocation());
    }

    @Override
    public void deserialize(Structure item, DeserializationContext<SectionableDataGetter> context) {
        super.deserialize(item, context);
        // A stored value of zero or less is ignored, so the extractor keeps the time it was
        // constructed at, which is the time it was loaded, and counts from there.
        long lastCollected = context.getDataProvider().getLong("lastCollected");
        if (lastCollected > 0) ((Extractor) item).setLastCollected(lastCollected);
    }

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        Player player = context.getEvent().getPlayer().getPlayer();
        // The cast holds only for items that this type's build created.
        Extractor extractor = (Extractor) context.getEvent().getKingdomItem();
        Kingdom kingdom = extractor.getLand().getKingdom();

        // Collection happens once per opening, not on each refresh. For example, with 120 points
        // per hour and 30 minutes since the last collection, 60 points are given, unless
        // "capacity" is lower.
        if (!context.isRefreshing()) {
            long collected = extractor.collect(kingdom);
            if (collected > 0) COLLECTED.sendMessage(player, new MessageBuilder().withContext(player).raw("resource_points", collected));
        }

        // The edits are read after collecting, so the "resource_points" shown is the amount built
        // up since this collection, close to zero right after it.
        InteractiveGUI gui = GUIAccessor.prepare(player, KingdomsGUI.STRUCTURES_EXTRACTOR, extractor.getEdits(kingdom));
        // No GUI could be prepared for the player, so nothing opens.
        if (gui == null) return null;
        pushUpgrade(gui, context, kingdom);
        return context.finalizeGUI(gui);
    }
}
