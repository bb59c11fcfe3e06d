package org.renvaro.utils.nms;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

public final class HologramFactory {
    private HologramFactory() {
    }

    /**
     * Spawns an invisible, gravity-less marker armour stand whose name shows the text, a little
     * above the location. The caller removes it.
     */
    public static ArmorStand spawnUpwards(Location location, String text) {
        Location at = location.clone().add(0.5, 0.5, 0.5);
        ArmorStand stand = at.getWorld().spawn(at, ArmorStand.class);
        stand.setVisible(false);
        stand.setGravity(false);
        stand.setMarker(true);
        stand.setInvulnerable(true);
        stand.setCustomName(text);
        stand.setCustomNameVisible(true);
        return stand;
    }
}
