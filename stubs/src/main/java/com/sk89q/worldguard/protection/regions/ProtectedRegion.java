// Stands in for WorldGuard's com.sk89q.worldguard.protection.regions.ProtectedRegion: a named box of blocks.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public abstract class ProtectedRegion {
    private final String id;
    private final BlockVector3 min;
    private final BlockVector3 max;

    /**
     * The id is kept as given, with no validity check or lowercasing, unlike WorldGuard, which
     * rejects invalid ids.
     */
    protected ProtectedRegion(String id, BlockVector3 pt1, BlockVector3 pt2) {
        this.id = id;
        min = BlockVector3.at(Math.min(pt1.getX(), pt2.getX()), Math.min(pt1.getY(), pt2.getY()), Math.min(pt1.getZ(), pt2.getZ()));
        max = BlockVector3.at(Math.max(pt1.getX(), pt2.getX()), Math.max(pt1.getY(), pt2.getY()), Math.max(pt1.getZ(), pt2.getZ()));
    }

    public String getId() {
        return id;
    }

    public BlockVector3 getMinimumPoint() {
        return min;
    }

    public BlockVector3 getMaximumPoint() {
        return max;
    }

    /** Whether the boxes share a block. */
    public boolean intersects(ProtectedRegion other) {
        return min.getX() <= other.max.getX() && other.min.getX() <= max.getX()
                && min.getY() <= other.max.getY() && other.min.getY() <= max.getY()
                && min.getZ() <= other.max.getZ() && other.min.getZ() <= max.getZ();
    }
}
