/*
 * Keeps per-chunk zip archives of block snapshots and drives three queues through Bukkit timers
 * that start when the class is first loaded. Chunks queued for generation are captured one per
 * second on the main thread, and their saves are queued for an asynchronous writer that runs every
 * five ticks. Once a minute, an asynchronous pass loads queued restoration snapshots from disk, up
 * to the configured limit of active ones. A main-thread timer then restores one block per active
 * snapshot per run. A finished restoration deletes the chunk's archive and releases the chunk
 * ticket that kept the chunk loaded.
 */
package org.renvaro.managers.chunkrestoration;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.ParsePosition;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.block.data.BlockData;
import org.bukkit.scheduler.BukkitTask;
import org.renvaro.config.KingdomsConfig;
import org.renvaro.constants.land.location.SimpleChunkLocation;
import org.renvaro.constants.land.location.SimpleLocation;
import org.renvaro.data.KingdomsDataCenter;
import org.renvaro.main.KLogger;
import org.renvaro.main.Kingdoms;
import org.renvaro.managers.chunkrestoration.path.ChunkSnapshotEntry;
import org.renvaro.managers.chunkrestoration.path.ChunkSnapshotExactTimedPath;
import org.renvaro.managers.chunkrestoration.path.ChunkSnapshotFunctionalPath;
import org.renvaro.managers.chunkrestoration.path.ChunkSnapshotPath;
import org.renvaro.utils.debugging.KingdomsDebug;
import org.renvaro.utils.time.TimeUtils;

public final class ChunkSnapshotManager {
    /**
     * Entry names are the capture time in UTC to the second, so one archive can hold several
     * snapshots of a chunk, each under its own "<time>.chunk-snapshot" name.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH-mm-ss")
            .withZone(ZoneId.from(ZoneOffset.UTC));
    /**
     * Concurrent collections are used because the asynchronous restoration-queue pass reads and
     * changes these while main-thread timers also use activeRestorations.
     */
    private static final Set<ChunkSnapshotFunctionalPath> pendingRestorations = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final ConcurrentHashMap<ChunkSnapshotPath, ChunkSnapshot> activeRestorations = new ConcurrentHashMap<>();
    /**
     * Insertion-ordered, so getNextPendingChunk hands out chunks oldest first, and a path queued
     * twice is captured once.
     */
    private static final LinkedHashSet<ChunkSnapshotPath> pendingGenerations = new LinkedHashSet<>();
    public static final Path DATA_FOLDER = KingdomsDataCenter.DATA_FOLDER.resolve("chunk-snapshots");
    private static final ConcurrentLinkedQueue<Runnable> pendingSaves = new ConcurrentLinkedQueue<>();

    /**
     * Drains every queued save on an async thread, starting 100 ticks in and repeating every 5
     * ticks, so zip writing stays off the main thread.
     */
    private static final BukkitTask saveTask = Bukkit.getScheduler().runTaskTimerAsynchronously(Kingdoms.get(), () -> {
        while (!pendingSaves.isEmpty()) {
            pendingSaves.poll().run();
        }
    }, 100L, 5L);

    /**
     * Has no body; calling it forces class initialization, which schedules the save task and the
     * three timers in the static block.
     */
    public static void init() {

    }

    static {
        Bukkit.getScheduler().runTaskTimer(Kingdoms.get(), () -> {
            if (hasActiveRestoration()) {
                // ConcurrentHashMap iterators are weakly consistent, so
                // finalizeSnapshotRestoration can remove the current entry during this loop
                // without a ConcurrentModificationException.
                for (Iterator<ChunkSnapshot> it = activeRestorations.values().iterator(); it.hasNext(); ) {
                    final ChunkSnapshot restoration;
                    if ((restoration = it.next()).restoreNextBlock()) {
                        finalizeSnapshotRestoration(restoration);
                    }
                }
            }
        }, 100L, KingdomsConfig.Claims.RESTORATION_BLOCK_RESTORATION_RATE.getManager().getInt());

        Bukkit.getScheduler().runTaskTimer(Kingdoms.get(), () -> {
            if (hasPendingSnapshotGeneration()) {
                // The capture reads the world here on the main thread; only the file write is
                // deferred to the async save task.
                queueSaveSnapshot(ChunkSnapshot.capture(getNextPendingChunk()));
                if (!ChunkSnapshotManager.hasPendingSnapshotGeneration()) {
                    KLogger.debug(KingdomsDebug.CHUNK$SNAPSHOT, "All chunk snapshots are completed.");
                }
            }
        }, 100L, 20L);

        // Read once when the static block runs, so later config edits don't change the limit.
        final int maxActiveRestorations = KingdomsConfig.Claims.RESTORATION_MAX_ACTIVE_RESTORING_CHUNKS.getManager().getInt();
        Bukkit.getScheduler().runTaskTimerAsynchronously(Kingdoms.get(), () -> {
            if (activeRestorations.size() < maxActiveRestorations) {
                if (hasPendingRestorationQueue()) {
                    // The limit is rechecked at each step, so one pass never pushes the active
                    // count past it; for example, with a limit of 3 and 2 active, only one pending
                    // path is moved.
                    for (Iterator<ChunkSnapshotFunctionalPath> it = pendingRestorations.iterator(); it.hasNext() && activeRestorations.size() < maxActiveRestorations; ) {
                        final ChunkSnapshotFunctionalPath path;
                        if (!isBeingRestoredActively(path = it.next())) {
                            final ChunkSnapshot snapshot;
                            if ((snapshot = getSnapshot(path)) != null) {
                                // The ticket is added through runTask so it happens on the main
                                // thread; it keeps the chunk loaded until
                                // finalizeSnapshotRestoration removes it.
                                Bukkit.getScheduler().runTask(Kingdoms.get(), () -> path.getLocation().toChunk().addPluginChunkTicket(Kingdoms.get()));
                                restoreActively(snapshot);
                            }
                            // Paths are dropped from the queue whether or not a snapshot was
                            // found, so a missing archive is not retried.
                            it.remove();
                        }
                    }
                }
            }
        }, 100L, TimeUtils.toTicks(Duration.ofMinutes(1)));
    }

