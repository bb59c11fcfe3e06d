/*
 * Gathers border markers for many chunks into one indicator, so one end() call restores all their
 * real blocks together.
 */
package org.renvaro.managers.land.indicator;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.constants.land.location.SimpleChunkLocation;

/**
 * Markers for several chunks at once ("/k visualize all").
 */
public class MultiLandBlockIndicator extends LandIndicator {
    public MultiLandBlockIndicator(Player player, BukkitTask stopper) {
        super(player, stopper);
    }

    /**
     * Each call adds this chunk's blocks to the same shared list.
     */
    public void append(SimpleChunkLocation chunk, String relation) {
        mark(chunk, relation);
    }
}
