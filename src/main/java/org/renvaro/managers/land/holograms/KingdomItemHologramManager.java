/*
 * Tracks, for each online player, which chunks around them have already had kingdom item holograms
 * sent, and keeps those holograms in step with joins, land changes, world changes and quits.
 * Spawning and removal run on the async task pool and share the LOADED map. Its per-player sets
 * hold chunk positions without a world, so each caller resolves them against the player's current
 * or previous world. An optional repeating async task re-sends holograms for every recorded chunk
 * with a claimed land and replaces the existing ones. KingdomItemHologramProcessor does the
 * filtering and spawning.
 */
package org.renvaro.managers.land.holograms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.events.lands.LandChangeEvent;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.KingdomsTimings;
import org.renvaro.utils.internal.integer.IntHashMap;

public final class KingdomItemHologramManager implements Listener {

    /**
     * Read once when the class loads, then used as the chunk radius searched around a player in
     * spawnHolograms.
     */
    private static final int viewDistance = Bukkit.getViewDistance();
    /**
     * Loaded chunks per player
     * Key: Player Entity ID
     * Value: Loaded Chunks
     */
    public static final IntHashMap<Set<SimpleChunkLocation.WorldlessWrapper>> LOADED = new IntHashMap<>();

    static {
        long ticks;
        // The timer is scheduled only when the configured interval is positive, so zero or a
        // negative value turns the periodic refresh off. The same interval serves as both the
        // first delay and the period.
        if ((ticks = KingdomsConfig.HOLOGRAM_UPDATE_TICKS.getLong()) > 0) {
            Bukkit.getScheduler().runTaskTimerAsynchronously(Kingdoms.get(), () -> {
                final Collection<? extends Player> players = Bukkit.getOnlinePlayers();
                final List<Player> targets = new ArrayList<>(players.size());
                // Collecting into one set means a chunk seen by several players is processed once.
                // Each position is paired with its player's world, so equal positions in different
                // worlds stay separate.
                final Set<SimpleChunkLocation> chunks = new HashSet<>(Kingdoms.get().getDataCenter().getLandManager().size());
                for (Player player : players) {
                    final Set<SimpleChunkLocation.WorldlessWrapper> playerChunks;
                    // Players without an entry have had no holograms spawned, or have already been
                    // removed, so they get no refresh.
                    if ((playerChunks = LOADED.get(player.getEntityId())) == null) continue;

                    targets.add(player);
                    final World world = player.getWorld();
                    for (final SimpleChunkLocation.WorldlessWrapper wrapper : playerChunks) chunks.add(wrapper.inWorld(world));
                }
                // World filtering is needed because the targets may be in different worlds.
                // Existing holograms are removed first so the refreshed ones replace them.
                final KingdomItemHologramProcessor processor = new KingdomItemHologramProcessor(true, true, false);
                for (final SimpleChunkLocation chunk : chunks) {
                    final Land land;
                    // Missing or unclaimed land has no items to show.
                    if ((land = chunk.getLand()) == null || !land.isClaimed()) continue;
                    processor.add(land);
                }
                processor.process(targets);
            }, ticks, ticks);
        }
    }

    public static void spawnHolograms(Player player) {
        KingdomsTimings.addTiming();
        Kingdoms.taskScheduler().async().execute(() -> {
            final World world = player.getWorld();
            final KingdomItemHologramProcessor processor = new KingdomItemHologramProcessor(false, false, false);
            Set<SimpleChunkLocation.WorldlessWrapper> set;
            // Join and land-change tasks of one player may run at once on the async pool.
            synchronized (LOADED) {
                // Creating the set under the lock stops two concurrent tasks from each putting
                // their own set and losing the other's entries.
                if ((set = LOADED.get(player.getEntityId())) == null) {
                    LOADED.put(player.getEntityId(), set = ConcurrentHashMap.newKeySet());
                }
            }

            for (final SimpleChunkLocation location : SimpleChunkLocation.of(player.getLocation()).getChunksAround(viewDistance, true)) {
                final Land land;
                // add returns false for chunks already recorded, so each chunk is sent once until
                // removeAllHolograms clears the set. Chunks with no land are still recorded, and
                // lands whose world differs from the player's are skipped.
                if (set.add(location.worldlessWrapper()) && (land = location.getLand()) != null && world.getName().equals(land.getLocation().getWorld()))
                    processor.add(land);
            }
            // No world filtering or removal is needed because every added land is in this player's
            // world and only newly recorded chunks are included.
            processor.process(Collections.singletonList(player));
        });
    }

    @EventHandler
    public final void onJoin(PlayerJoinEvent e) {
        spawnHolograms(e.getPlayer());
    }

    public static void removeAllHolograms(Player player, World world) {
        KingdomsTimings.addTiming();
        Kingdoms.taskScheduler().async().execute(() -> {
            final Set<SimpleChunkLocation.WorldlessWrapper> set;
            synchronized (LOADED) {
                set = LOADED.remove(player.getEntityId());
            }
            // Temporary holograms are cancelled even when the player has no recorded chunks.
            TemporaryHologramProcessor.cancel(player);

            if (set == null) return;

            List<Player> list = Collections.singletonList(player);
            for (final SimpleChunkLocation.WorldlessWrapper wrapper : set) {
                final Land land;
                // The recorded positions carry no world, so they are resolved in the world passed
                // in, which on a world change is the one being left.
                if ((land = Land.getLand(wrapper.inWorld(world))) == null) continue;
                land.getStructures().values().forEach(v -> v.removeHolograms(list, false));
                land.getTurrets().values().forEach(t -> t.removeHolograms(list, false));
            }
        });
    }

    /**
     * MONITOR priority with ignoreCancelled means this reacts only to land changes that were not
     * cancelled, after other handlers have run.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public final void onPlayerMove(LandChangeEvent e) {
        spawnHolograms(e.getPlayer());
    }

    @EventHandler
    public final void onLeave(PlayerQuitEvent e) {
        removeAllHolograms(e.getPlayer(), e.getPlayer().getWorld());
    }

    @EventHandler
    public final void onWorldChange(PlayerChangedWorldEvent e) {
        // Removal is submitted first and uses the world left behind, so recorded chunks resolve to
        // the lands whose holograms were shown. Spawning then records chunks around the player's
        // new position.
        removeAllHolograms(e.getPlayer(), e.getFrom());
        spawnHolograms(e.getPlayer());
    }
}
