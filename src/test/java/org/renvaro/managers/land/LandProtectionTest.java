/*
 * Scripted sessions on a folder prepared by InvasionTest.kingdoms, where Mordred's kingdom Camlann
 * holds chunk 0, 0 and Arthur belongs to its enemy, check how land protection answers players.
 * Each test passes command lines to play or Play.run and gets the printed transcript back. expect
 * then looks for the given fragments in it, and expectNot makes sure a fragment is absent. Most
 * tests have Arthur try an action and be refused, then have Mordred do the same thing and succeed,
 * so a rule that blocked every player would still fail.
 */
package org.renvaro.managers.land;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;
import static org.renvaro.managers.invasions.InvasionTest.CAMLANN;
import static org.renvaro.managers.invasions.InvasionTest.MORDRED;
import static org.renvaro.managers.invasions.InvasionTest.kingdoms;
import static org.renvaro.managers.invasions.InvasionTest.play;

/**
 * Land of Camlann (king Mordred, the spawn chunk) against Arthur of Avalon, its enemy (see InvasionTest).
 */
class LandProtectionTest {
    /**
     * The block at 6 63 6 is placed by Mordred first so that Arthur's break has a target. The last
     * placement, at 40 63 40, lies in chunk 2, 2 (40 / 16 = 2), outside the claimed chunk 0, 0. It
     * succeeds, which shows the refusal comes from the land and not from the player.
     */
    @Test
    void buildingInAnotherKingdomsLandIsDenied(@TempDir Path folder) throws Exception {
        String out = play(kingdoms(folder, true, true), "Mordred hold STONE", "Mordred place 6 63 6", "Arthur hold STONE",
                "Arthur place 3 63 3", "Arthur break 6 63 6", "Mordred break 6 63 6", "tp Arthur 40 64 40", "Arthur place 40 63 40");
        expect(out, "[Mordred] (world) placed STONE at 6 63 6",
                "[Arthur] You can't place blocks in the land of another kingdom.", "place at 3 63 3 cancelled",
                "[Arthur] You can't break blocks in the land of another kingdom.", "break at 6 63 6 cancelled",
                "[Mordred] (world) broke STONE at 6 63 6", "[Arthur] (world) placed STONE at 40 63 40");
    }

    /**
     * The expectNot is needed because the fragment for Mordred's click would also match a
     * cancelled click, since the cancelled line only adds a suffix.
     */
    @Test
    void usingAChestInAnotherKingdomsLandIsDenied(@TempDir Path folder) throws Exception {
        String out = play(kingdoms(folder, true, true), "Mordred hold CHEST", "Mordred place 2 63 2", "Arthur click right 2 63 2",
                "Mordred click right 2 63 2");
        expect(out, "[Arthur] You can't interact in the land of another kingdom.", "right clicked CHEST at 2 63 2 (cancelled)",
                "[Mordred] (world) right clicked CHEST at 2 63 2");
        expectNot(out, "[Mordred] (world) right clicked CHEST at 2 63 2 (cancelled)");
    }

    /**
     * Sneaking is what switches a right click on a protected chest from opening it to opening the
     * protection sign menu. The messages that follow each slot click show what it did: slot 12
     * sets the password and slot 14 edits players. Slot 16 edits kingdoms, slot 47 adds the name
     * typed next, and slot 10 changes the type.
     */
    @Test
    void theSignOwnerSneaksIntoItsMenuToSetPasswordPlayersKingdomsAndType(@TempDir Path folder) throws Exception {
        // The lands folder is created inside the prepared server folder before the run, so the
        // chunk file written next is there when the server loads its data.
        Path lands = Files.createDirectories(kingdoms(folder, true, true).resolve("plugins/Kingdoms/data/lands"));
        // at is a JSON location with its z value left open. It is closed with 3} for the sign's
        // own position and with 2} for the block it protects, so the sign at 2 63 3 guards the
        // chest at 2 63 2.
        String at = "{\"world\":\"world\",\"x\":2,\"y\":63,\"z\":";
        // The chunk file claims chunk 0, 0 for Camlann and holds one PRIVATE protected block with
        // empty players and kingdoms maps. The "Players (1)" and "Kingdoms (1)" expected later can
        // therefore only come from the menu edits.
        Files.writeString(lands.resolve("world,0,0.json"), "{\"kingdom\":\"" + CAMLANN + "\",\"claimedBy\":\"" + MORDRED + "\",\"since\":0,"
                + "\"structures\":[],\"turrets\":[],\"protectedBlocks\":[{\"owner\":\"" + MORDRED + "\",\"location\":" + at + "3},"
                + "\"protectedBlock\":" + at + "2},\"type\":\"PRIVATE\",\"players\":{},\"kingdoms\":{}}]}");
        // Play.run is called directly because the folder is already set up. The first right click
        // comes before the sneak, so it must open the chest itself.
        String out = Play.run(folder, "join Mordred", "join Arthur", "Mordred hold CHEST", "Mordred place 2 63 2", "Mordred click right 2 63 2",
                "Mordred sneak", "Mordred click right 2 63 2", "Mordred inv 12 left", "Mordred say secret",
                "Mordred click right 2 63 2", "Mordred inv 14 left", "Mordred inv 47 left", "Mordred say Arthur", "Mordred close",
                "Mordred click right 2 63 2", "Mordred inv 16 left", "Mordred inv 47 left", "Mordred say Avalon", "Mordred close",
                "Mordred click right 2 63 2", "Mordred inv 10 left", "Mordred inv 16 left", "Mordred click right 2 63 2");
        expect(out, "[Mordred] (world) right clicked CHEST at 2 63 2", "> Mordred sneak", "(inventory) Protection sign of Mordred",
                "> Mordred say secret", "[Mordred] The password was set.", "> Mordred say Arthur", "[Mordred] Included Arthur.",
                "> Mordred say Avalon", "[Mordred] Included the kingdom Avalon.", "[Mordred] Protection changed to Everyone.",
                "slot 10: Protection: Everyone", "Players (1)", "Kingdoms (1)");
        // Only the transcript before the sneak line is searched, which proves the plain right
        // click did not open the sign menu.
        expectNot(out.substring(0, out.indexOf("> Mordred sneak")), "(inventory) Protection sign");
    }

