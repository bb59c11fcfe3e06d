package org.renvaro.services;

import io.lumine.xikage.mythicmobs.MythicMobs;
import io.lumine.xikage.mythicmobs.api.exceptions.InvalidMobTypeException;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.renvaro.main.KLogger;

/**
 * Spawns the mobs defined in the MythicMobs plug-in.
 */
public final class ServiceMythicMobs implements Service {
    @Override
    public void enable() {
        KLogger.info("Hooked into MythicMobs for champion mobs");
    }

    /**
     * @throws IllegalArgumentException when MythicMobs has no mob of that name.
     */
    public Entity spawnMythicMob(Location location, String mobName, int level) {
        try {
            return MythicMobs.inst().getAPIHelper().spawnMythicMob(mobName, location, level);
        } catch (InvalidMobTypeException e) {
            throw new IllegalArgumentException("Unknown MythicMobs mob '" + mobName + "'", e);
        }
    }
}
