/*
 * Keeps TurretFactory's turret-land map, keyed by land location, in step with land and turret
 * events so that it holds claimed lands with at least one ranged turret. Loads, claims and
 * placements add entries. A break removes an entry once no ranged turret remains, and unclaims,
 * unloads and disbands remove entries outright.
 */
package org.renvaro.managers.turrets;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.objects.MineTurret;
import org.renvaro.events.general.KingdomDisbandEvent;
import org.renvaro.events.items.KingdomItemBreakEvent;
import org.renvaro.events.items.KingdomItemPlaceEvent;
import org.renvaro.events.lands.AsyncBatchLandLoadEvent;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.events.lands.LandUnloadEvent;
import org.renvaro.events.lands.UnclaimLandEvent;

public final class LandTurretCacheOptimizerWatcher implements Listener {
    /**
     * Also returns true for a land with no turrets at all, so lands without turrets are never
     * added by the load and claim handlers.
     */
    private static boolean hasOnlyNonRangedTurrets(Land land) {
        for (Turret turret : land.getTurrets().values()) {
            if (turret.getStyle().getType().isRanged()) return false;
        }

        return true;
    }

    private static void addTurretLand(Land land) {
        TurretFactory.getTurretLands().put(land.getLocation(), land);
    }

    private static void removeTurretLand(SimpleChunkLocation loc) {
        TurretFactory.getTurretLands().remove(loc);
    }

    /**
     * Runs for every batch load and skips unclaimed lands and lands without a ranged turret.
     */
    @EventHandler
    public final void onLoad(AsyncBatchLandLoadEvent e) {
        for (Land land : e.getLands()) {
            if (!land.isClaimed() || hasOnlyNonRangedTurrets(land)) continue;
            addTurretLand(land);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onLandClaim(ClaimLandEvent e) {
        for (Land land : e.getLands()) {
            if (hasOnlyNonRangedTurrets(land)) continue;
            addTurretLand(land);
        }
    }

    /**
     * Adds the turret's land for any placed turret except a MineTurret, without scanning the
     * land's other turrets.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretPlace(KingdomItemPlaceEvent<Turret> e) {
        if (!(e.getKingdomItem() instanceof Turret)) return;
        if (e.getKingdomItem() instanceof MineTurret) return;
        addTurretLand(e.getKingdomItem().getLand());
    }

    /**
     * Fires for any kingdom item, not only turrets, and re-scans the land's turret map as it
     * stands when the event reaches MONITOR.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onTurretBreak(KingdomItemBreakEvent<?> e) {
        final Land land = e.getKingdomItem().getLand();
        if (hasOnlyNonRangedTurrets(land)) {
            removeTurretLand(land.getLocation());
        }
    }

    @EventHandler
    public final void onUnclaim(UnclaimLandEvent e) {
        for (SimpleChunkLocation loc : e.getLandLocations()) {
            removeTurretLand(loc);
        }
    }

    @EventHandler
    public final void onUnload(LandUnloadEvent e) {
        removeTurretLand(e.getLand().getLocation());
    }

    /**
     * Removes each of the disbanding kingdom's land locations, whether or not it is in the map.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onDisband(KingdomDisbandEvent e) {
        for (SimpleChunkLocation loc : e.getKingdom().getLandLocations()) {
            removeTurretLand(loc);
        }
    }
}
