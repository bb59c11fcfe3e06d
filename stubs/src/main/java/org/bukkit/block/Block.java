// Stands in for org.bukkit.block.Block: one position of a world's block map (implemented by standin.StandInBlock).
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    World getWorld();

    Chunk getChunk();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    BlockData getBlockData();

    void setBlockData(BlockData data);

    BlockState getState();

    Block getRelative(BlockFace face);

    Block getRelative(int x, int y, int z);

    BlockFace getFace(Block block);

    boolean isEmpty();
}
