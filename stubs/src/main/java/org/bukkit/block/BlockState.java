// Stands in for org.bukkit.block.BlockState: a snapshot of a block's type and data at a location.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface BlockState {
    Block getBlock();

    Location getLocation();

    Material getType();

    BlockData getBlockData();

    /** Writes the snapshot back to the world. */
    boolean update(boolean force);
}
