package org.renvaro.utils.blocktransformation;

import org.bukkit.Location;

/**
 * A change to the block at one location that can be applied and later reversed.
 */
public abstract class BlockTransformation {
    protected final Location location;

    protected BlockTransformation(Location location) {
        this.location = location;
    }

    public abstract void apply(boolean reverse);
}
