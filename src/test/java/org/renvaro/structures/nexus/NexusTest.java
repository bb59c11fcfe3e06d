/*
 * Plays scripted server sessions through Play.run in a temporary folder and checks the printed
 * output for the nexus menus, resource-point conversion, vault, ranks, mailbox, national nexus and
 * the placeable structures. Most tests go through play, which puts the NEXUS setup first and then
 * the test's own line groups in argument order, so every later line can assume the land is claimed
 * and the nexus stands. RP and the lines from structure are spliced in where a test needs points
 * or a placed structure. A few tests call Play.run directly, or write files into the folder before
 * or between sessions to reach a state the script alone cannot.
 */
package org.renvaro.structures.nexus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;
import org.renvaro.managers.invasions.InvasionTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * The nexus menus and the other structures (jobs J82-J97), played on the sample server folder, where Arthur is the
 * king of Avalon: Merlin (an operator) claims the spawn chunk and Arthur places the nexus on a stone at 0, 63, 0.
 */
class NexusTest {
    /**
     * Shared setup for play: Merlin is made an operator before he joins and claims the land.
     * Arthur holds 9 stone and places three of them on the diagonal; the one at 4 63 4 is the base
     * that structure(style, 4, 4) clicks on. The final hold AIR empties Arthur's hand before the
     * test's own lines begin.
     */
    private static final String[] NEXUS = {"join Arthur", "op Merlin", "join Merlin", "Merlin /k admin claim Avalon",
            "Arthur hold STONE 9", "Arthur place 0 63 0", "Arthur place 4 63 4", "Arthur place 8 63 8",
            "Arthur /k nexus", "Arthur click right 0 63 0", "Arthur hold AIR"};
    /** 64 diamonds turned into 640 resource points of Avalon. */
    private static final String[] RP = {"Arthur /k gui resource-points-converter", "Arthur hold DIAMOND 64",
            "Arthur inv 81 shift", "Arthur inv 49 left", "Arthur close", "Arthur hold AIR"};

    /**
     * Copies NEXUS into a new list, so the shared array is never changed. Each part is appended in
     * argument order and everything is run as one session; with no parts, only the setup is
     * played.
     */
    private static String play(Path folder, String[]... parts) throws Exception {
        List<String> lines = new ArrayList<>(List.of(NEXUS));
        for (String[] part : parts) lines.addAll(List.of(part));
        return Play.run(folder, lines.toArray(new String[0]));
    }

    /**
     * Varargs identity helper that lets a test write a line group inline where play expects a
     * String[]. It returns the array Java built for the call.
     */
    private static String[] lines(String... lines) {
        return lines;
    }

    /** Lines that give Arthur the structure and place it on the stone at x, 63, z (it stands at x, 64, z). */
    private static String[] structure(String style, int x, int z) {
        // Merlin hands out the item through the admin command, so the giver is the operator. The
        // coordinates are joined around the fixed height 63, so structure("warppad", 4, 4) yields
        // "Arthur click right 4 63 4", a click on the stone that NEXUS placed.
        return lines("Merlin /k admin item structure " + style + " 1 Arthur", "Arthur click right " + x + " 63 " + z);
    }

    @Test
    void vaultOpensTheOwnChestWhichKeepsItsItemsAndOtherKingdomsOnlyWithPermission(@TempDir Path folder) throws Exception {
        // Bella belongs to no kingdom, so her request for Avalon's vault is refused. Merlin, the
        // operator, gets past that check, and only the unknown kingdom name fails for him. The 5
        // diamonds are shift-clicked into the chest opened from the nexus menu. After the restart
        // they are still in slot 0, which shows the vault contents were stored.
        String out = play(folder, lines("join Bella", "Bella /k vault Avalon", "Merlin /k vault Nowhere", "Merlin /k vault Avalon",
                "Merlin close", "Arthur hold DIAMOND 5", "Arthur /k gui nexus", "Arthur inv 14 left", "Arthur inv 54 shift",
                "Arthur close", "restart", "join Arthur", "Arthur /k vault"));
        expect(out, "[Bella] You don't have permission to open the vaults of other kingdoms.",
                "[Merlin] Kingdom not found: Nowhere", "[Merlin] (inventory) Chest",
                "> Arthur inv 14 left", "[Arthur] (inventory) Chest",
                "> Arthur /k vault", "[Arthur] (inventory) Chest", "slot 0: DIAMOND x5");
    }

