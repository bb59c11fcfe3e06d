/*
 * Defines the "nexus" structure type. Opening one finds the kingdom owning the structure's land
 * and builds that kingdom's nexus GUI for the interacting player through NexusManager. That GUI is
 * passed through the context's finalizeGUI before it is returned.
 */
package org.renvaro.constants.land.structures.type.nexus;

import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.events.items.KingdomItemEmbeddedEvent;
import org.renvaro.gui.InteractiveGUI;
import org.renvaro.managers.structures.NexusManager;

public class StructureKingdomNexus extends StructureNexus {
    public StructureKingdomNexus() {
        super("nexus");
    }

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        KingdomItemEmbeddedEvent event = context.getEvent();
        Kingdom kingdom = ((Structure) event.getKingdomItem()).getLand().getKingdom();
        InteractiveGUI gui = new NexusManager(kingdom, event.getPlayer().getPlayer()).nexus();
        return context.finalizeGUI(gui);
    }
}
