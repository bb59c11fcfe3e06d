/*
 * Runs the plug-in three times on one folder through Play.run. The first run writes the default
 * settings and messages. Before the second run the test turns the member limit into an equation,
 * makes the admin claim message conditional and deletes invasions.yml; the second run checks that
 * these edits are used and that the file is written again. The last run follows the removal of the
 * claim message and checks that its default text comes back.
 */
package org.renvaro.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * Settings and messages are written to the plug-in's folder on first start and read back from there.
 */
class ConfigAndLanguageTest {
    @Test
    void editedSettingsAndMessagesWinAndMissingOnesComeBack(@TempDir Path folder) throws Exception {
        String first = Play.run(folder, "join Arthur", "Arthur /k show");
        expect(first, "[Arthur] Members: 1/10");
        Path plugin = folder.resolve("plugins/Kingdoms");
        assertTrue(Files.exists(plugin.resolve("config.yml")), "settings written on first start");

        Path config = plugin.resolve("config.yml");
        // The member limit becomes an equation: with no claims it gives 5 + 0 + 2 = 7, and after
        // one admin claim 5 + 1 + 2 = 8, which are the member counts expected below.
        Files.writeString(config, Files.readString(config).replace("  kingdoms: '10'", "  kingdoms: '5 + kingdoms_claims + 2'"));
        Path messages = plugin.resolve("languages/en/messages.yml");
        // Swaps the one-line message for a map from conditions to texts; on chunk 0, 0 the first
        // branch is chosen, and anywhere else the else branch is chosen.
        Files.writeString(messages, Files.readString(messages).replaceFirst("(?m)^command-admin-claim-success: .*$",
                "command-admin-claim-success:\n  \"x == 0 and z == 0\": \"{\\$p}Claimed the spawn chunk for %kingdom%.\"\n  else: \"{\\$p}Claimed %x%, %z%.\""));
        Files.delete(plugin.resolve("invasions.yml"));

        String edited = Play.run(folder, "join Arthur", "Arthur /k show", "op Merlin", "join Merlin", "Merlin /k admin claim Avalon", "Arthur /k show");
        expect(edited, "[Arthur] Members: 1/7", "[Merlin] Claimed the spawn chunk for Avalon.", "[Arthur] Members: 1/8");
        // The raw prefix tag and colour code must be resolved and must never reach the output.
        expectNot(edited, "{$p}");
        expectNot(edited, "&2");
        assertTrue(Files.exists(plugin.resolve("invasions.yml")), "a missing file is written again");

        // Deletes the whole key block, matching lazily up to the next line that starts with a
        // non-space character. Teleporting to 40, 64, 40 then puts Merlin in chunk 2, 2 (40 / 16 =
        // 2), and the restored default message is expected.
        Files.writeString(messages, Files.readString(messages).replaceFirst("(?ms)^command-admin-claim-success:.*?(?=^\\S)", ""));
        expect(Play.run(folder, "op Merlin", "join Merlin", "tp Merlin 40 64 40", "Merlin /k admin claim Avalon"), "[Merlin] Claimed 2, 2 for Avalon.");
    }
}
