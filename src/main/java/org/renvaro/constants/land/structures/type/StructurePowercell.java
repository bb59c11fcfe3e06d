package org.renvaro.constants.land.structures.type;

import org.bukkit.entity.Player;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.abstraction.gui.KingdomItemGUIContext;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.structures.StructureType;
import org.renvaro.gui.GUIAccessor;
import org.renvaro.gui.InteractiveGUI;

/**
 * Structure type for powercells. A powercell keeps the claimed chunks of its kingdom within its
 * level (in chunks) out of invasions, and its own land loses adjoining protection (see the invasion
 * factory). Its GUI upgrades it.
 */
public class StructurePowercell extends StructureType {
    public StructurePowercell() {
        super("powercell");
    }

    @Override
    public InteractiveGUI open(KingdomItemGUIContext<Structure> context) {
        Player player = context.getEvent().getPlayer().getPlayer();
        Structure powercell = context.getEvent().getKingdomItem();
        Kingdom kingdom = powercell.getLand().getKingdom();

        InteractiveGUI gui = GUIAccessor.prepare(player, "structures/powercell", false, powercell.getEdits(kingdom));
        if (gui == null) return null;
        pushUpgrade(gui, context, kingdom);
        return context.finalizeGUI(gui);
    }
}