    @Test
    void miscUpgradesAreBoughtToggledAndTheChestGrows(@TempDir Path folder) throws Exception {
        // RP supplies 640 points, which covers both purchases: 50 for Invasion Teleportation and
        // 300 for Chest Size, leaving 290. A right click disables an owned upgrade, and the next
        // left click only re-enables it; the level stays at 1/3 instead of rising to 2. Chest Size
        // refuses the right click because it can't be disabled.
        String out = play(folder, RP, lines("Arthur /k gui nexus", "Arthur inv 32 left", "Arthur inv 12 left", "Arthur inv 12 right",
                "Arthur inv 12 left", "Arthur inv 10 right", "Arthur inv 10 left", "Arthur hold DIAMOND 5", "Arthur /k vault",
                "Arthur inv 63 shift", "Arthur close", "Arthur /k vault"));
        // The shift-click into the enlarged vault is reported as MOVE_TO_OTHER_INVENTORY. The
        // reopened vault still holds the 5 diamonds in slot 0.
        expect(out, "(inventory) Upgrades", "Invasion Teleportation x1 | A shorter wait before / teleporting to an invasion. / Level: 0/3",
                "[Arthur] Upgraded Invasion Teleportation from level 0 to 1 for 50 resource points.",
                "> Arthur inv 12 right", "disabled.", "Invasion Teleportation (disabled)",
                "> Arthur inv 12 left", "enabled.", "Level: 1/3",
                "> Arthur inv 10 right", "can't be disabled.",
                "[Arthur] Upgraded Chest Size from level 2 to 3 for 300 resource points.",
                "> Arthur inv 63 shift", "MOVE_TO_OTHER_INVENTORY", "> Arthur /k vault", "slot 0: DIAMOND x5");
    }

    @Test
    void championUpgradesAreBoughtForResourcePoints(@TempDir Path folder) throws Exception {
        // The first click comes before RP and is refused with a message about resource points. The
        // same click after RP buys level 1 for 50.
        String out = play(folder, lines("Arthur /k gui champion-upgrades", "Arthur inv 10 left"), RP,
                lines("Arthur /k gui champion-upgrades", "Arthur inv 10 left"));
        expect(out, "(inventory) Champion upgrades", "Reinforcements x1 | Level: 0/5", "> Arthur inv 10 left", "resource points.",
                "> Arthur inv 10 left", "[Arthur] Upgraded Reinforcements to level 1 for 50 resource points.",
                "Reinforcements x1 | Level: 1/5");
    }

    @Test
    void championSettingsUpgradeTheEquipmentAndKeepTheTypeInUse(@TempDir Path folder) throws Exception {
        // Equipment costs 100 at level 0 and 200 at level 1. After the purchase the kingdom shows
        // 540, which is 640 from RP minus 100. Picking the zombie champion, already in use, is
        // refused without a charge, and the unchanged 540 confirms that.
        String out = play(folder, RP, lines("Arthur /k gui champion-upgrades", "Arthur inv 31 left", "Arthur inv 15 left",
                "Arthur inv 11 left", "Arthur inv 13 left", "Arthur /k show"));
        expect(out, "(inventory) Champion", "Equipment x1 | Level: 0 / Cost: 100",
                "[Arthur] Upgraded Equipment to level 1 for 100 resource points.", "Equipment x1 | Level: 1 / Cost: 200",
                "(inventory) Champion type", "[Arthur] Your kingdom already uses the zombie champion.",
                "Resource points: 540");
    }

