// Stands in for the game server's block (org.bukkit.block.Block and its BlockState): one position of a world's block map.
package standin;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

import java.util.Objects;

public final class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x, y, z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Material getType() {
        return getBlockData().getMaterial();
    }

    @Override
    public void setType(Material type) {
        setType(type, true);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        if (!type.isBlock()) throw new IllegalArgumentException("Material " + type + " is not a block");
        world.setBlockData(x, y, z, new StandInBlockData(type));
    }

    @Override
    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    @Override
    public void setBlockData(BlockData data) {
        world.setBlockData(x, y, z, (StandInBlockData) data.clone());
    }

    @Override
    public BlockState getState() {
        BlockData data = getBlockData().clone();
        if (data.getMaterial() == Material.CHEST || data.getMaterial() == Material.TRAPPED_CHEST) return new ContainerState(data);
        return data.getMaterial().name().endsWith("_SIGN") ? new SignState(data) : new State(data);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    @Override
    public BlockFace getFace(Block block) {
        for (BlockFace face : BlockFace.values()) {
            if (block.getX() == x + face.getModX() && block.getY() == y + face.getModY() && block.getZ() == z + face.getModZ()) {
                return face;
            }
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        return getType() == Material.AIR;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + " " + x + "," + y + "," + z + " " + getBlockData() + "}";
    }

    /** A snapshot of this block; update(..) writes it back. */
    private class State implements BlockState {
        private final BlockData data;

        State(BlockData data) {
            this.data = data;
        }

        @Override
        public Block getBlock() {
            return StandInBlock.this;
        }

        @Override
        public Location getLocation() {
            return StandInBlock.this.getLocation();
        }

        @Override
        public Material getType() {
            return data.getMaterial();
        }

        @Override
        public BlockData getBlockData() {
            return data;
        }

        @Override
        public boolean update(boolean force) {
            setBlockData(data);
            return true;
        }
    }

    /** A chest: its inventory is kept by the world at this place. */
    private final class ContainerState extends State implements InventoryHolder {
        ContainerState(BlockData data) {
            super(data);
        }

        @Override
        public Inventory getInventory() {
            return world.containerAt(x, y, z, this);
        }
    }

    private final class SignState extends State implements Sign {
        SignState(BlockData data) {
            super(data);
        }

        @Override
        public String getLine(int index) {
            return ((StandInBlockData) getBlockData()).lines[index];
        }

        @Override
        public void setLine(int index, String line) {
            ((StandInBlockData) getBlockData()).lines[index] = line;
        }
    }
}
