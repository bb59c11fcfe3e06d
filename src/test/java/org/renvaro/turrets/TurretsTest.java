/*
 * Runs scripted sessions in which a turret is bought from the turrets menu and placed at 4 64 4.
 * The printed output is then checked for placement limits, breaking, the turret menu, hits on
 * players and mobs, restarts, traps and regulator auto-fill. Each test passes play a starting
 * resource-point balance and the menu slot of the turret type. play copies the sample server into
 * the per-test folder, rewrites the stored kingdom balances, and runs NEXUS, the purchase lines
 * and the test's own lines as one session. One test writes a language file into the folder before
 * calling play.
 */
package org.renvaro.turrets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * Turrets (jobs J98-J108): Merlin claims the spawn chunk for Avalon, Arthur places the nexus and buys turrets in it.
 */
class TurretsTest {
    /** The land claimed, the nexus placed, stone under the turret spots 4 63 4 and 20 63 20 (outside the land). */
    private static final String[] NEXUS = {"join Arthur", "op Merlin", "join Merlin", "Merlin /k admin claim Avalon",
            "Arthur hold STONE 10", "Arthur place 0 63 0", "Arthur /k nexus", "Arthur click right 0 63 0",
            "Arthur place 4 63 4", "Arthur place 20 63 20"};

    /**
     * JUnit injects a fresh temporary directory into this field for each test. play and the tests
     * that prepare files share it, so any override must be written before play runs the session.
     */
    @TempDir
    Path folder;

    /** Plays the lines after NEXUS and the turret bought in slot `slot` of the turrets GUI, placed at 4 64 4. */
    private String play(int resourcePoints, int slot, String... lines) throws Exception {
        Play.copy(Path.of("example/server"), folder);
        // In every file in the kingdoms data folder, the zero balance is replaced by the argument;
        // for example, 250 turns "resourcePoints":0 into "resourcePoints":250. A file whose stored
        // value is not 0, or is spaced differently, is left as it was.
        try (Stream<Path> files = Files.list(folder.resolve("plugins/Kingdoms/data/kingdoms"))) {
            for (Path file : (Iterable<Path>) files::iterator)
                Files.writeString(file, Files.readString(file).replace("\"resourcePoints\":0", "\"resourcePoints\":" + resourcePoints));
        }
        // After the purchase Arthur selects hotbar slot 1, where the bought turret is expected,
        // and right-clicks the stone at 4 63 4, which puts the turret at 4 64 4. He then moves to
        // slot 5 before the test's lines.
        String[] bought = {"Arthur /k gui turrets", "Arthur inv " + slot + " left", "Arthur close", "Arthur slot 1", "Arthur click right 4 63 4", "Arthur slot 5"};
        // Stream.of over the three arrays, flattened with Stream::of, keeps their order: NEXUS
        // first, then the purchase, then the test's lines.
        return Play.run(folder, Stream.of(NEXUS, bought, lines).flatMap(Stream::of).toArray(String[]::new));
    }

    @Test
    void buyingATurretInTheNexusCostsResourcePointsAndIsLogged() throws Exception {
        // 250 points pay for the arrow turret bought in play's setup at 200, leaving 50. The
        // second purchase is therefore refused with the 200-point message.
        String out = play(250, 11, "Arthur /k gui turrets", "Arthur inv 11 left", "tick 100", "Arthur /k gui logs");
        expect(out, "[Arthur] Bought Arrow Turret for 200 resource points.", "[Arthur] You need 200 resource points.",
                "[Arthur] (inventory) Logs", "slot 1: kingdom-turret-purchase");
    }

    @Test
    void aTurretIsPlacedOnlyOnTheKingdomsLand() throws Exception {
        // The stone at 20 63 20 lies outside the claimed land, so placing there is refused.
        // Right-clicking the turret already at 4 64 4 opens its menu.
        String out = play(5000, 11, "Arthur /k gui turrets", "Arthur inv 11 left", "Arthur close", "Arthur slot 1",
                "Arthur click right 20 63 20", "Arthur slot 5", "Arthur click right 4 64 4");
        expect(out, "[Arthur] Turrets can only be placed in your kingdom's land.", "[Arthur] (inventory) Arrow turret");
    }

