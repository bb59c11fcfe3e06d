/*
 * Each test fills a fresh temp folder, usually a copy of the example server, and drives the
 * plug-in through Play.run, checking its console and chat output. The migration tests choose which
 * migrations run by writing last-fresh-version into globals.yml. The turret test adds a style file
 * under the data folder. The restart test runs the plug-in twice on one folder and checks what the
 * second start loads.
 */
package org.renvaro.data;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * Start and data (jobs J2-J4): config migrations, turret styles from the data folder, data kept through a restart.
 */
class KingdomsDataTest {
    @TempDir
    Path folder;

    @Test
    void anUpgradeRenamesOldPlaceholdersInTheLanguageFilesOnce() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path plugin = folder.resolve("plugins/Kingdoms");
        Files.writeString(plugin.resolve("globals.yml"), "config-migration:\n  last-fresh-version: 0.9.0\n");
        Files.createDirectories(plugin.resolve("languages/en"));
        Files.writeString(plugin.resolve("languages/en/messages.yml"), "command-sneak-enabled: \"%kingdoms_name% sneaks.\"\n");
        expect(Play.run(folder, "join Arthur", "Arthur /k sneak"),
                "[Migration][1.15.0]", "[Migration][1.15.3.2] Update %kingdoms_name%", "[Arthur] Avalon sneaks.");
        // The second run on the same folder shows no migration while the message still resolves,
        // so the rewrite was kept and the migrations are not run again.
        String again = Play.run(folder, "join Arthur", "Arthur /k sneak", "Arthur /k sneak");
        expectNot(again, "[Migration]");
        expect(again, "[Arthur] Avalon sneaks.");
    }

    @Test
    void anUpgradeRunsOnlyTheMigrationsNewerThanTheLastApplied() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        // With 1.15.0 recorded, only migrations newer than it should run.
        Files.writeString(folder.resolve("plugins/Kingdoms/globals.yml"), "config-migration:\n  last-fresh-version: 1.15.0\n");
        Path jar = Files.copy(Path.of("plugin/target/kingdoms.jar"), folder.resolve("kingdoms-1.16.0.jar"));
        try (FileSystem zip = FileSystems.newFileSystem(jar)) {
            Path yml = zip.getPath("plugin.yml");
            // Raises the jar's own version to 1.16.0; closing the zip file system writes the
            // change back into the jar.
            Files.writeString(yml, Files.readString(yml).replace("version: 1.0.0", "version: 1.16.0"));
        }
        String out = Play.run(folder, jar);
        expect(out, "[Migration][1.15.3.2]", "Enabled Kingdoms v1.16.0");
        expectNot(out, "[Migration][1.15.0]");
    }

    @Test
    void turretStylesComeFromTheDataFolderWithSchemaProblemsWarned() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path turrets = Files.createDirectories(folder.resolve("plugins/Kingdoms/Turrets"));
        Files.writeString(turrets.resolve("longbow.yml"), Files.readString(Path.of("src/main/resources/Turrets/arrow.yml"))
                .replace("name: \"&2Arrow Turret\"", "name: \"&2Longbow\"") + "\nhide-holograms: perhaps\n");
        String out = Play.run(folder, "op Merlin", "join Merlin", "join Arthur",
                "Merlin /k admin item turret longbow 1 Arthur", "Merlin /k admin item turret arrow 1 Arthur", "Arthur inventory");
        expect(out, "Registering Turret: longbow", "problem(s) in Turrets/longbow", "[Merlin] Gave 1x longbow to Arthur.",
                "> Merlin /k admin item turret arrow", "[Arthur]   slot 0: Longbow x1");
        // The longbow command gives its item, but the arrow command is echoed and gives nothing.
        expectNot(out, "Gave 1x arrow");
    }

    @Test
    void playersNationsAndLandsAreKeptThroughARestart() throws Exception {
        // This run builds the state. Bella asks to join, Arthur accepts her request through the
        // menu, promotes her, Merlin claims land for Avalon, and Arthur founds a nation.
        Play.run(folder, "op Merlin", "join Merlin", "join Arthur", "join Bella", "Bella /k requestJoin Avalon", "Arthur /k joinRequests",
                "Arthur inv 0 left", "Arthur /k promote Bella", "Merlin /k admin claim Avalon", "Arthur /k nation create Camelot");
        String out = Play.run(folder, "join Arthur", "join Bella", "Bella /k nation show camelot", "Arthur /k show", "Arthur /k demote Bella");
        // The load counts show the data was read back, and demoting Bella to Member shows that her
        // promoted rank was kept.
        expect(out, "Loaded 1 nations", "Loaded 3 players", "Loaded 1 lands", "[Bella] Kingdoms: Avalon",
                "[Arthur] Lands: 1/10", "[Bella] Arthur demoted Bella to Member.");
    }
}
