/*
 * Clears a player's entry from TurretFactory.INVULNERABLE when the delay scheduled by onTeleport
 * elapses.
 */
package org.renvaro.managers.turrets;

import org.bukkit.scheduler.BukkitRunnable;

final class TurretTeleportTask extends BukkitRunnable {
    private int entityId;

    private TurretFactory factory;

    TurretTeleportTask(TurretFactory factory, int entityId) {
        this.factory = factory;
        this.entityId = entityId;
    }

    @Override
    public final void run() {
        TurretFactory.INVULNERABLE.remove(entityId);
    }

}
