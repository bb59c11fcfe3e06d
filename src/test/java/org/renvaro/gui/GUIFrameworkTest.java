/*
 * Drives the join-requests GUI through scripted `Play.run` sessions and checks the printed
 * transcript. It covers paging across more requests than one page holds, a definition in the data
 * folder that renames the GUI and gives its next-page button a command of its own, and a
 * shift-click that the GUI refuses. Each test runs in its own empty temporary folder, so no server
 * state carries from one test to the next.
 */
package org.renvaro.gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * The GUI framework (issue 10) where GuiTest and the job tests leave it: pages of a reusable option, a definition
 * read from the data folder, and clicks from the player's own inventory into a GUI. The join-requests GUI holds 45
 * heads a page.
 */
class GUIFrameworkTest {
    /**
     * JUnit creates a new empty directory for each test, and `Play.run` uses it as the server
     * folder; tests that need the sample server copy `example/server` into it first.
     */
    @TempDir
    Path folder;

    @Test
    void pagesMoveBothWaysStopAtTheEndsAndAnEntryOnTheSecondPageRunsItsOwnHandler() throws Exception {
        // Players P1 to P46 each join and ask to join Avalon; with 45 heads a page, the 46th
        // request falls alone onto page 2.
        Stream<String> asking = IntStream.rangeClosed(1, 46).boxed().flatMap(i -> Stream.of("join P" + i, "P" + i + " /k requestJoin Avalon"));
        // Arthur opens the GUI and clicks slot 48 (previous) on page 1, then slot 50 (next), slot
        // 50 again on the last page, slot 0 to accept the only head on page 2, and slot 48 to go
        // back.
        String[] lines = Stream.concat(Stream.concat(Stream.of("join Arthur"), asking), Stream.of("Arthur /k joinRequests",
                "Arthur inv 48 left", "Arthur inv 50 left", "Arthur inv 50 left", "Arthur inv 0 left", "Arthur inv 48 left")).toArray(String[]::new);
        String out = Play.run(folder, lines);
        expect(out, "[Arthur] (inventory) Join requests", "slot 44: PLAYER_HEAD", "slot 50: Next page",
                "> Arthur inv 48 left", "[Arthur] This is the first page (1/2).",
                "> Arthur inv 50 left", "[Arthur] (inventory) Join requests", "slot 0: PLAYER_HEAD", "slot 48: Previous page",
                "> Arthur inv 50 left", "[Arthur] This is the last page (2/2).",
                "> Arthur inv 0 left", "[Arthur] You accepted the join request of P46",
                "> Arthur inv 48 left", "[Arthur] (inventory) Join requests", "slot 44: PLAYER_HEAD");
        // `second` is the first echo of the slot-50 click; the substring runs from it to the next
        // echo, so it holds only the page-2 view.
        int second = out.indexOf("> Arthur inv 50 left");
        // Slot 1 must be empty on page 2, which shows that page 2 holds just the one leftover
        // request (46 − 45 = 1).
        expectNot(out.substring(second, out.indexOf("> Arthur inv 50 left", second + 1)), "slot 1: PLAYER_HEAD");
    }

    @Test
    void aDefinitionEditedInTheDataFolderIsUsedAndItsPerformActionReplacesTheHandler() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path guis = Files.createDirectories(folder.resolve("plugins/Kingdoms/languages/en/guis"));
        // The four-space indent before `perform-action` nests it under the next-page item, next to
        // the `name` line it follows.
        Files.writeString(guis.resolve("kingdom-join-requests.yml"), Files.readString(Path.of("src/main/resources/languages/en/guis/kingdom-join-requests.yml"))
                .replace("Join requests", "Asking to join").replace("name: \"&2Next page\"", "name: \"&2Next page\"\n    perform-action: \"/k show\""));
        // No one asks to join here, so only one page exists and the default next-page handler
        // would print the last-page message.
        String out = Play.run(folder, "join Arthur", "Arthur /k joinRequests", "Arthur inv 50 left");
        expect(out, "[Arthur] (inventory) Asking to join", "> Arthur inv 50 left", "[Arthur] --- Avalon ---");
        // Confirms that the configured action replaced the default handler instead of running
        // alongside it.
        expectNot(out, "This is the last page");
    }

    @Test
    void aShiftClickIntoAGuiWithoutEditableSlotsIsRefusedAndTheItemStays() throws Exception {
        // In a 54-slot top inventory, raw slot 81 is the first hotbar slot, where `hold` put the
        // five diamonds.
        String out = Play.run(folder, "join Arthur", "Arthur hold DIAMOND 5", "Arthur /k joinRequests", "Arthur inv 81 shift",
                "Arthur close", "Arthur inventory");
        expect(out, "[Arthur] (inventory) Join requests", "click SHIFT_LEFT on slot 81 cancelled", "> Arthur inventory",
                "slot 0: DIAMOND x5");
    }
}
