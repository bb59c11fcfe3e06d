/*
 * Seats a player on a newly spawned entity at the given location and returns that seat entity to
 * the caller.
 */
package org.renvaro.utils;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.renvaro.libs.xseries.ReflectionUtils;

public final class Chair {
    public Chair() {
    }

    public static Entity sitOnChair(Player p, Location loc) {
        World world = p.getWorld();

        // Cloning keeps the caller's Location unchanged, and adding 0.5 on x and z centres the
        // seat in the block.
        loc = loc.clone().add(0.5D, 0.0D, 0.5D);

        Entity seat;
        // When ReflectionUtils.supports(15) is false, an invulnerable arrow is the seat; otherwise
        // it is an invisible marker armor stand.
        if (!ReflectionUtils.supports(15)) {
           seat = world.spawn(loc, Arrow.class);
           seat.setInvulnerable(true);
        } else {
           ArmorStand stand = world.spawn(loc, ArmorStand.class);
            stand.setInvisible(true);
            stand.setMarker(true);
           seat = stand;
        }

        seat.setPassenger(p);
        return seat;
    }
}