    @Test
    void structuresAreBoughtIntoTheInventoryAndLogged(@TempDir Path folder) throws Exception {
        // The Warp Pad at 300 fits in the 640 points, but the entry in slot 12 needs 1000, so only
        // one purchase goes through. The item lands in Arthur's inventory. tick 100 advances the
        // server before the logs menu is opened, where the kingdom-structure-purchase entry is
        // expected.
        String out = play(folder, RP, lines("Arthur /k gui nexus", "Arthur inv 28 left", "Arthur inv 12 left", "Arthur inv 10 left",
                "Arthur inventory", "tick 100", "Arthur /k gui logs"));
        expect(out, "(inventory) Structures", "Warppad x1 | Cost: 300",
                "> Arthur inv 12 left", "[Arthur] You need 1000 resource points.",
                "> Arthur inv 10 left", "[Arthur] Bought Warp Pad for 300 resource points.",
                "> Arthur inventory", "Warp Pad x1", "(inventory) Logs", "kingdom-structure-purchase");
    }

    @Test
    void resourcePointsConverterTakesWorthyItemsReturnsTheRestAndDepositsMoney(@TempDir Path folder) throws Exception {
        // Diamonds stay in hotbar slot 0 while slot 1 gets 3 dirt, and both are shift-clicked into
        // the converter. Only the diamonds are taken, at 10 points each (64 give 640). The dirt
        // comes back after closing, and no diamond is left in slot 0. With a balance of 1000, the
        // reply "many" is refused and 10 is deposited, leaving 990 with 10 in the bank.
        String out = play(folder, lines("Arthur /k gui nexus", "Arthur inv 13 left", "Arthur hold DIAMOND 64", "Arthur slot 1",
                "Arthur hold DIRT 3", "Arthur inv 81 shift", "Arthur inv 82 shift", "Arthur inv 49 left", "Arthur close",
                "Arthur inventory", "eco Arthur 1000", "Arthur /k gui resource-points-converter", "Arthur inv 47 left",
                "Arthur say many", "Arthur say 10", "Arthur /k show", "eco Arthur"));
        expect(out, "(inventory) Resource points", "> Arthur inv 49 left", "[Arthur] Donated 640 resource points.",
                "> Arthur inventory", "DIRT x3", "> Arthur say many", "[Arthur] Invalid number: many", "> Arthur say 10", "Deposited 10",
                "Resource points: 640 Bank: 10", "balance 990");
        expectNot(out, "[Arthur]   slot 0: DIAMOND");
    }

    @Test
    void aCancelledConversionGivesThePlacedItemsBack(@TempDir Path folder) throws Exception {
        // Runs without NEXUS: the converter is opened by command alone. The script cancels the
        // convert event first, so after confirming and closing, all 64 diamonds are back in slot
        // 0.
        String out = Play.run(folder, "join Arthur", "cancel org.renvaro.events.general.GroupResourcePointConvertEvent",
                "Arthur /k gui resource-points-converter", "Arthur hold DIAMOND 64", "Arthur inv 81 shift", "Arthur inv 49 left",
                "Arthur close", "Arthur inventory");
        expect(out, "> Arthur inventory", "slot 0: DIAMOND x64");
    }

    @Test
    void mailboxOpensFromTheNexusAndTheGuiCommandAndListsTheStoredMails(@TempDir Path folder) throws Exception {
        // The sample server is copied before the mail file is written, so the file sits inside the
        // copied data folder when the session starts.
        Play.copy(Path.of("example/server"), folder);
        Path mails = Files.createDirectories(folder.resolve("plugins/Kingdoms/data/mails"));
        // A stored mail with no sending kingdom, one recipient and the subject Tribute. The menu
        // is expected to list it in slot 0 both from the nexus button and from /k gui
        // mails/mailbox.
        Files.writeString(mails.resolve("0b1c2d3e-0000-4000-8000-000000000001.json"), "{\"sender\":\"751f28ce-98ce-3ecf-b646-2edf179ac3ad\","
                + "\"fromKingdom\":null,\"recipients\":[\"345c61dc-056c-4d65-a738-43e175abbff9\"],\"subject\":\"Tribute\",\"message\":[\"Pay up.\"],\"sent\":0}");
        String out = play(folder, lines("Arthur /k gui nexus", "Arthur inv 15 left", "Arthur close", "Arthur /k gui mails/mailbox"));
        expect(out, "> Arthur inv 15 left", "[Arthur] (inventory) Mailbox", "slot 0: Tribute x1 | From: Arthur () / To: Avalon",
                "> Arthur /k gui mails/mailbox", "[Arthur] (inventory) Mailbox", "slot 0: Tribute x1");
    }

