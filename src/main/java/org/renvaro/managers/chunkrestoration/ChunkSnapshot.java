/*
 * Captures every non-air block of one chunk into a position-to-block-data map, and later writes
 * that map back into the world one block per call. capture walks all positions from the world's
 * minimum height to its maximum with a ChunkPositionIterator. restoreNextBlock keeps its own
 * iterator across calls, so a restoration can be spread over many ticks, and any position absent
 * from the map becomes air. The path, chunk, version and block getters let the manager name, store
 * and finish a snapshot.
 */
package org.renvaro.managers.chunkrestoration;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.namespace.Namespace;
import org.renvaro.libs.xseries.XBlock;
import org.renvaro.libs.xseries.XMaterial;
import org.renvaro.managers.chunkrestoration.path.ChunkSnapshotExactTimedPath;
import org.renvaro.managers.chunkrestoration.path.ChunkSnapshotPath;
import org.renvaro.utils.versionsupport.VersionSupport;

final class ChunkSnapshot {
    private final Namespace type;
    private final SimpleChunkLocation location;
    private final Instant timeTaken;
    private final byte version;
    private final Map<SimpleLocation.WorldlessWrapper, BlockData> blocks;
    private ChunkPositionIterator iterator;

    public static ChunkSnapshot capture(ChunkSnapshotPath path) {
        // Snapshots taken here are always stamped with the current time and format version 1.
        return new ChunkSnapshot(path.getLocation(), path.getType(), Instant.now(), (byte) 1, collectBlocks(path.getLocation()));
    }

    public ChunkSnapshot(SimpleChunkLocation location, Namespace type, Instant timeTaken, byte version, Map<SimpleLocation.WorldlessWrapper, BlockData> blocks) {
        this.location = location;
        this.type = type;
        this.timeTaken = timeTaken;
        this.version = version;
        this.blocks = blocks;
    }

    private static Map<SimpleLocation.WorldlessWrapper, BlockData> collectBlocks(SimpleChunkLocation location) {
        final Map<SimpleLocation.WorldlessWrapper, BlockData> map = new HashMap<>(1000);
        final World world; final ChunkPositionIterator iterator = new ChunkPositionIterator(
                VersionSupport.getMinWorldHeight(world = location.getBukkitWorld()),
                world.getMaxHeight());

        while (iterator.hasNext()) {
            SimpleLocation.WorldlessWrapper position = iterator.nextLocation();
            final Block block;
            // Air is skipped, so the map holds only non-air content and restoration treats every
            // missing position as air.
            if (!XBlock.isAir((block = location.getSimpleLocation(position.getX(), position.getY(), position.getZ()).getBlock()).getType())) {
                map.put(position, block.getBlockData());
            }
        }

        return map;
    }

    /**
     * Read once when the class loads, so later config edits are not seen by this list.
     */
    private static final List<String> ignoredBlocks = KingdomsConfig.Claims.RESTORATION_IGNORED_BLOCKS.getManager().getStringList();

    public final boolean restoreNextBlock() {
        final World world;
        // An unloaded chunk is reported as finished (true) without any block being changed.
        if (!(world = location.getBukkitWorld()).isChunkLoaded(location.getX(), location.getZ()))
            return true;

        // The iterator is created on the first call and survives between calls, so each call
        // advances exactly one position.
        if (iterator == null)
            iterator = new ChunkPositionIterator(VersionSupport.getMinWorldHeight(world), world.getMaxHeight());

        final SimpleLocation.WorldlessWrapper position = iterator.nextLocation();
        final Block block = location.getSimpleLocation(position.getX(), position.getY(), position.getZ()).getBlock();
        final BlockData data;
        final Material material;
        // Materials on the ignored list are cleared to air rather than restored, just like
        // positions the snapshot never recorded.
        if ((data = blocks.get(position)) == null || XMaterial.matchXMaterial(material = data.getMaterial()).isOneOf(ignoredBlocks)) {
            // Passing false skips physics updates, so neighbouring blocks don't react
            // mid-restoration.
            block.setType(Material.AIR, false);
        } else {
            block.setType(material, false);
            block.setBlockData(data);
        }

        boolean done;
        // Resetting the iterator after the last position means a further call would start over
        // from the first position.
        if (done = !iterator.hasNext())
            iterator = null;

        return done;

    }

    public final ChunkSnapshotExactTimedPath getPath() {
        return new ChunkSnapshotExactTimedPath(location, type, timeTaken);
    }

    public final byte getVersion() {
        return version;
    }

    public final Map<SimpleLocation.WorldlessWrapper, BlockData> getBlocks() {
        return blocks;
    }

    public final SimpleChunkLocation getChunk() {
        return location;
    }

    @Override
    public final String toString() {
        return "ChunkSnapshot{" +
                "location=" + location +
                ", type=" + type +
                ", timeTaken=" + timeTaken +
                ", version=" + version +
                ", blocks=" + blocks.size() +
                '}';
    }
}
