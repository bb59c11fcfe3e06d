/*
 * Runs the plugin's network features against files served from the example web folder: update
 * checks and downloads, add-on install and removal, language packs, placeholders, metrics and tab
 * completion. Some tests run a fresh folder directly through Play.run. Others first copy the
 * sample server and change it, by rewriting config.yml or planting an older French pack with
 * outdatedFrench. A restart line in the script checks that downloaded files are picked up on the
 * next load. Downloaded files are compared byte for byte with their sources under WEB.
 */
package org.renvaro.services;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.renvaro.Play.expect;

/**
 * Add-ons, updates, language packs, placeholders and metrics against the stand-in web server (example/web), which
 * offers version 1.1.0 (this is 1.0.0), three add-ons and language packs at commit 5e1f6c7 (de, fr; fr also at 2a7d0c9).
 */
class ServicesTest {
    /**
     * Expected download contents are read from this folder. A download passes only if the plugin
     * saved exactly these bytes.
     */
    private static final Path WEB = Path.of("example/web");

    @Test
    void updatesTellsOfTheNewerVersionAndDownloadsIt(@TempDir Path folder) throws Exception {
        Play.copy(Path.of("example/server"), folder);
        // The bundled default config is rewritten with downloading turned on and an update path
        // containing latest_version. The assertion below looks for Kingdoms-1.1.0.jar, so that
        // token must be replaced by the downloaded version.
        Files.writeString(folder.resolve("plugins/Kingdoms/config.yml"), Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("download: false", "download: true").replace("path: updates/Kingdoms.jar", "path: updates/Kingdoms-latest_version.jar"));
        // The update notice appears twice: once on the console at startup and once in Arthur's
        // reply to the command. Both must name v1.1.0.
        String out = Play.run(folder, "join Arthur", "op Arthur", "Arthur /k updates download", "tick");
        expect(out, "[console] There is an update available!", "[console] Latest Version: v1.1.0",
                "> Arthur /k updates download", "[Arthur] There is an update available!", "[Arthur] Current Version: v1.0.0",
                "[Arthur] Latest Version: v1.1.0", "[Arthur] Downloading version 1.1.0");
        // The jar is expected in two places: a byte-equal copy in plugins/update and a file at the
        // configured path inside the plugin folder.
        assertArrayEquals(Files.readAllBytes(WEB.resolve("maven/1.1.0/kingdoms-1.1.0.jar")),
                Files.readAllBytes(folder.resolve("plugins/update/kingdoms-1.1.0.jar")));
        assertTrue(Files.exists(folder.resolve("plugins/Kingdoms/updates/Kingdoms-1.1.0.jar")));
    }

    /**
     * The first force runs before Arthur is an operator and must be refused. The waits of 20 and
     * 40 give the download and the plugin reload time to happen before /k show checks that the
     * plugin still answers commands.
     */
    @Test
    void forcingAnUpdateNeedsItsOwnPermissionAndLoadsTheDownloadedJarInPlaceOfTheRunningPlugin(@TempDir Path folder) throws Exception {
        String out = Play.run(folder, "join Arthur", "Arthur /k updates force", "wait 20", "op Arthur", "Arthur /k updates force", "wait 40",
                "Arthur /k show");
        expect(out, "[Arthur] You don't have permission to use this command.", "> op Arthur", "[Arthur] Latest Version: v1.1.0",
                "Successfully downloaded the plugin", "[Kingdoms] Disabling Kingdoms v1.0.0", "[Kingdoms] Loading Kingdoms v1.0.0",
                "[Kingdoms] Enabled Kingdoms v1.0.0", "> Arthur /k show", "[Arthur] King: Arthur");
        assertArrayEquals(Files.readAllBytes(WEB.resolve("maven/1.1.0/kingdoms-1.1.0.jar")),
                Files.readAllBytes(folder.resolve("plugins/Kingdoms/kingdoms-1.1.0.jar")));
    }

    /**
     * Slot 1 of the add-ons menu holds Outposts. The left click downloads it, and opening the menu
     * a second time must show the downloaded status instead of "Not installed".
     */
    @Test
    void adminDownloadsAnAddonFromTheAddonsGui(@TempDir Path folder) throws Exception {
        String out = Play.run(folder, "join Arthur", "op Arthur", "Arthur /k admin addons", "Arthur inv 1 left", "Arthur /k admin addons");
        expect(out, "[Arthur] Checking the add-on repositories...", "(inventory) Add-ons",
                "slot 1: Outposts v1.0.2", "Not installed. / Left-click to download.",
                "[Arthur] Downloading Outposts v1.0.2...", "[Arthur] Installed Outposts v1.0.2.",
                "slot 1: Outposts v1.0.2", "Downloaded; restart the server to load it.");
        // The add-on is saved in the plugins folder under a Kingdoms- prefix and must match the
        // served jar exactly.
        assertArrayEquals(Files.readAllBytes(WEB.resolve("addons/outposts-1.0.2.jar")),
                Files.readAllBytes(folder.resolve("plugins/Kingdoms-outposts-1.0.2.jar")));
    }