    @Test
    void rankSymbolAndPriorityAreChangedInTheEditorAndKeptAfterARestart(@TempDir Path folder) throws Exception {
        // Knight starts in slot 2 with priority 2. A right click asks for a new symbol, which the
        // reply + sets, and a shift click raises Knight to priority 1. Shift-right on slot 0 is
        // refused because only ranks below Arthur's may be edited. After the restart Knight is in
        // slot 1 with +, and Duke has moved to slot 2 with priority 2, so the swap was stored.
        String out = play(folder, lines("Arthur /k gui nexus", "Arthur inv 11 left", "Arthur inv 2 right", "Arthur say +",
                "Arthur inv 2 shift", "Arthur inv 0 shift-right", "restart", "join Arthur", "Arthur /k gui nexus", "Arthur inv 11 left"));
        expect(out, "(inventory) Ranks", "slot 2: Knight ♖ x1 | Priority: 2", "[Arthur] The rank Knight now has the symbol +.",
                "[Arthur] The rank Knight now has the priority 1.", "> Arthur inv 0 shift-right", "[Arthur] You can only edit the ranks below yours.",
                "> restart", "(inventory) Ranks", "slot 1: Knight + x1 | Priority: 1", "slot 2: Duke ♕ x1 | Priority: 2");
    }

    @Test
    void aCancelledRankPriorityChangeChangesNothing(@TempDir Path folder) throws Exception {
        // With the priority change event cancelled, the shift click leaves Duke at 1 and Knight at
        // 2, and no confirmation is sent.
        String out = play(folder, lines("cancel org.renvaro.events.general.ranks.RankPriorityChangeEvent", "Arthur /k gui nexus",
                "Arthur inv 11 left", "Arthur inv 2 shift", "Arthur close", "Arthur /k gui nexus", "Arthur inv 11 left"));
        expect(out, "> Arthur inv 2 shift", "> Arthur inv 11 left", "slot 1: Duke ♕ x1 | Priority: 1", "slot 2: Knight ♖ x1 | Priority: 2");
        expectNot(out, "now has the priority");
    }

    @Test
    void nationalNexusOpensTheNationMenuAndTakesResourcePoints(@TempDir Path folder) throws Exception {
        // Merlin moves to 20 64 4 before the second claim, so the national nexus can stand on its
        // own stone at 20 63 4. The first right click places it and the second opens its menu.
        // Slot 11 leads to the settings, slot 45 back to the nexus menu, and slot 15 to the
        // nation's resource points, where 10 diamonds give 100.
        String out = play(folder, lines("tp Merlin 20 64 4", "Merlin /k admin claim Avalon", "Arthur hold STONE",
                "Arthur place 20 63 4", "Arthur /k nation create Camelot", "Arthur /k nation nexus", "Arthur click right 20 63 4",
                "Arthur click right 20 63 4", "Arthur inv 11 left", "Arthur inv 45 left", "Arthur inv 15 left",
                "Arthur hold DIAMOND 10", "Arthur inv 81 shift", "Arthur inv 49 left", "Arthur close", "Arthur /k nation show"));
        expect(out, "[Arthur] The national nexus was placed at 20, 63, 4.", "[Arthur] (inventory) Nexus of Camelot",
                "Resource points: 0", "(inventory) Settings", "(inventory) Nexus of Camelot",
                "(inventory) Nation resource points", "[Arthur] Donated 100 resource points.", "Resource points: 100 Bank");
    }

    @Test
    void warpPadListsTheStructuresAndWarpsForFuel(@TempDir Path folder) throws Exception {
        // The warp pad stands at 4 64 4 and lists the nexus. A warp needs 1.06 fuel, so the first
        // attempt with none is refused. Arthur then stands at 4 65 5 and drops coal; after 20
        // ticks the pad reads 5/100 and the warp starts. The menu then shows 3.94, which is 5
        // minus 1.06.
        String out = play(folder, structure("warppad", 4, 4), lines("Arthur click right 4 64 4", "Arthur inv 0 left",
                "tp Arthur 4 65 5", "Arthur hold COAL", "Arthur drop", "wait 20", "Arthur click right 4 64 4", "Arthur inv 0 left",
                "Arthur click right 4 64 4"));
        expect(out, "(inventory) Warp pad", "slot 0: Nexus x1 | world 0, 63, 0", "Fuel: 0/100",
                "> Arthur inv 0 left", "[Arthur] The warp pad needs 1.06 fuel but has 0.",
                "Fuel: 5/100", "> Arthur inv 0 left", "[Arthur] Warping in 3... Don't move.",
                "> Arthur click right 4 64 4", "Fuel: 3.94");
    }