    public static void saveSnapshot(ChunkSnapshot snapshot) {
        final ChunkSnapshotExactTimedPath path;
        Path snapshotFile = getSnapshotFile(path = snapshot.getPath());

        try {
            Files.createDirectories(snapshotFile.getParent());
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        // The chunk's earlier snapshots are read before the file is rewritten and go back in first.
        final Map<String, byte[]> earlier = new LinkedHashMap<>();
        if (Files.exists(snapshotFile)) {
            try (ZipFile file = new ZipFile(snapshotFile.toFile())) {
                for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                    final ZipEntry zipEntry = entries.nextElement();
                    earlier.put(zipEntry.getName(), file.getInputStream(zipEntry).readAllBytes());
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }

        try (ZipOutputStream stream = new ZipOutputStream(Files.newOutputStream(snapshotFile, StandardOpenOption.WRITE,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING), StandardCharsets.UTF_8)) {
            stream.setMethod(ZipOutputStream.DEFLATED);
            stream.setLevel(Deflater.BEST_COMPRESSION);
            for (final Map.Entry<String, byte[]> entry : earlier.entrySet()) {
                stream.putNextEntry(new ZipEntry(entry.getKey()));
                stream.write(entry.getValue());
            }

            // The new entry's name comes from the snapshot's own time, which loadSnapshot later
            // parses back to pick an entry.
            stream.putNextEntry(new ZipEntry(TIMESTAMP_FORMATTER.format(path.getTime()) + ".chunk-snapshot"));
            try (DataOutputStream output = new DataOutputStream(stream)) {
                // Record layout is one version byte, then for each block x as a byte, y as a
                // short, z as a byte and the block data string in modified UTF-8; readSnapshot
                // must read in the same order.
                output.writeByte(snapshot.getVersion());
                for (final Map.Entry<SimpleLocation.WorldlessWrapper, BlockData> entry : snapshot.getBlocks().entrySet()) {
                    final SimpleLocation.WorldlessWrapper key = entry.getKey();

                    // writeByte keeps only the low 8 bits of x and z, while y gets 16 bits so
                    // heights below zero survive; readSnapshot reads them back as signed values.
                    output.writeByte(key.getX());
                    output.writeShort(key.getY());
                    output.writeByte(key.getZ());

                    // getAsString(true) hides unspecified properties to keep each entry short, and
                    // createBlockData rebuilds the state from that string on load.
                    output.writeUTF(entry.getValue().getAsString(true));
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public static void finalizeSnapshotRestoration(ChunkSnapshot snapshot) {
        KLogger.debug(KingdomsDebug.CHUNK$SNAPSHOT, () -> "Snapshot restoration completed for: " + snapshot);

        final ChunkSnapshotExactTimedPath path;
        // Removing from the active map first stops the block timer from stepping this snapshot
        // again.
        removeFromActiveRegeneration(path = snapshot.getPath());
        // The whole chunk archive is deleted, including any other snapshots stored in it for this
        // chunk.
        deleteSnapshot(path);
        snapshot.getChunk().toChunk().removePluginChunkTicket(Kingdoms.get());
    }

    public static void queueSnapshotGeneration(ChunkSnapshotPath path) {
        pendingGenerations.add(path);
    }

    public static boolean hasPendingSnapshotGeneration() {
        return !pendingGenerations.isEmpty();
    }

    public static ChunkSnapshotPath getNextPendingChunk() {
        final Iterator<ChunkSnapshotPath> iterator = pendingGenerations.iterator();
        // Throws NoSuchElementException on an empty queue, so callers check
        // hasPendingSnapshotGeneration first, as the generation timer does.
        final ChunkSnapshotPath path = iterator.next();
        iterator.remove();
        return path;
    }

    public static void queueRestoration(ChunkSnapshotFunctionalPath path) {
        pendingRestorations.add(path);
    }

    public static boolean hasPendingRestorationQueue() {
        return !pendingRestorations.isEmpty();
    }

    public static boolean hasActiveRestoration() {
        return !activeRestorations.isEmpty();
    }

    public static boolean isBeingRestoredActively(ChunkSnapshotPath path) {
        return activeRestorations.containsKey(path);
    }

    public static void removeFromActiveRegeneration(ChunkSnapshotPath path) {
        activeRestorations.remove(path);
    }

    public static void restoreActively(ChunkSnapshot snapshot) {
        activeRestorations.put(snapshot.getPath(), snapshot);
    }

    public static void queueSaveSnapshot(ChunkSnapshot snapshot) {
        // A save is skipped when the archive already holds an entry matching this snapshot's
        // exact-time path; this check reads the zip on the calling thread.
        if (loadSnapshot(snapshot.getPath()) != null) return;
        pendingSaves.add(() -> saveSnapshot(snapshot));
    }

    public static ChunkSnapshot getSnapshot(ChunkSnapshotFunctionalPath path) {
        return loadSnapshot(path);
    }

    public static void finishTasks() {
        // Cancelling first means no new async drain starts, while the remaining saves run here on
        // the caller's thread before returning.
        saveTask.cancel();
        while (!pendingSaves.isEmpty()) {
            pendingSaves.poll().run();
        }
    }

    public static ChunkSnapshot loadSnapshot(ChunkSnapshotFunctionalPath path) {
        final Path snapshotFile;
        // No archive means no snapshot, and null is returned rather than an error.
        if (!Files.exists(snapshotFile = getSnapshotFile(path))) return null;

        try (ZipFile file = new ZipFile(snapshotFile.toFile())) {
            final List<ChunkSnapshotEntry> snapshotEntries = new ArrayList<>(file.size());
            final Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry zipEntry = entries.nextElement();

                Instant instant;
                try {
                    // The name's time is read up to its ".chunk-snapshot" suffix.
                    instant = Instant.from(TIMESTAMP_FORMATTER.parse(zipEntry.getName(), new ParsePosition(0)));
                } catch (DateTimeParseException ex) {
                    // An entry whose name doesn't start with a parsable time is stamped with the
                    // current time, so it still takes part in matching.
                    instant = Instant.now();
                }

                snapshotEntries.add(new ChunkSnapshotEntry(instant, zipEntry));
            }

            final ChunkSnapshotEntry entry;
            // Which entry is chosen is left to the path's match, and no match yields null.
            if ((entry = path.match(snapshotEntries)) == null) {
                return null;
            }

            // Reading happens before the zip closes, since the entry stream depends on the open
            // ZipFile.
            return readSnapshot(path, file.getInputStream(entry.getZipEntry()),
                    entry.getTimeTaken(), entry.getZipEntry().getSize());
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    private static ChunkSnapshot readSnapshot(ChunkSnapshotFunctionalPath path, InputStream stream, Instant instant, long size) {
        byte version = 1;
        // getSize is the uncompressed length, or -1 when unknown; for example, 40,000 bytes gives
        // a starting capacity of 10,000, and an unknown size falls back to 1000.
        final Map<SimpleLocation.WorldlessWrapper, BlockData> blocks = new HashMap<>(size <= 0 ? 1000 : (int) (size / 4));
        try (DataInputStream input = new DataInputStream(stream)) {
            version = input.readByte();
            // Block entries are read until the end of the stream is reached.
            while (true) {
                final byte x = input.readByte();
                final short y = input.readShort();
                final byte z = input.readByte();

                blocks.put(new SimpleLocation.WorldlessWrapper(x, y, z), Bukkit.getServer().createBlockData(input.readUTF()));
            }
        } catch (EOFException ignored) {
        } catch (IOException exception) {
            // Any other read error is printed, and the blocks read so far are still returned;
            // version stays 1 if even the first byte failed.
            exception.printStackTrace();
        }

        return new ChunkSnapshot(path.getLocation(), path.getType(), instant, version, blocks);
    }

    public static void deleteSnapshot(ChunkSnapshotPath path) {
        try {
            // Files.delete throws if the archive is already gone; that case is printed, not
            // rethrown.
            Files.delete(getSnapshotFile(path));
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public static boolean hasSnapshot(ChunkSnapshotPath path) {
        return Files.exists(getSnapshotFile(path));
    }

    private static Path getSnapshotFile(ChunkSnapshotPath path) {
        final SimpleChunkLocation location = path.getLocation();
        // One archive per chunk sits under a folder named for its world; for example, chunk 3, -7
        // is stored as "3, -7.zip".
        return DATA_FOLDER.resolve(location.getWorld()).resolve(location.getX() + ", " + location.getZ() + ".zip");
    }
}