    @Test
    void aSixthTurretOnALandIsRefused() throws Exception {
        // Stones at 6, 8, 10, 12 and 2 on the diagonal share the land with the first turret, and
        // five items are bought from slot 15. The first four placements bring the land to five
        // turrets, so only the click at 2 63 2 is refused.
        String out = play(5000, 11, "Arthur slot 0", "Arthur place 6 63 6", "Arthur place 8 63 8", "Arthur place 10 63 10",
                "Arthur place 12 63 12", "Arthur place 2 63 2", "Arthur /k gui turrets", "Arthur inv 15 left", "Arthur inv 15 left",
                "Arthur inv 15 left", "Arthur inv 15 left", "Arthur inv 15 left", "Arthur close", "Arthur slot 1",
                "Arthur click right 6 63 6", "Arthur click right 8 63 8", "Arthur click right 10 63 10", "Arthur click right 12 63 12",
                "Arthur click right 2 63 2");
        // Only the output before the last click is searched, so a refusal at any earlier placement
        // fails the test.
        expectNot(out.substring(0, out.indexOf("> Arthur click right 2 63 2")), "can't have more than");
        expect(out, "> Arthur click right 2 63 2", "[Arthur] This land can't have more than 5 turrets.");
    }

    @Test
    void breakingATurretGivesItBackAndAMemberWithoutPermissionIsRefused() throws Exception {
        // Bella joins Avalon through a request that Arthur accepts, so she is a member without the
        // turrets permission. Her break is cancelled. Arthur's break removes the dispenser and
        // returns the turret to his inventory slot 1.
        String out = play(5000, 11, "join Bella", "Bella /k requestJoin Avalon", "Arthur /k joinRequests", "Arthur inv 0 left",
                "Bella break 4 64 4", "Arthur break 4 64 4", "Arthur inventory");
        expect(out, "[Bella] You don't have the turrets permission.", "[Bella] (world) break at 4 64 4 cancelled",
                "[Arthur] (world) broke DISPENSER at 4 64 4", "slot 1: Arrow Turret x1");
    }

    @Test
    void turretMenuUpgradesFillsAmmoSeatsTheOperatorAndOffersItBackOnUnclaimedLand() throws Exception {
        // Slot 11 upgrades the turret to level 2 and slot 15 buys ammo. On slot 13, a right click
        // reports that this turret can't be operated by hand, while a left click makes Arthur its
        // operator. After Merlin unclaims the land, the menu offers the turret to anyone, slot 4
        // leads to taking it as an item, and the block is gone when Arthur tries to break it.
        String out = play(5000, 11, "Arthur click right 4 64 4", "Arthur inv 11 left", "Arthur inv 15 shift", "Arthur inv 13 right",
                "Arthur inv 13 left", "Arthur inv 13 right", "Arthur close", "Merlin /k admin unclaim", "Arthur click right 4 64 4",
                "Arthur inv 4 left", "Arthur break 4 64 4");
        expect(out, "[Arthur] Upgraded the turret to level 2.", "Shift-left-click to fill it for 0 resource points",
                "[Arthur] Bought ammo for the turret.", "[Arthur] This turret can't be operated by hand.",
                "[Arthur] You are operating the turret.", "[Arthur] This turret is on unclaimed land; anyone can take it.",
                "[Arthur] (inventory) Take the item", "[Arthur] (world) nothing to break at 4 64 4");
    }

    @Test
    void fillingAmmoWithoutAConfiguredFillCostUsesTheShownDefault() throws Exception {
        // The copied arrow.yml loses its fill-cost line, and the menu is expected to show the
        // default, 8 points. The removal needs the exact four-space indent and trailing newline;
        // otherwise the file stays as it was.
        Path guis = Files.createDirectories(folder.resolve("plugins/Kingdoms/languages/en/guis/turrets"));
        Files.writeString(guis.resolve("arrow.yml"), Files.readString(Path.of("src/main/resources/languages/en/guis/turrets/arrow.yml"))
                .replace("    fill-cost: \"neededAmmo / 8\"\n", ""));
        String out = play(5000, 11, "Arthur click right 4 64 4", "Arthur inv 15 shift");
        expect(out, "Shift-left-click to fill it for 8 resource points", "> Arthur inv 15 shift", "[Arthur] Bought ammo for the turret.");
    }

