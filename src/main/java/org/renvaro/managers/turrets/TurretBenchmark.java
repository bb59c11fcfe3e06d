/*
 * Stress-tests ranged turrets by claiming chunks around one kingdom, filling them with max-ammo
 * level-3 arrow turrets, and then spawning zombies near each new turret. The work is spread over
 * scheduled steps 20 ticks apart: one chunk per prepareNextChunk call and ten turrets per
 * spawnEntities call, with each step rescheduling itself. Timings and TurretFactory are switched
 * off from the constructor until spawning ends, and then both are switched back on.
 */
package org.renvaro.managers.turrets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Zombie;
import org.bukkit.plugin.SimplePluginManager;
import org.renvaro.constants.group.Kingdom;
import org.renvaro.constants.land.Land;
import org.renvaro.constants.land.abstraction.data.KingdomItemBuilder;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.constants.land.turrets.Turret;
import org.renvaro.constants.land.turrets.TurretRegistry;
import org.renvaro.constants.land.turrets.TurretStyle;
import org.renvaro.constants.land.turrets.objects.RangedTurret;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.events.lands.ClaimLandEvent;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.utils.string.StringUtils;

public final class TurretBenchmark {
    private final int turretsPerChunk;
    private final int chunkCount;
    private final int zombiesPerTurret;
    /**
     * Picks the first kingdom that has a home or a nexus. get() throws NoSuchElementException if
     * no kingdom has either, which fails construction. kingdomChunk depends on this field being
     * set first, and the declaration order ensures that.
     */
    private final Kingdom kingdom = KingdomsDataCenter.get().getKingdomManager().getKingdoms().stream()
            .filter(k -> k.getHome() != null || k.getNexus() != null)
            .findFirst().get();
    private final SimpleChunkLocation kingdomChunk = kingdom.getNexus() == null ? SimpleChunkLocation.of(kingdom.getHome()) : kingdom.getNexus().toSimpleChunkLocation();
    private final ThreadLocalRandom random = ThreadLocalRandom.current();
    private final TurretStyle arrowStyle = TurretRegistry.getStyle("arrow");

    private final ArrayList<Turret> turrets;
    private final Iterator<SimpleChunkLocation> chunkIterator;

    public TurretBenchmark(int turretsPerChunk, int radiusInChunks, int zombiesPerTurret) {
        // The chunk radius is half the square root of the argument, truncated: radiusInChunks =
        // 100 gives (int) (10 / 2) = 5.
        final List<SimpleChunkLocation> chunks = Arrays.asList(kingdomChunk.getChunksAround((int) (Math.sqrt(radiusInChunks) / 2), true));
        this.chunkCount = chunks.size();
        this.zombiesPerTurret = zombiesPerTurret;
        this.turretsPerChunk = turretsPerChunk;
        this.turrets = new ArrayList<>(turretsPerChunk * radiusInChunks);
        this.chunkIterator = chunks.iterator();

        KLogger.info("Chosen kingdom for benchmark: " + kingdom.getName());
        KLogger.info("Generating with a radius of " + chunks.size());

        ((SimplePluginManager) Bukkit.getPluginManager()).useTimings(false);
        TurretFactory.setDisabled(true);

        // All field initialisers, including processedChunks, have already run at this point, so
        // the first step starts from a zero count.
        prepareNextChunk();
    }

    public static void afterLoad(Runnable then) {
        // Runs the given task 100 ticks later, which is five seconds at the normal 20 ticks per
        // second.
        Bukkit.getScheduler().runTaskLater(Kingdoms.get(), then, 100L);
    }

    private int processedChunks = 0;

