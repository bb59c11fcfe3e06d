package org.renvaro.constants.land.location;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.renvaro.constants.land.Land;

/**
 * A chunk position: a world name plus chunk x and z.
 */
public class SimpleChunkLocation {
    private final String world;
    private final int x, z;

    public SimpleChunkLocation(String world, int x, int z) {
        this.world = Objects.requireNonNull(world, "Chunk world cannot be null");
        this.x = x;
        this.z = z;
    }

    public static SimpleChunkLocation of(Location location) {
        return new SimpleChunkLocation(Objects.requireNonNull(location.getWorld(), "Location has no world").getName(),
                location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    public static SimpleChunkLocation of(Block block) {
        return new SimpleChunkLocation(block.getWorld().getName(), block.getX() >> 4, block.getZ() >> 4);
    }

    public String getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public World getBukkitWorld() {
        return Bukkit.getWorld(world);
    }

    public Chunk toChunk() {
        return Objects.requireNonNull(getBukkitWorld(), () -> "World not loaded: " + world).getChunkAt(x, z);
    }

    /**
     * @return the land stored for this chunk, or null if none is
     */
    public Land getLand() {
        return Land.getLand(this);
    }

    /**
     * The chunks in a square of the given radius around this one, row by row, without this chunk.
     */
    public SimpleChunkLocation[] getChunksAround(int radius) {
        return getChunksAround(radius, false);
    }

    /**
     * The chunks in a square of the given radius around this one, row by row; a radius of 1 gives
     * the 8 neighbours (9 chunks with {@code includeSelf}).
     */
    public SimpleChunkLocation[] getChunksAround(int radius, boolean includeSelf) {
        List<SimpleChunkLocation> chunks = new ArrayList<>((2 * radius + 1) * (2 * radius + 1));
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (!includeSelf && dx == 0 && dz == 0) continue;
                chunks.add(new SimpleChunkLocation(world, x + dx, z + dz));
            }
        }
        return chunks.toArray(new SimpleChunkLocation[0]);
    }

    /**
     * Applies the function to the chunks around this one until it returns a non-null value.
     *
     * @return the first non-null result, or null if every chunk gave null
     */
    public <T> T findFromSurroundingChunks(int radius, boolean includeSelf, Function<SimpleChunkLocation, T> function) {
        for (SimpleChunkLocation chunk : getChunksAround(radius, includeSelf)) {
            T result = function.apply(chunk);
            if (result != null) return result;
        }
        return null;
    }

    /**
     * @return the distance in chunks, or {@link Double#MAX_VALUE} for chunks of different worlds
     */
    public double distance(SimpleChunkLocation other) {
        if (!world.equals(other.world)) return Double.MAX_VALUE;
        return distanceIgnoreWorld(other);
    }

    public double distanceIgnoreWorld(SimpleChunkLocation other) {
        double dx = x - other.x, dz = z - other.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The middle of the chunk at the highest block there.
     */
    public Location getCenterLocation() {
        World bukkitWorld = Objects.requireNonNull(getBukkitWorld(), () -> "World not loaded: " + world);
        int blockX = (x << 4) + 8, blockZ = (z << 4) + 8;
        return new Location(bukkitWorld, blockX, bukkitWorld.getHighestBlockYAt(blockX, blockZ), blockZ);
    }

    /**
     * @param x block x inside the chunk (0 to 15)
     * @param y block height
     * @param z block z inside the chunk (0 to 15)
     */
    public SimpleLocation getSimpleLocation(int x, int y, int z) {
        return new SimpleLocation(world, (this.x << 4) + x, y, (this.z << 4) + z);
    }

    public String getCompressedData() {
        return world + x + ',' + z;
    }

    public WorldlessWrapper worldlessWrapper() {
        return new WorldlessWrapper(x, z);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleChunkLocation)) return false;
        SimpleChunkLocation other = (SimpleChunkLocation) o;
        return x == other.x && z == other.z && world.equals(other.world);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * world.hashCode() + x) + z;
    }

    @Override
    public String toString() {
        return world + ", " + x + ", " + z;
    }

    /**
     * Chunk x and z without a world, for sets that hold the chunks of one world.
     */
    public static final class WorldlessWrapper {
        private final int x, z;

        public WorldlessWrapper(int x, int z) {
            this.x = x;
            this.z = z;
        }

        public SimpleChunkLocation inWorld(World world) {
            return new SimpleChunkLocation(world.getName(), x, z);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WorldlessWrapper)) return false;
            WorldlessWrapper other = (WorldlessWrapper) o;
            return x == other.x && z == other.z;
        }

        @Override
        public int hashCode() {
            return 31 * x + z;
        }
    }
}