    @Test
    void anInfernoTurretBurnsAnEnemyInRangeToDeath() throws Exception {
        // Slot 12 buys an inferno turret. After it is filled, Bella stands at 5 64 5 beside it,
        // and within 700 ticks both players see her death message.
        String out = play(5000, 12, "join Bella", "Arthur click right 4 64 4", "Arthur inv 15 shift", "Arthur close",
                "tp Bella 5 64 5", "tick 700");
        expect(out, "> tick 700", "[Arthur] Bella was burnt by an inferno turret of Avalon.", "[Bella] Bella was burnt by an inferno turret");
    }

    @Test
    void anArrowTurretsArrowHurtsAnEnemyInRangeButSparesAVillagerHitByAccident() throws Exception {
        // Bella and a villager at 17 64 17 are each hit by an arrow. Bella drops to 17.0 while the
        // villager keeps 20.0.
        String out = play(5000, 11, "join Bella", "Arthur click right 4 64 4", "Arthur inv 15 shift", "Arthur close",
                "tp Bella 5 64 5", "spawn VILLAGER 17 64 17", "tick 700", "hit ARROW Bella", "hit ARROW VILLAGER");
        expect(out, "[world] ARROW hit Bella: health 17.0", "[world] ARROW hit VILLAGER", ": health 20.0");
    }

    @Test
    void aFriendlyMobInTheKingdomsOwnLandIsSparedByItsTurretsArrow() throws Exception {
        // The villager stands at 10 64 10, inside the kingdom's land, and an arrow hit leaves it
        // at 20.0.
        String out = play(5000, 11, "join Bella", "Arthur click right 4 64 4", "Arthur inv 15 shift", "Arthur close",
                "tp Bella 5 64 5", "spawn VILLAGER 10 64 10", "tick 700", "hit ARROW VILLAGER");
        expect(out, "[world] ARROW hit VILLAGER", ": health 20.0");
    }

    @Test
    void anArrowTurretsSlownessKeyedByLevel3HitsFromLevel3Only() throws Exception {
        // The first upgrade brings the turret to level 2, and a hit leaves Bella at 16.0 without
        // slowness. After the second upgrade to level 3, the next hit takes her to 11.0 and adds
        // SLOW.
        String out = play(5000, 11, "join Bella", "Arthur click right 4 64 4", "Arthur inv 15 shift", "Arthur inv 11 left", "Arthur close",
                "tp Bella 5 64 5", "tick 700", "hit ARROW Bella", "Arthur click right 4 64 4", "Arthur inv 11 left", "Arthur close", "hit ARROW Bella");
        expect(out, "[world] ARROW hit Bella: health 16.0", "[Arthur] Upgraded the turret to level 3.", "[world] ARROW hit Bella: health 11.0, effect SLOW");
        // Only the output before the level-3 message is searched, so slowness at level 2 fails the
        // test.
        expectNot(out.substring(0, out.indexOf("to level 3.")), "effect SLOW");
    }

    @Test
    void rangedTurretsFireAgainAfterARestart() throws Exception {
        // The turret is filled and the server restarted before Bella joins. After 700 ticks, an
        // arrow hit still takes her to 17.0.
        String out = play(5000, 11, "Arthur click right 4 64 4", "Arthur inv 15 shift", "Arthur close", "restart", "join Bella",
                "tp Bella 5 64 5", "tick 700", "hit ARROW Bella");
        expect(out, "> restart", "[world] ARROW hit Bella: health 17.0");
    }

