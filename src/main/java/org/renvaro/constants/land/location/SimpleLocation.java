/*
 * Holds an immutable block position keyed by world name rather than a World object, so it can be
 * stored and compared without the world being loaded. Factories build it from Bukkit blocks and
 * locations, and the text from toString is parsed back by fromString. Bukkit objects are looked up
 * from the name when asked for. The nested wrapper packs a position inside one chunk into a
 * compact hash key.
 */
package org.renvaro.constants.land.location;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * A block position: a world name plus block x, y and z. {@link #toString()} round-trips with
 * {@link #fromString(String)}.
 */
public class SimpleLocation {
    private final String world;
    private final int x, y, z;

    public SimpleLocation(String world, int x, int y, int z) {
        this.world = Objects.requireNonNull(world, "Location world cannot be null");
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SimpleLocation of(Block block) {
        return new SimpleLocation(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    public static SimpleLocation of(Location location) {
        return new SimpleLocation(Objects.requireNonNull(location.getWorld(), "Location has no world").getName(),
                location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * Reads the "world, x, y, z" form written by {@link #toString()}.
     *
     * @throws IllegalArgumentException if the text is not in that form
     */
    public static SimpleLocation fromString(String text) {
        // Splitting on ", " means a world name that itself contains ", " gives more than four
        // parts and is refused; "world, 10, 64, -3" gives world, 10, 64 and -3.
        String[] parts = text.split(", ");
        if (parts.length != 4) throw new IllegalArgumentException("Invalid location: '" + text + '\'');
        try {
            return new SimpleLocation(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Invalid location: '" + text + '\'', ex);
        }
    }

    public String getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /**
     * @return the loaded world, or null if no world of that name is loaded
     */
    public World getBukkitWorld() {
        return Bukkit.getWorld(world);
    }

    public Block getBlock() {
        // Throws NullPointerException naming the world when it is not loaded, whereas
        // toBukkitLocation passes the null world through.
        return Objects.requireNonNull(getBukkitWorld(), () -> "World not loaded: " + world).getBlockAt(x, y, z);
    }

    public Location toBukkitLocation() {
        return new Location(getBukkitWorld(), x, y, z);
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    public SimpleLocation getRelative(int x, int y, int z) {
        return new SimpleLocation(world, this.x + x, this.y + y, this.z + z);
    }

    /**
     * The world is ignored, so locations in different worlds still get a finite distance.
     */
    public double distanceSquared(SimpleLocation other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distance(SimpleLocation other) {
        return Math.sqrt(distanceSquared(other));
    }

    public SimpleChunkLocation toSimpleChunkLocation() {
        // An arithmetic shift rounds toward negative infinity, so block x -1 maps to chunk -1, not
        // 0.
        return new SimpleChunkLocation(world, x >> 4, z >> 4);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleLocation)) return false;
        SimpleLocation other = (SimpleLocation) o;
        return x == other.x && y == other.y && z == other.z && world.equals(other.world);
    }

    @Override
    public int hashCode() {
        int result = world.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        return 31 * result + z;
    }

    @Override
    public String toString() {
        // fromString splits on this exact separator, so changing it stops stored strings from
        // being read back.
        return world + ", " + x + ", " + y + ", " + z;
    }

    /**
     * A position inside one chunk (x and z from 0 to 16, y the block height), without a world.
     */
    public static final class WorldlessWrapper {
        private final byte x;
        private final short y;
        private final byte z;

        public WorldlessWrapper(int x, int y, int z) {
            // The casts keep only the low 8 and 16 bits, so x and z must fit in a byte and y in a
            // short; y 300 stays 300, but x 200 becomes -56.
            this.x = (byte) x;
            this.y = (short) y;
            this.z = (byte) z;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getZ() {
            return z;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WorldlessWrapper)) return false;
            WorldlessWrapper other = (WorldlessWrapper) o;
            return x == other.x && y == other.y && z == other.z;
        }

        @Override
        public int hashCode() {
            // y goes in the high bits and x and z take one byte each; masking with 0xFF stops
            // negative bytes from filling the upper bits, so x 3, y 64, z 5 gives 4194304 | 768 |
            // 5 = 4195077.
            return (y << 16) | ((x & 0xFF) << 8) | (z & 0xFF);
        }
    }
}
