/*
 * Checks the daily backup zip, the daily run at local midnight and the chunk snapshots taken on
 * claim and used on unclaim. Tests script sessions with `Play.run`, sometimes twice on the same
 * folder, so a second run sees the files the first one left. The snapshot tests read and write the
 * zip files directly; their per-block layout is a marker byte, then x byte, y short, z byte and
 * block id, as `writeSnapshots` writes it.
 */
package org.renvaro.managers.daily;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.renvaro.Play.expect;

/**
 * Backups (J137), chunk snapshots (J138) and the daily run (J132) on the sample server.
 */
class BackupAndRestorationTest {
    @TempDir
    Path folder;

    @Test
    void startingTakesTodaysBackupOnceAndDeletesOldOnes() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path backups = Files.createDirectories(folder.resolve("plugins/Kingdoms/backups"));
        // The empty zip gets an epoch modification time so that it counts as old enough to be
        // deleted.
        Path old = Files.writeString(backups.resolve("2000-01-01.zip"), "");
        Files.setLastModifiedTime(old, FileTime.fromMillis(0));

        expect(Play.run(folder, "join Arthur"), "Taking a backup...", "Backed up");
        // The second start on the same day finds the zip the first one made and does not take
        // another.
        expect(Play.run(folder, "join Arthur"), "Taking a backup...", "You already have a backup for today!");
        assertFalse(Files.exists(old));
        // The backup is named by the ISO date of `LocalDate.now()`, so this lookup assumes the
        // test runs within the same day as the backup.
        try (ZipFile zip = new ZipFile(backups.resolve(LocalDate.now() + ".zip").toFile())) {
            assertNotNull(zip.getEntry("data/kingdoms/345c61dc-056c-4d65-a738-43e175abbff9.json"));
            assertNotNull(zip.getEntry("config.yml"));
        }
    }

    @Test
    void theDailyRunComesOnceAtMidnightAfterARestart() throws Exception {
        // The time zone puts midnight ten minutes (12000 ticks) from now; Avalon is old enough for Arthur to pay its tax of 5.
        Play.copy(Path.of("example/server"), folder);
        int now = LocalTime.now(ZoneOffset.UTC).toSecondOfDay();
        // The offset puts local time at 23:50, ten minutes before midnight; for example, at 01:00
        // UTC (now = 3600) floorMod(125400, 86400) = 39000 and 39000 − 43200 = −4200 s, so local
        // time is 01:00 − 01:10 = 23:50. The ±43200 shift keeps the offset within ±12 h, which
        // `ZoneOffset` accepts.
        String zone = ZoneOffset.ofTotalSeconds(Math.floorMod(86400 - 600 - now + 43200, 86400) - 43200).getId();
        Files.writeString(folder.resolve("plugins/Kingdoms/config.yml"),
                Files.readString(Path.of("src/main/resources/config.yml")).replace("time-zone: ''", "time-zone: '" + zone + "'"));
        Path avalon = folder.resolve("plugins/Kingdoms/data/kingdoms/345c61dc-056c-4d65-a738-43e175abbff9.json");
        // Moving `since` back makes Avalon old enough to pay the tax.
        Files.writeString(avalon, Files.readString(avalon).replace("\"since\":1797403551352", "\"since\":1600000000000"));
        // `tick 12100` passes midnight at 12000 ticks (600 s at 20 ticks a second), and 100 − 5 =
        // 95 shows that the tax was taken once across the restart.
        expect(Play.run(folder, "join Arthur", "eco Arthur 100", "restart", "join Arthur", "tick 12100", "eco Arthur"),
                "> tick 12100", "[eco] Arthur: balance 95.0");
    }

    @Test
    void aClaimedChunksSnapshotHoldsItsOwnBlocksAndIsSavedOnStop() throws Exception {
        // Stone inside chunk 0, 0 and just outside it (x 16 is chunk 1, 0) when the claim's snapshot is taken.
        Play.run(folder, "op Merlin", "join Merlin", "join Arthur", "Arthur hold STONE 2", "Arthur place 3 63 3",
                "Arthur place 16 63 0", "Merlin /k admin claim Avalon", "tick 130");
        List<String> blocks = new ArrayList<>();
        // The chunk's file holds one entry, the snapshot taken at the claim.
        try (ZipFile zip = new ZipFile(folder.resolve("plugins/Kingdoms/data/chunk-snapshots/world/0, 0.zip").toFile());
             DataInputStream in = new DataInputStream(zip.getInputStream(zip.entries().nextElement()))) {
            // Reading stops at the end of the entry: the `EOFException` leaves the loop and lands
            // in the `catch`, where the result is checked.
            assertEquals(1, in.readByte());
            while (true) blocks.add(in.readByte() + " " + in.readShort() + " " + in.readByte() + " " + in.readUTF());
        } catch (EOFException end) {
            // The stone at 16 63 0 lies in chunk 1, 0, so only the block at 3 63 3 belongs in this
            // snapshot.
            assertEquals(List.of("3 63 3 minecraft:stone"), blocks);
        }
    }

    @Test
    void aChunksEarlierSnapshotsStayInItsFileAndTheNewestIsRestored() throws Exception {
        // The file of chunk 0, 0 already holds a snapshot (stone at 5 63 5); the claim adds its own (stone at 3 63 3).
        Play.copy(Path.of("example/server"), folder);
        Path file = Files.createDirectories(folder.resolve("plugins/Kingdoms/data/chunk-snapshots/world")).resolve("0, 0.zip");
        // Before the claim, the file already holds one snapshot with stone at 5 63 5.
        writeSnapshots(file, "2000-01-01 00-00-00", 5);
        Play.run(folder, "op Merlin", "join Merlin", "join Arthur", "Arthur hold STONE", "Arthur place 3 63 3",
                "Merlin /k admin claim Avalon", "tick 130");
        try (ZipFile zip = new ZipFile(file.toFile())) {
            // The claim adds its own entry next to the existing one, so the older snapshot stays
            // in the file.
            assertEquals(2, zip.size());
            assertNotNull(zip.getEntry("2000-01-01 00-00-00.chunk-snapshot"));
        }
        // Unclaiming rebuilds the chunk (in a world that starts empty again) from its newest snapshot, not the last one in the file.
        writeSnapshots(file, "2001-01-01 00-00-00", 3, "2000-01-01 00-00-00", 5);
        // After the unclaim and enough ticks, stone at 3 and air at 5 show that the newest
        // snapshot was used.
        expect(Play.run(folder, "op Merlin", "join Merlin", "Merlin /k admin unclaim", "wait 140", "tick 33000",
                "Merlin click left 3 63 3", "Merlin click left 5 63 5"), "left clicked STONE at 3 63 3", "left clicked AIR at 5 63 5");
    }

    @Test
    void chunksUnclaimedTogetherAreRestoredNoMoreAtOnceThanTheLimit() throws Exception {
        // One chunk at a time: of chunks 0, 0 and 1, 0 (stone at 3 63 3 and 19 63 3 when claimed) only one is rebuilt first.
        Play.copy(Path.of("example/server"), folder);
        // A limit of 1 lets only one chunk be rebuilt at a time.
        Files.writeString(folder.resolve("plugins/Kingdoms/config.yml"), Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("max-active-restoring-chunks: 10", "max-active-restoring-chunks: 1"));
        // Merlin claims chunk 0, 0 where he stands, then chunk 1, 0 after teleporting to x 20;
        // each chunk has its own stone.
        Play.run(folder, "op Merlin", "join Merlin", "join Arthur", "Arthur hold STONE 2", "Arthur place 3 63 3", "Arthur place 19 63 3",
                "Merlin /k admin claim Avalon", "tp Merlin 20 64 4", "Merlin /k admin claim Avalon", "tick 150");
        String output = Play.run(folder, "op Merlin", "join Merlin", "Merlin /k admin unclaim", "tp Merlin 20 64 4",
                "Merlin /k admin unclaim", "wait 140", "tick 33000", "Merlin click left 3 63 3", "Merlin click left 19 63 3");
        // With `split(..., -1)`, trailing empty parts are kept, so the part count minus one is the
        // number of matches; exactly one stone back means only one chunk was rebuilt in the ticks
        // given.
        assertEquals(1, output.split("left clicked STONE", -1).length - 1, output);
    }

    /** Writes a chunk's snapshot file: per name (the capture time), a snapshot of one stone at x 63 x. */
    private static void writeSnapshots(Path file, Object... namesAndX) throws IOException {
        // Both streams write into the zip's current entry, so each `putNextEntry` starts a new
        // snapshot; closing the outer stream also closes the zip.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file)); DataOutputStream out = new DataOutputStream(zip)) {
            // `namesAndX` comes in pairs (name, Integer x); an odd length throws
            // `ArrayIndexOutOfBoundsException` and a non-Integer x throws `ClassCastException`.
            for (int i = 0; i < namesAndX.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndX[i] + ".chunk-snapshot"));
                int x = (int) namesAndX[i + 1];
                // One leading byte of 1, then a single block: x as a byte, y = 63 as a short, z =
                // x as a byte, and the block id, the same order the reading test expects.
                out.writeByte(1);
                out.writeByte(x);
                out.writeShort(63);
                out.writeByte(x);
                out.writeUTF("minecraft:stone");
                out.flush();
            }
        }
    }
}
