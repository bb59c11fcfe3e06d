// Stands in for org.bukkit.Chunk: a 16x16 column of a world's blocks.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.plugin.Plugin;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    Block getBlock(int x, int y, int z);

    boolean load(boolean generate);

    boolean isLoaded();

    void setForceLoaded(boolean forced);

    boolean addPluginChunkTicket(Plugin plugin);

    boolean removePluginChunkTicket(Plugin plugin);
}
