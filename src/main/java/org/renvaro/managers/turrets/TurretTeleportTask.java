package org.renvaro.managers.turrets;

import org.bukkit.scheduler.BukkitRunnable;

final class TurretTeleportTask extends BukkitRunnable {
    private int playerId;

    private TurretFactory factory;

    TurretTeleportTask(TurretFactory factory, int playerId) {
        this.factory = factory;
        this.playerId = playerId;
    }

    @Override
    public final void run() {
        // Ends the teleport invulnerability for this entity ID.
        TurretFactory.INVULNERABLE.remove(playerId);
    }

}