    @Test
    void warpPadPagesAnOptionWithFewerSlotsThanStructures(@TempDir Path folder) throws Exception {
        // The nexus entry gets two slots and the warp pad entry one, so the two warp pads need two pages.
        Play.copy(Path.of("example/server"), folder);
        Path guis = Files.createDirectories(folder.resolve("plugins/Kingdoms/languages/en/guis/structures"));
        // The replacements only work if the bundled file holds the exact text "slot: 0\n" and the
        // nine-slot list. If either string differs, replace silently changes nothing and the test
        // no longer forces a second page.
        Files.writeString(guis.resolve("warppad.yml"), Files.readString(Path.of("src/main/resources/languages/en/guis/structures/warppad.yml"))
                .replace("slot: 0\n", "slots: [0, 2]\n").replace("slots: [9, 10, 11, 12, 13, 14, 15, 16, 17]", "slots: [9]"));
        // The second claim around 20 64 4 gives the second warp pad its own stone. Slot 50 turns
        // the page, and both pages are expected to show an entry in slot 9.
        String out = play(folder, structure("warppad", 4, 4), lines("tp Merlin 20 64 4", "Merlin /k admin claim Avalon",
                "Arthur hold STONE", "Arthur place 20 63 4"), structure("warppad", 20, 4), lines("Arthur click right 4 64 4",
                "Arthur inv 50 left"));
        expect(out, "(inventory) Warp pad", "slot 9: ", "> Arthur inv 50 left", "(inventory) Warp pad", "slot 9: ");
        expectNot(out, "This is the last page");
    }

    @Test
    void movingCancelsTheWarp(@TempDir Path folder) throws Exception {
        // The warp is fuelled and started as in the warp pad test, then Arthur walks from 4 65 5
        // to 6 65 6 during the countdown. 80 ticks then pass, yet only the cancellation is printed
        // and never the warp.
        String out = play(folder, structure("warppad", 4, 4), lines("tp Arthur 4 65 5", "Arthur hold COAL", "Arthur drop", "wait 20",
                "Arthur click right 4 64 4", "Arthur inv 0 left", "Arthur walk 6 65 6", "wait 80"));
        expect(out, "[Arthur] Warping in 3... Don't move.", "> Arthur walk 6 65 6", "[Arthur] Teleport cancelled because you moved.");
        expectNot(out, "[Arthur] Warped.");
    }

    @Test
    void fuelItemsDroppedNearAWarpPadFillIt(@TempDir Path folder) throws Exception {
        // Dirt and blaze powder are both dropped beside the pad, and after 20 ticks the pad is
        // expected to read 15/100.
        String out = play(folder, structure("warppad", 4, 4), lines("tp Arthur 4 65 5", "Arthur hold DIRT", "Arthur drop",
                "Arthur hold BLAZE_POWDER", "Arthur drop", "wait 20", "Arthur click right 4 64 4"));
        expect(out, "> Arthur click right 4 64 4", "Fuel: 15/100");
    }