    /**
     * After the restart the add-on is enabled, and its menu entry reads as installed and up to
     * date. A right click on it disables the add-on and deletes its jar, as the final assertion
     * checks.
     */
    @Test
    void aDownloadedAddonIsEnabledAfterARestartUntilUninstalled(@TempDir Path folder) throws Exception {
        String out = Play.run(folder, "join Arthur", "op Arthur", "Arthur /k admin addons", "Arthur inv 1 left", "restart", "op Arthur",
                "join Arthur", "Arthur /k admin addons", "Arthur inv 1 right", "tick 20");
        expect(out, "> restart", "[Outposts] Enabling Outposts v1.0.2", "> Arthur /k admin addons", "slot 1: Outposts v1.0.2",
                "Installed and up to date.", "> Arthur inv 1 right", "[Outposts] Disabling Outposts v1.0.2", "[Arthur] Uninstalled Outposts.");
        assertTrue(Files.notExists(folder.resolve("plugins/Kingdoms-outposts-1.0.2.jar")));
    }

    /**
     * Slot 12 is the French pack. The bossbar starts at 0/2 and the chat reports 2/2, so the pack
     * has two files. After the restart fr must be among the loaded languages, and the installed
     * messages file must contain the French text Royaumes.
     */
    @Test
    void adminInstallsALanguagePackThatLoadsAfterARestart(@TempDir Path folder) throws Exception {
        String out = Play.run(folder, "join Arthur", "op Arthur", "Arthur /k admin languagepack", "Arthur inv 12 left",
                "Arthur /k admin languagepack", "restart");
        expect(out, "(inventory) Language packs", "slot 12: Français (FR) x1 | Not installed. / Left-click to install.",
                "[Arthur] (bossbar) Downloading fr: 0/2", "[Arthur] Language pack fr done: 2/2 files.",
                "slot 12: Français (FR) x1 | Installed and up to date.", "> restart", "Loaded languages: en, fr");
        assertTrue(Files.readString(folder.resolve("plugins/Kingdoms/languages/fr/messages.yml")).contains("Royaumes"));
    }

    /**
     * Slot 22 installs every pack. The checks use two separate expect calls, so the fr line and
     * the de line each only need to come before the final message, whatever order the packs finish
     * in.
     */
    @Test
    void downloadAllTellsEachLanguagePacksFilesAndThenThatAllAreDone(@TempDir Path folder) throws Exception {
        String out = Play.run(folder, "join Arthur", "op Arthur", "Arthur /k admin languagepack", "Arthur inv 22 left");
        expect(out, "[Arthur] Installing and updating every language pack...", "[Arthur] Language pack fr done: 2/2 files.",
                "[Arthur] Every language pack is installed and up to date.");
        expect(out, "[Arthur] Language pack de done: 1/1 files.", "[Arthur] Every language pack is installed and up to date.");
        // The progress message must have its %downloads_done% placeholder filled in before it
        // reaches the player.
        Play.expectNot(out, "%downloads_done%");
    }

