package org.renvaro.utils;

import java.util.Locale;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.locale.KingdomsLang;
import org.renvaro.locale.LocationLocale;
import org.renvaro.locale.compiler.placeholders.PlaceholderContextBuilder;
import org.renvaro.locale.provider.MessageBuilder;
import org.renvaro.utils.versionsupport.VersionSupport;

/**
 * Location placeholders and block-position checks.
 */
public final class LocationUtils {
    private LocationUtils() {
    }

    /**
     * The placeholders of a location, each name with the prefix: translated-world, world, x, y, z.
     */
    public static PlaceholderContextBuilder getLocationEdits(SimpleLocation location, String prefix) {
        return new PlaceholderContextBuilder()
                .raw(prefix + "translated-world", translateWorld(location.getWorld()))
                .raw(prefix + "world", location.getWorld())
                .raw(prefix + 'x', location.getX())
                .raw(prefix + 'y', location.getY())
                .raw(prefix + 'z', location.getZ());
    }

    /**
     * Adds the location's placeholders to the builder and returns it.
     */
    public static MessageBuilder getLocationEdits(MessageBuilder builder, SimpleLocation location, String prefix) {
        return LocationLocale.of(location).withPrefix(prefix).withBuilder(builder).build();
    }

    /**
     * Name/value pairs of a chunk: translated-world, world, x, z.
     */
    public static Object[] getChunkEdits(SimpleChunkLocation chunk) {
        return new Object[]{
                "translated-world", translateWorld(chunk.getWorld()),
                "world", chunk.getWorld(),
                "x", chunk.getX(),
                "z", chunk.getZ()
        };
    }

    public static MessageBuilder getChunkEdits(MessageBuilder builder, SimpleChunkLocation chunk, String prefix) {
        return LocationLocale.of(chunk).withPrefix(prefix).withBuilder(builder).build();
    }

    /**
     * The location as text in the reader's message format (the "locations.normal" entry).
     */
    public static String parseLocation(SimpleLocation location) {
        return KingdomsLang.LOCATIONS_NORMAL.parse(new Object[]{
                "translated-world", translateWorld(location.getWorld()),
                "world", location.getWorld(),
                "x", location.getX(), "y", location.getY(), "z", location.getZ()
        });
    }

    /**
     * The chunk as text in the "locations.chunk" entry's format.
     */
    public static String parseChunk(SimpleChunkLocation chunk) {
        return KingdomsLang.LOCATIONS_CHUNK.parse(getChunkEdits(chunk));
    }

    /**
     * A readable world name: the default world folders get their dimension name
     * ("world_nether" is "Nether", "world_the_end" is "The End", "world" is "Overworld"), and
     * any other name is shown with spaces for underscores and capitalised words.
     */
    public static String translateWorld(String worldName) {
        if (worldName == null) return null;
        String lower = worldName.toLowerCase(Locale.ENGLISH);
        if (lower.equals("world")) return "Overworld";
        if (lower.endsWith("_nether")) return "Nether";
        if (lower.endsWith("_the_end")) return "The End";

        StringBuilder builder = new StringBuilder(worldName.length());
        boolean wordStart = true;
        for (char ch : worldName.toCharArray()) {
            if (ch == '_' || ch == '-' || ch == ' ') {
                builder.append(' ');
                wordStart = true;
            } else {
                builder.append(wordStart ? Character.toUpperCase(ch) : ch);
                wordStart = false;
            }
        }
        return builder.toString();
    }

    /**
     * Whether the block the interaction would place (next to the clicked face) lies outside the
     * world's build height. False when no block was clicked.
     */
    public static boolean exceedsBuildLimit(PlayerInteractEvent event) {
        Block clicked = event.getClickedBlock();
        if (clicked == null) return false;
        return exceedsBuildLimit(clicked.getRelative(event.getBlockFace()).getLocation());
    }

    /**
     * Whether the location is below the world's lowest or at or above its highest buildable y.
     */
    public static boolean exceedsBuildLimit(Location location) {
        World world = location.getWorld();
        int y = location.getBlockY();
        return y >= world.getMaxHeight() || y < VersionSupport.getMinWorldHeight(world);
    }

    /**
     * True when the block position or the world changed; turning the head alone is no move.
     */
    public static boolean hasMoved(Location from, Location to) {
        if (to == null) return false;
        return from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()
                || from.getWorld() != to.getWorld();
    }

    /**
     * "world, x, y, z" with block coordinates.
     */
    public static String toReadableLocation(Location location) {
        String world = location.getWorld() == null ? "" : location.getWorld().getName() + ", ";
        return world + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ();
    }

    /**
     * Air and non-solid blocks (plants, torches, liquids) can be built over.
     */
    public static boolean blockCanBeReplaced(Block block) {
        return block.isEmpty() || !block.getType().isSolid();
    }

    public static double distanceSquared(Location first, Location second) {
        return first.distanceSquared(second);
    }

    /**
     * Calls back with each block of the cube of the radius around the centre, nearest layers
     * first, until the callback returns true.
     */
    public static void findBlock(Block center, int radius, Predicate<Block> callback) {
        for (int distance = 0; distance <= radius; distance++) {
            for (int x = -distance; x <= distance; x++) {
                for (int y = -distance; y <= distance; y++) {
                    for (int z = -distance; z <= distance; z++) {
                        // Only the shell of this distance; inner blocks were visited before.
                        if (Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) != distance) continue;
                        if (callback.test(center.getRelative(x, y, z))) return;
                    }
                }
            }
        }
    }

    /**
     * Pushes the entity away from the point: the horizontal direction scaled to the given
     * strength, with the given upward speed.
     */
    public static void knockback(Vector from, LivingEntity entity, double horizontal, double vertical) {
        Location at = entity.getLocation();
        double dx = at.getX() - from.getX(), dz = at.getZ() - from.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length == 0) {
            dx = 0;
            dz = 0;
        } else {
            dx = dx / length * horizontal;
            dz = dz / length * horizontal;
        }
        entity.setVelocity(new Vector(dx, vertical, dz));
    }

    /**
     * The nearest spot at or above the location where a player fits: a solid block below and
     * two free blocks, centred on the block. Null when the column up to the build height has
     * none.
     */
    public static Location getSafeLocation(Location location) {
        World world = location.getWorld();
        int x = location.getBlockX(), z = location.getBlockZ();
        int min = VersionSupport.getMinWorldHeight(world) + 1;
        for (int y = Math.max(min, location.getBlockY()); y < world.getMaxHeight() - 1; y++) {
            Block feet = world.getBlockAt(x, y, z);
            if (blockCanBeReplaced(feet) && blockCanBeReplaced(feet.getRelative(0, 1, 0))
                    && !blockCanBeReplaced(feet.getRelative(0, -1, 0))) {
                Location safe = new Location(world, x + 0.5, y, z + 0.5);
                safe.setYaw(location.getYaw());
                safe.setPitch(location.getPitch());
                return safe;
            }
        }
        return null;
    }
}