    @Test
    void regulatorTogglesRulesAndKeepsPlayerLists(@TempDir Path folder) throws Exception {
        // Slot 11 opens the rules, where slot 12 switches the mob-spawning rule from Disabled to
        // Enabled. When adding players, Arthur's own name is refused and Bella is added. Her
        // attributes then open, and Build flips to Enabled there. The interactions list keeps its
        // own players: Bella is added to it separately, and a right click on her entry in slot 0
        // removes her.
        String out = play(folder, structure("regulator", 4, 4), lines("join Bella", "Arthur click right 4 64 4",
                "Arthur inv 11 left", "Arthur inv 12 left", "Arthur inv 18 left", "Arthur inv 13 left", "Arthur inv 49 left",
                "Arthur say Arthur", "Arthur say Bella", "Arthur inv 0 left", "Arthur inv 11 left", "Arthur inv 18 left",
                "Arthur inv 15 left", "Arthur inv 49 left", "Arthur say Bella", "Arthur inv 0 right"));
        expect(out, "(inventory) Regulator rules", "Disable mob spawning x1 | No monsters spawn on this land. / Disabled.",
                "> Arthur inv 12 left", "Disable mob spawning x1 | No monsters spawn on this land. / Enabled.",
                "> Arthur say Arthur", "[Arthur] You can't add yourself.", "> Arthur say Bella", "[Arthur] Added Bella.",
                "(inventory) Attributes", "Build x1 | May build on this land. / Disabled.", "> Arthur inv 11 left",
                "Build x1 | May build on this land. / Enabled.", "(inventory) Regulator interactions",
                "[Arthur] Added Bella.", "> Arthur inv 0 right", "[Arthur] Removed Bella.");
    }

    @Test
    void regulatorRulesCancelNaturalSpawnsOnItsLand(@TempDir Path folder) throws Exception {
        // A zombie spawns at 5 64 5 before the rule is set. Once slot 12 is enabled, the same
        // spawn is cancelled while a cow still spawns. A zombie at 40 64 40, outside the claimed
        // land, also still spawns.
        String out = play(folder, structure("regulator", 4, 4), lines("spawn ZOMBIE 5 64 5", "Arthur click right 4 64 4",
                "Arthur inv 11 left", "Arthur inv 12 left", "Arthur close", "spawn ZOMBIE 5 64 5", "spawn COW 5 64 5",
                "spawn ZOMBIE 40 64 40"));
        expect(out, "> spawn ZOMBIE 5 64 5", "[world] spawned ZOMBIE", "> spawn ZOMBIE 5 64 5", "[world] spawn of ZOMBIE cancelled",
                "> spawn COW 5 64 5", "[world] spawned COW", "> spawn ZOMBIE 40 64 40", "[world] spawned ZOMBIE");
    }

    @Test
    void siegeCannonIsSatInLoadedAndFired(@TempDir Path folder) throws Exception {
        // The slot 3 upgrade needs 500 points and is refused. Dirt is refused as ammo, TNT loads
        // the cannon, and one of the two TNT stays in the inventory. Slot 5 tells Arthur to sit
        // before firing. The reopened menu reads Damage: 10 -> 12; after the left click at 4 70
        // 30, which the output shows as cancelled, it reads 6 -> 8 again.
        String out = play(folder, structure("siege-cannon", 4, 4), lines("Arthur click right 4 64 4", "Arthur inv 3 left",
                "Arthur hold DIRT", "Arthur inv 54 left", "Arthur inv 13 left", "Arthur hold TNT 2", "Arthur inv 54 left",
                "Arthur inv 13 left", "Arthur inv 5 left", "Arthur close", "Arthur inventory", "Arthur click right 4 64 4",
                "Arthur close", "Arthur click left 4 70 30", "Arthur click right 4 64 4"));
        expect(out, "(inventory) Siege cannon", "Damage: 6 -> 8", "> Arthur inv 3 left", "[Arthur] You need 500 resource points.",
                "> Arthur inv 13 left", "[Arthur] This is not siege cannon ammo.",
                "> Arthur inv 13 left", "[Arthur] The siege cannon is ready to fire.",
                "> Arthur inv 5 left", "[Arthur] Sit on the siege cannon to aim it.", "> Arthur inventory", "TNT x1",
                "(inventory) Siege cannon", "Damage: 10 -> 12",
                "> Arthur click left 4 70 30", "(cancelled)", "(inventory) Siege cannon", "Damage: 6 -> 8");
    }