    /**
     * Arthur's bone meal is refused with both the growth message and the break message, and the
     * event is cancelled. Mordred's use on the same wheat goes through.
     */
    @Test
    void boneMealInAnotherKingdomsLandDoesNotGrow(@TempDir Path folder) throws Exception {
        String out = play(kingdoms(folder, true, true), "Mordred hold WHEAT", "Mordred place 4 63 4", "Arthur hold BONE_MEAL",
                "Arthur click right 4 63 4", "Mordred hold BONE_MEAL", "Mordred click right 4 63 4");
        expect(out, "[Arthur] Could not grow this at", "[Arthur] You can't break blocks in the land of another kingdom.",
                "[Arthur] (world) bone meal on WHEAT (cancelled)", "[Mordred] (world) bone meal on WHEAT");
        expectNot(out, "[Mordred] (world) bone meal on WHEAT (cancelled)");
    }

    /**
     * Right-clicking a sweet berry bush harvests it, and that counts as using the block, so Arthur
     * is refused while Mordred harvests it uncancelled.
     */
    @Test
    void sweetBerriesInAnotherKingdomsLandCannotBeHarvested(@TempDir Path folder) throws Exception {
        String out = play(kingdoms(folder, true, true), "Mordred hold SWEET_BERRY_BUSH", "Mordred place 5 63 5",
                "Arthur click right 5 63 5", "Mordred click right 5 63 5");
        expect(out, "[Arthur] You can't use this in the land of another kingdom.", "[Mordred] (world) harvested SWEET_BERRY_BUSH");
        expectNot(out, "[Mordred] (world) harvested SWEET_BERRY_BUSH (cancelled)");
    }

    /**
     * The first teleport goes to chunk 2, 2, which is shown as Wilderness. The second goes to 5 64
     * 5 in chunk 0, 0, which alerts the king Mordred with the chunk coordinates and labels the
     * land as enemy for Arthur.
     */
    @Test
    void walkingIntoEnemyLandAlertsAndShowsTheLand(@TempDir Path folder) throws Exception {
        String out = play(kingdoms(folder, true, true), "tp Arthur 40 64 40", "tp Arthur 5 64 5");
        expect(out, "[Arthur] (actionbar) Wilderness", "> tp Arthur 5 64 5",
                "[Mordred] The enemy Arthur of Avalon entered your land at 0, 0.", "[Arthur] (actionbar) Camlann (enemy)");
    }

    /**
     * Only the count in the reply is checked, not which chunks it covers.
     */
    @Test
    void visualizeAllCountsTheChunksAround(@TempDir Path folder) throws Exception {
        expect(play(kingdoms(folder, true, true), "Arthur /k visualize all"), "[Arthur] Showing 49 lands around you.");
    }

    /**
     * The same command is sent twice. The second reply says disabled, which shows the setting was
     * kept per player between the two commands.
     */
    @Test
    void visualizePermanentTurnsOnAndOff(@TempDir Path folder) throws Exception {
        expect(play(kingdoms(folder, true, true), "Arthur /k visualize permanent", "Arthur /k visualize permanent"),
                "[Arthur] Permanent land visualizer enabled.", "[Arthur] Permanent land visualizer disabled.");
    }

    /**
     * This works like the permanent toggle but with a separate setting for markers. Two calls must
     * give enabled and then disabled.
     */
    @Test
    void visualizeToggleTurnsMarkersOnAndOff(@TempDir Path folder) throws Exception {
        expect(play(kingdoms(folder, true, true), "Arthur /k visualize toggle", "Arthur /k visualize toggle"),
                "[Arthur] Land markers enabled.", "[Arthur] Land markers disabled.");
    }
}
