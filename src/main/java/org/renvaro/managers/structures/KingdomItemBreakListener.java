package org.renvaro.managers.structures;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.structures.Structure;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.player.KingdomPlayer;
import org.renvaro.managers.turrets.TurretManager;

/**
 * Passes the breaking of a structure or turret block to its manager, which checks the breaker and
 * removes the item. It runs before the land protection, so a nexus raid on another kingdom's land
 * is handled there.
 */
public final class KingdomItemBreakListener implements Listener {
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOW)
    public void onBreak(BlockBreakEvent event) {
        Land land = Land.getLand(event.getBlock());
        if (land == null) return;
        SimpleLocation location = SimpleLocation.of(event.getBlock());
        KingdomPlayer player = KingdomPlayer.getKingdomPlayer(event.getPlayer());

        Structure structure = land.getStructures().get(location);
        if (structure != null) {
            StructureManager.onStructureBreak(event, player, structure, land);
            return;
        }
        Turret turret = land.getTurrets().get(location);
        if (turret != null) TurretManager.onTurretBreak(event, player, turret);
    }
}