    @Test
    void shiftClickingNonAmmoIntoTheSiegeCannonIsRefusedAndTheItemKept(@TempDir Path folder) throws Exception {
        // The dirt is shift-clicked rather than placed. The refusal is sent and the single dirt
        // stays with Arthur.
        String out = play(folder, structure("siege-cannon", 4, 4), lines("Arthur click right 4 64 4", "Arthur hold DIRT",
                "Arthur inv 54 shift", "Arthur close", "Arthur inventory"));
        expect(out, "> Arthur inv 54 shift", "[Arthur] This is not siege cannon ammo.", "> Arthur inventory", "DIRT x1");
    }

    @Test
    void extractorHandsOverTheResourcePointsExtractedSinceTheLastCollection(@TempDir Path folder) throws Exception {
        // The first session only places the extractor. Its saved data is edited before the second
        // session.
        play(folder, structure("extractor", 4, 4));
        // Every regular file under the data folder that has a lastCollected field gets each such
        // value lowered by 3,600,000. For example, 5000000 becomes 1400000, so the extractor
        // appears to have run that much longer.
        try (Stream<Path> lands = Files.walk(folder.resolve("plugins/Kingdoms/data"))) {
            // The cast turns the stream's iterator method into an Iterable, so a plain for-each
            // loop can write files and let the checked IOException propagate.
            for (Path file : (Iterable<Path>) lands.filter(Files::isRegularFile)::iterator) {
                Matcher m = Pattern.compile("\"lastCollected\":(\\d+)").matcher(Files.readString(file));
                // find first skips files without the field. replaceAll then resets the matcher and
                // rewrites every match, each computed from its own captured number.
                if (m.find()) Files.writeString(file, m.replaceAll(r -> "\"lastCollected\":" + (Long.parseLong(r.group(1)) - 3_600_000)));
            }
        }
        // The stand-in keeps no blocks over a restart: the stones go back under the stored extractor.
        String out = Play.run(folder, "join Arthur", "Arthur hold STONE 2", "Arthur place 4 63 4", "Arthur place 4 64 4",
                "Arthur click right 4 64 4", "Arthur close", "Arthur click right 4 64 4", "Arthur /k show");
        // This session skips NEXUS. The first right click collects 10 points and opens the menu,
        // and after both clicks the bank holds 10 in total.
        expect(out, "[Arthur] Collected 10 resource points from the extractor.", "(inventory) Extractor",
                "> Arthur click right 4 64 4", "(inventory) Extractor", "Resource points: 10 Bank");
    }

    @Test
    void powercellKeepsTheLandsAroundItOutOfInvasions(@TempDir Path folder) throws Exception {
        // Uses the invasion test's kingdom setup instead of NEXUS. A power cell is placed on
        // Camelot's newly claimed land at 20, 63, 4, and Arthur's invade is then refused with the
        // power-cell message.
        String out = InvasionTest.play(InvasionTest.kingdoms(folder, true, true), "tp Merlin 20 64 4", "Merlin /k admin claim Camlann",
                "Mordred hold STONE", "Mordred place 20 63 4", "Mordred hold AIR", "Merlin /k admin item structure powercell 1 Mordred",
                "Mordred click right 20 63 4", "Arthur /k invade");
        expect(out, "> Arthur /k invade", "[Arthur] This land is protected by a power cell.");
    }

    @Test
    void outpostSellsItemsByAmountForResourcePointsAndLogsThem(@TempDir Path folder) throws Exception {
        // The first purchase, made before RP, is refused for lacking 2 points, the price of the
        // default amount. After RP, a shift click on slot 15 raises the amount to 11 arrows
        // costing 22, which is 2 each.
        String out = play(folder, structure("outpost", 4, 4), lines("Arthur click right 4 64 4", "Arthur inv 10 left",
                "Arthur inv 22 left"), RP, lines("Arthur click right 4 64 4", "Arthur inv 10 left", "Arthur inv 15 shift",
                "Arthur inv 22 left", "Arthur inventory", "tick 100", "Arthur /k gui logs"));
        expect(out, "(inventory) Outpost", "(inventory) How many?", "> Arthur inv 22 left", "[Arthur] You need 2 resource points.",
                "> Arthur inv 15 shift", "ARROW x11", "Cost: 22", "[Arthur] Bought 11x arrows for 22 resource points.",
                "> Arthur inventory", "ARROW x11", "(inventory) Logs", "structures-outpost-purchase");
    }
}