    /** The sample server with the French pack installed at an older commit; returns its folder. */
    private static Path outdatedFrench(Path folder) throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path fr = folder.resolve("plugins/Kingdoms/languages/fr");
        Files.createDirectories(fr);
        // The same commit id names the source folder of the older messages.yml and is written to
        // .commit. That marker is what lets the plugin see the pack as older than the one the
        // server offers.
        String old = "2a7d0c9e4f1b3a5c6d8e0f1a2b3c4d5e6f7a8b9c";
        // Only messages.yml is copied, although a fresh French download brings two files, as the
        // update tests' 2/2 shows.
        Files.copy(WEB.resolve("languagepacks/" + old + "/resources/languages/fr/messages.yml"), fr.resolve("messages.yml"));
        Files.writeString(fr.resolve(".commit"), old);
        return fr;
    }

    /**
     * The middle click on slot 12 lists the pack's files. Quitting and rejoining makes the plugin
     * check the packs on join and announce the fr update. The left click then updates the pack.
     */
    @Test
    void anOutdatedLanguagePackIsNoticedOnJoinAndUpdated(@TempDir Path folder) throws Exception {
        Path fr = outdatedFrench(folder);
        String out = Play.run(folder, "op Arthur", "join Arthur", "Arthur /k admin languagepack", "Arthur inv 12 middle",
                "quit Arthur", "join Arthur", "Arthur /k admin languagepack", "Arthur inv 12 left", "Arthur /k admin languagepack");
        expect(out, "slot 12: Français (FR) x1 | An update is available.", "color-picker.yml", "messages.yml",
                "> Arthur inv 12 middle", "color-picker.yml",
                "> join Arthur", "[Arthur] There is an update available!", "[Arthur] Language pack updates are available:", "fr (5e1f6c7...)",
                "> Arthur inv 12 left", "[Arthur] Updating language pack fr...", "[Arthur] Language pack fr done: 2/2 files.",
                "slot 12: Français (FR) x1 | Installed and up to date.");
        // startsWith is used because .commit holds the full id, while the join message shows only
        // its first characters.
        assertTrue(Files.readString(fr.resolve(".commit")).startsWith("5e1f6c7"));
    }

    @Test
    void anOutdatedLanguagePackUpdatedByDownloadAllShowsUpToDate(@TempDir Path folder) throws Exception {
        // Only the folder setup is needed here, so the returned pack path is not used.
        outdatedFrench(folder);
        String out = Play.run(folder, "join Arthur", "op Arthur", "Arthur /k admin languagepack", "Arthur inv 22 left",
                "Arthur /k admin languagepack");
        expect(out, "[Arthur] Updating language pack fr...", "[Arthur] Every language pack is installed and up to date.",
                "> Arthur /k admin languagepack", "slot 12: Français (FR) x1 | Installed and up to date.");
    }

    /**
     * One placeholder hook fills only percent-style names, leaving {kingdoms_king} unchanged. The
     * other fills only brace-style names, leaving the percent ones unchanged. Bella belongs to no
     * kingdom, so her kingdom name reads None. The relation between Arthur and Bella reads
     * Neutral. After the restart, the king placeholder must still resolve from saved data.
     */
    @Test
    void anotherPluginAsksForPlaceholdersOfAPlayerInAKingdom(@TempDir Path folder) throws Exception {
        String out = Play.run(folder, "join Arthur", "join Bella",
                "papi Arthur %kingdoms_kingdom_name% %kingdoms_rank% %kingdoms_members% {kingdoms_king}",
                "papi Bella %kingdoms_kingdom_name%", "papi Arthur with Bella %rel_kingdoms_relation%", "restart", "join Arthur",
                "papi Arthur %kingdoms_king%");
        expect(out, "[PlaceholderAPI] Avalon King 1 {kingdoms_king}", "[MVdWPlaceholderAPI] %kingdoms_kingdom_name% %kingdoms_rank% %kingdoms_members% Arthur",
                "[PlaceholderAPI] None", "[PlaceholderAPI] Neutral", "> restart", "[PlaceholderAPI] Arthur");
    }

    @Test
    void metricsAreSentThreeMinutesAfterStart(@TempDir Path folder) throws Exception {
        // 3600 ticks are 180 seconds, or three minutes, at 20 ticks a second. The metrics POST is
        // read back from the log of web requests the server received.
        Play.run(folder, "tick 3600");
        expect(Files.readString(folder.resolve("web-requests.log")), "POST /metrics", "\"id\":7903",
                "{\"chartId\":\"kingdoms\",\"data\":{\"value\":1}}");
    }

    @Test
    void tabAfterTheCommandSuggestsWhatTheSenderMayUse(@TempDir Path folder) throws Exception {
        // Arthur is not an operator, so "/k admin ad" gives him an empty suggestion line, while
        // the operator Merlin gets addons. "/k to" completes to top for anyone.
        String out = Play.run(folder, "join Arthur", "join Merlin", "op Merlin", "Arthur tab /k to", "Arthur tab /k admin ad",
                "Merlin tab /k admin ad");
        expect(out, "[Arthur] (tab) top", "> Arthur tab /k admin ad", "[Arthur] (tab) \n", "[Merlin] (tab) addons");
    }

    @Test
    void aVanishedPlayerIsLeftOutOfSuggestions(@TempDir Path folder) throws Exception {
        // The same prefix B is completed twice. After Bella vanishes, the suggestion list comes
        // back empty.
        String out = Play.run(folder, "join Merlin", "op Merlin", "join Bella", "Merlin tab /k pvp B", "vanish Bella", "Merlin tab /k pvp B");
        expect(out, "[Merlin] (tab) Bella", "[vanish] Bella vanished", "[Merlin] (tab) \n");
    }
}