    @Test
    void aZombieKilledByATurretDropsTheStylesExp() throws Exception {
        // The bundled turret configs are copied into the folder, and arrow.yml's ZOMBIE value is
        // changed from 5 to 7. The 7 exp expected in the drop therefore comes from the edited
        // file.
        Play.copy(Path.of("src/main/resources/Turrets"), folder.resolve("plugins/Kingdoms/Turrets"));
        Path arrow = folder.resolve("plugins/Kingdoms/Turrets/arrow.yml");
        Files.writeString(arrow, Files.readString(arrow).replace("ZOMBIE: 5", "ZOMBIE: 7"));
        // Merlin is moved to 200 64 200, away from the turret. The last argument is one array
        // element with embedded line breaks: seven arrow hits on the zombie with tick 20 between
        // each pair.
        String out = play(5000, 11, "Arthur click right 4 64 4", "Arthur inv 15 shift", "Arthur close", "tp Merlin 200 64 200",
                "spawn ZOMBIE 6 64 6", "tick 700", "hit ARROW ZOMBIE\ntick 20\n".repeat(6) + "hit ARROW ZOMBIE");
        expect(out, "dropped [ROTTEN_FLESH x1], 7 exp", "[world] ARROW hit ZOMBIE", ": died");
    }

    @Test
    void soldiersOfASoldierTurretHitItsTargetAndDieWithIt() throws Exception {
        // Slot 14 buys a soldier turret, and a skeleton spawns beside it. A zombie's 1-point hit
        // is expected to leave the skeleton at 17.0. Arthur then deals 100, and afterwards no
        // zombie is left to damage Arthur.
        String out = play(5000, 14, "tp Merlin 200 64 200", "spawn SKELETON 5 64 5", "tick 700", "ZOMBIE damage SKELETON 1",
                "Arthur damage SKELETON 100", "ZOMBIE damage Arthur 1");
        expect(out, "(world) hit SKELETON", ": health 17.0", "died", "[ZOMBIE] (world) no such damager ZOMBIE");
    }

    @Test
    void aTeleportedPlayerIsSparedByTurretsForTheConfiguredSeconds() throws Exception {
        // Bella waits at 100 64 100 while the inferno turret is filled and 600 ticks pass, then
        // teleports beside it. The next 50 ticks bring no burn, and the burn comes within the
        // following 200.
        String out = play(5000, 12, "join Bella", "tp Bella 100 64 100", "tp Merlin 200 64 200", "Arthur click right 4 64 4", "Arthur inv 15 shift",
                "Arthur close", "tick 600", "tp Bella 5 64 5", "tick 50", "tick 200");
        // The window between the two tick lines in the output is where the burn must be absent.
        expectNot(out.substring(out.indexOf("> tick 50"), out.indexOf("> tick 200")), "burnt");
        expect(out, "> tick 200", "[Bella] Bella was burnt by an inferno turret of Avalon.");
    }

    @Test
    void aPressureMineGoesOffUnderAnEnemy() throws Exception {
        // Slot 15 buys a pressure mine at 4 64 4. Bella steps on its plate, and 30 ticks later a
        // 1-point hit from Arthur is expected to leave her at 13.0.
        String out = play(5000, 15, "join Bella", "tp Bella 4 64 4", "Bella step 4 64 4", "tick 30", "Arthur damage Bella 1");
        expect(out, "[Bella] (world) stepped on STONE_PRESSURE_PLATE", "[Arthur] (world) hit Bella: health 13.0");
    }

    @Test
    void switchingOnAutoFillInARegulatorFillsTheEmptyTurretsOfItsLand() throws Exception {
        // A regulator is bought from slot 11 of the structures menu and placed on the stone at 8
        // 63 8. In its rules, slot 10 enables auto fill. The arrow turret at 4 64 4, never filled
        // by hand, then offers a fill for 0 resource points.
        String out = play(5000, 11, "Arthur slot 0", "Arthur place 8 63 8", "Arthur /k gui structures", "Arthur inv 11 left",
                "Arthur close", "Arthur slot 1", "Arthur click right 8 63 8", "Arthur slot 5", "Arthur click right 8 64 8",
                "Arthur inv 11 left", "Arthur inv 10 left", "Arthur close", "Arthur click right 4 64 4");
        expect(out, "[Arthur] (inventory) Regulator rules", "Auto fill turrets x1 | Refills the ammo of the turrets / on this land. / Enabled.",
                "[Arthur] (inventory) Arrow turret", "Shift-left-click to fill it for 0 resource points");
    }
}
