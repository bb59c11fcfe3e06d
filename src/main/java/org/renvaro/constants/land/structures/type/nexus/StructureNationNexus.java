/*
 * Defines the "national-nexus" structure type. Opening one goes from the structure's land to its
 * kingdom and then to that kingdom's nation, and returns NexusManager's national nexus GUI for the
 * interacting player. Unlike the kingdom nexus, the GUI is returned as built rather than passed
 * through context.finalizeGUI.
 */
package org.renvaro.constants.land.structures.type.nexus;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.group.Nation;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.events.items.KingdomItemEmbeddedEvent;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.managers.structures.NexusManager;

public class StructureNationNexus extends StructureNexus {
    public StructureNationNexus() {
        super("national-nexus");
    }

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        KingdomItemEmbeddedEvent event = context.getEvent();
        Structure thisItem = (Structure) event.getKingdomItem();
        Kingdom kingdom = thisItem.getLand().getKingdom();
        Nation nation = kingdom.getNation();
        return new NexusManager(nation, event.getPlayer().getPlayer()).nationalNexus();
    }
}
