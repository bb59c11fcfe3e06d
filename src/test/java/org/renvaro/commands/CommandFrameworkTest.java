/*
 * Plays a player and the console against the /k command tree and checks the replies in order:
 * usage listings for a bare or partial command, an unknown command, a player-only command run by
 * the console, a missing permission, missing arguments and tab completion.
 */
package org.renvaro.commands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Path;

import static org.renvaro.Play.expect;

/**
 * The command framework's rules, as a player and the console meet them.
 */
class CommandFrameworkTest {
    @Test
    void commandsAreFoundCheckedAndCompleted(@TempDir Path folder) throws Exception {
        String out = Play.run(folder, "join Arthur", "join Bella",
                "Arthur /k", "Arthur /k n", "Arthur /k nosuchcommand",
                "console /k joinRequests", "Bella /k admin claim Avalon", "Arthur /k king",
                "Arthur tab /k sh", "Arthur tab /k nation cr", "Arthur tab /k show Av");
        // The tab lines expect completions filtered by the typed start; "Av" expects the
        // lower-case "avalon".
        expect(out, "> Arthur /k", "/k show [kingdom]", "> Arthur /k n", "/k nation create <name>",
                "[Arthur] Unknown command: /k nosuchcommand", "[console] Only players can use this command.",
                "[Bella] You don't have permission to use this command.", "[Arthur] Usage: /k king <player>",
                "[Arthur] (tab) show, shield", "[Arthur] (tab) create", "[Arthur] (tab) avalon");
    }
}
