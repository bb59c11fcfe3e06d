// Stands in for org.bukkit.block.data.BlockData: a material with its block properties, e.g. minecraft:sweet_berry_bush[age=3].
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();

    String getAsString();

    String getAsString(boolean hideUnspecified);

    BlockData clone();
}