    private void prepareNextChunk() {
        if (chunkIterator.hasNext()) {
            SimpleChunkLocation nextChunk = chunkIterator.next();
            if (!kingdom.isClaimed(nextChunk))
                kingdom.claim(nextChunk, kingdom.getKing(), ClaimLandEvent.Reason.CUSTOM);

            final Chunk chunk = nextChunk.toChunk();
            final Land land = Land.getLand(chunk);
            final World world = chunk.getWorld();
            processedChunks++;

            // Force-loading keeps the chunk and its turrets loaded for the whole run.
            chunk.setForceLoaded(true);
            chunk.load(true);

            // If the chunk has fewer turrets than wanted, turretsPerChunk new ones are added on
            // top of any existing ones. Otherwise the existing ranged turrets only get their ammo
            // refilled; they are not added to turrets, so no zombies spawn at them.
            if (land.getTurrets().size() < turretsPerChunk) {
                for (int a = 0; a < turretsPerChunk; a++) {
                    // chunkX << 4 is the chunk's lowest block X. Adding 8 and then an offset from
                    // -8 to 7 covers the chunk's 16 columns; for example, chunk 3 gives 48 to 63.
                    int x = (nextChunk.getX() << 4) + 8 + random.nextInt(-8, 8);
                    int z = (nextChunk.getZ() << 4) + 8 + random.nextInt(-8, 8);
                    int y = world.getHighestBlockYAt(x, z);

                    SimpleLocation loc = new SimpleLocation(world.getName(), x, y, z);
                    RangedTurret turret = (RangedTurret) arrowStyle.getType().build(new KingdomItemBuilder(arrowStyle, loc));
                    land.getTurrets().put(loc, turret);
                    turret.setAmmo(Integer.MAX_VALUE);
                    turret.setLevel(3);

                    turrets.add(turret);
                }
            } else {
                land.getTurrets().values().stream()
                        .filter(turret -> turret instanceof RangedTurret)
                        .forEach(turret -> ((RangedTurret) turret).setAmmo(Integer.MAX_VALUE));
            }


            // Every fifth chunk, logs progress and sends the console the 1, 5 and 15 minute TPS
            // and the heap use in megabytes (bytes / 1048576).
            if (processedChunks % 5 == 0) {
                KLogger.info("Chunk Prepration Progress: " + processedChunks + '/' + chunkCount);

                {
                    CommandSender sender = Bukkit.getConsoleSender();
                    String[] tps = Arrays.stream(MinecraftServer.getServer().recentTps).mapToObj(StringUtils::toFancyNumber).toArray(String[]::new);
                    StringBuilder msg = new StringBuilder(ChatColor.GOLD + "TPS from last 1m: " + tps[0] + ", 5m: " + tps[1] + ", 15m: " + tps[2]);
                    sender.sendMessage(msg.toString());
                    sender.sendMessage(ChatColor.GOLD + "Current Memory Usage: " + ChatColor.GREEN + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576 + "/" + Runtime.getRuntime().totalMemory() / 1048576 + " mb (Max: " + Runtime.getRuntime().maxMemory() / 1048576 + " mb)");
                }
            }

            // The turrets were put straight into the land's map without a place event, so the land
            // is registered in the turret-land map here.
            TurretFactory.getTurretLands().put(land.getLocation(), land);
            Bukkit.getScheduler().runTaskLater(Kingdoms.get(), this::prepareNextChunk, 20L);
        } else {
            // Once all chunks are done, zombies are spawned only around turrets this benchmark
            // created.
            turretIterator = this.turrets.iterator();

            this.kingdomChunk.getBukkitWorld().setFullTime(13000L);

            spawnEntities();
        }
    }

    private Iterator<Turret> turretIterator;
    private int spawnedCount = 0;

    private void spawnEntities() {
        KLogger.info("Generating entities...");
        // Each call handles up to ten turrets and then reschedules itself. When the iterator runs
        // out, it restores timings and TurretFactory and stops.
        for (int i = 0; i < 10; i++) {
            if (!this.turretIterator.hasNext()) {
                KLogger.info("Done, open fire");
                ((SimplePluginManager) Bukkit.getPluginManager()).useTimings(true);
                TurretFactory.setDisabled(false);
                return;
            }

            Turret turret = this.turretIterator.next();
            final World world = turret.getLocation().getBukkitWorld();
            for (int j = 0; j < zombiesPerTurret; j++) {
                // The offsets are -10 to 9 on x and z, and 0 to 9 upward from the turret.
                world.spawn(turret.getLocation().getRelative(random.nextInt(-10, 10), random.nextInt(0, 10), random.nextInt(-10, 10)).toBukkitLocation(), Zombie.class);
                spawnedCount++;
            }
        }
        KLogger.info("Spawned entites: " + spawnedCount + '/' + (turrets.size() * zombiesPerTurret));
        Bukkit.getScheduler().runTaskLater(Kingdoms.get(), this::spawnEntities, 20L);
    }
}
