/*
 * Plays nexus and structure scenarios on the sample server, where Arthur is king of Avalon. Most
 * tests go through play, which runs the NEXUS lines first, so each starts with Avalon holding land
 * and a nexus at 0 63 0. The other tests call Play.run directly, or prepare the folder first
 * through camelot, InvasionTest.kingdoms or a rewritten config file. Structure items are handed
 * out with the admin item command, then placed, clicked, renamed and broken, and the transcript is
 * checked with expect and expectNot.
 */
package org.renvaro.structures;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;
import org.renvaro.managers.invasions.InvasionTest;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * The nexus and the structures (jobs J66-J81): placing, breaking, opening and the nexus menu, played on the sample
 * server folder, where Arthur is the king of Avalon.
 */
class StructuresTest {
    /**
     * Merlin is made operator before he joins and then claims the land for Avalon. Arthur places
     * stone at 0 63 0, enters nexus mode and right-clicks that block, which makes it the nexus.
     */
    private static final String[] NEXUS = {"join Arthur", "op Merlin", "join Merlin", "Merlin /k admin claim Avalon",
            "Arthur hold STONE", "Arthur place 0 63 0", "Arthur /k nexus", "Arthur click right 0 63 0"};

    private static String play(Path folder, String... lines) throws Exception {
        // all holds the NEXUS lines first and the test's lines after them, because the test's
        // lines rely on the land and nexus already existing.
        String[] all = new String[NEXUS.length + lines.length];
        System.arraycopy(NEXUS, 0, all, 0, NEXUS.length);
        System.arraycopy(lines, 0, all, NEXUS.length, lines.length);
        return Play.run(folder, all);
    }

    /** Adds the kingdom Camelot, whose king is Bella, to the sample folder. */
    private static void camelot(Path folder) throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path data = folder.resolve("plugins/Kingdoms/data");
        // These ids name the player and kingdom data files and also appear inside them, which is
        // why plain text replacement is enough to rewrite ownership.
        String arthur = "751f28ce-98ce-3ecf-b646-2edf179ac3ad", bella = "2eb02d6a-fe78-3fcc-9035-b1c4a1960cad";
        String avalon = "345c61dc-056c-4d65-a738-43e175abbff9", camelot = "0c0c0c0c-0000-4000-8000-000000000001";
        // Avalon's kingdom file is copied under Camelot's id, with Arthur's id replaced by Bella's
        // and the name changed to Camelot, so Bella becomes its king.
        Files.writeString(data.resolve("kingdoms/" + camelot + ".json"), Files.readString(data.resolve("kingdoms/" + avalon + ".json"))
                .replace(arthur, bella).replace("\"Avalon\"", "\"Camelot\""));
        // Bella's player file is a copy of Arthur's that points to Camelot's id instead of
        // Avalon's.
        Files.writeString(data.resolve("players/" + bella + ".json"), Files.readString(data.resolve("players/" + arthur + ".json"))
                .replace(avalon, camelot));
    }

    /**
     * Each /k nexus after the claim flips placement mode: on, off, then on again. Damage cancels
     * the mode, and so does leaving the land at 40 64 40. After returning, the click at 0 63 0
     * hits air because no mode is active and no block exists yet. Once stone is placed and the
     * mode entered, the first click sets the nexus and the second opens its menu.
     */
    @Test
    void nexusCommandPlacesTheNexusOnOwnLandAndModeEndsOnRepeatDamageOrLeavingLand(@TempDir Path folder) throws Exception {
        String out = Play.run(folder, "join Arthur", "join Bella", "op Merlin", "join Merlin", "Arthur /k nexus",
                "Merlin /k admin claim Avalon", "Arthur /k nexus", "Arthur /k nexus",
                "Arthur /k nexus", "Bella damage Arthur 1", "Arthur /k nexus", "tp Arthur 40 64 40", "tp Arthur 1 64 1",
                "Arthur click right 0 63 0",
                "Arthur hold STONE", "Arthur place 0 63 0", "Arthur /k nexus", "Arthur click right 0 63 0", "Arthur click right 0 63 0");
        expect(out, "[Arthur] The nexus must be placed on your kingdom's land.",
                "> Arthur /k nexus", "Right-click a block of your land to place the nexus there",
                "> Arthur /k nexus", "[Arthur] Nexus placement mode is off.",
                "> Bella damage Arthur 1", "[Arthur] Nexus placement cancelled because you took damage.",
                "> tp Arthur 40 64 40", "[Arthur] Nexus placement cancelled because you left your land.",
                "> Arthur click right 0 63 0", "[Arthur] (world) right clicked AIR",
                "[Arthur] The nexus was placed at 0, 63, 0.", "> Arthur click right 0 63 0", "(inventory) Nexus of Avalon");
    }

    /**
     * Bella joins through a request that Arthur accepts in slot 0 of the requests menu. As a new
     * member she lacks the structures permission. Arthur's second remove finds no nexus left.
     */
    @Test
    void nexusRemoveTakesTheNexusAwayButNotFromAMemberWithoutPermission(@TempDir Path folder) throws Exception {
        String out = play(folder, "join Bella", "Bella /k requestJoin Avalon", "Arthur /k joinRequests", "Arthur inv 0 left",
                "Bella /k nexus remove", "Arthur /k nexus remove", "Arthur /k nexus remove");
        expect(out, "> Bella /k nexus remove", "[Bella] You don't have the structures permission.",
                "> Arthur /k nexus remove", "[Arthur] The nexus was removed.",
                "> Arthur /k nexus remove", "[Arthur] Your kingdom has no nexus.");
    }

    @Test
    void nexusIsMovedAndRemovedDuringAnInvasionWhereMovingIsAllowed(@TempDir Path folder) throws Exception {
        // kingdoms returns the server folder, and the default invasions.yml is copied over it with
        // allow-moving-nexus switched on.
        Path yml = InvasionTest.kingdoms(folder, true, true).resolve("plugins/Kingdoms/invasions.yml");
        Files.writeString(yml, Files.readString(Path.of("src/main/resources/invasions.yml")).replace("allow-moving-nexus: false", "allow-moving-nexus: true"));
        // Mordred enters nexus mode after Arthur's invasion starts, which shows moving is allowed
        // during an invasion.
        String out = InvasionTest.play(folder, "Mordred hold STONE", "Mordred place 0 63 0",
                "Mordred /k nexus", "Mordred click right 0 63 0", "Arthur /k invade", "Mordred /k nexus", "Mordred /k nexus remove");
        expect(out, "> Arthur /k invade", "> Mordred /k nexus", "[Mordred] Right-click a block of your land",
                "> Mordred /k nexus remove", "[Mordred] The nexus was removed.");
    }

    @Test
    void nexusOpenAndRightClickShowTheMenuWhosePowerupsCostResourcePoints(@TempDir Path folder) throws Exception {
        // Arthur switches from the stone held since NEXUS to an empty hand. The first click on
        // slot 37 only reports a cost of 100, since he has no points. After the admin grants 1000,
        // the upgrade goes through: 1000 - 100 = 900, and the level becomes 1/10.
        String out = play(folder, "Arthur hold AIR", "Arthur /k nexus open", "Arthur inv 37 left", "Arthur close",
                "Merlin /k admin item resourcepoints 1000 Arthur", "Arthur click right 0 63 0", "Arthur inv 37 left");
        expect(out, "> Arthur /k nexus open", "(inventory) Nexus of Avalon", "slot 37: Damage Reduction",
                "> Arthur inv 37 left", "[Arthur] Upgrading Damage Reduction", "costs 100 resource points",
                "> Arthur click right 0 63 0", "Resource points: 1000",
                "> Arthur inv 37 left", "[Arthur] Upgraded Damage Reduction", "Resource points: 900", "Level: 1/10");
        // The menu must not show the structure name placeholder unfilled.
        expectNot(out, "%structure-custom-name%");
    }

    @Test
    void nationNexusGoesOnNationLand(@TempDir Path folder) throws Exception {
        // The first /k nation nexus fails because Avalon is in no nation yet. Stone at 20 63 20
        // lies in chunk 1, 1, outside the claimed chunk 0, 0, so the click there is refused. The
        // click on stone at 1 63 1, inside the claim, succeeds.
        String out = Play.run(folder, "join Arthur", "op Merlin", "join Merlin", "Arthur /k nation nexus",
                "Merlin /k admin claim Avalon", "Arthur /k nation create Camelot", "Arthur hold STONE", "Arthur place 20 63 20",
                "Arthur hold STONE", "Arthur place 1 63 1", "Arthur /k nation nexus", "Arthur click right 20 63 20",
                "Arthur click right 1 63 1");
        expect(out, "[Arthur] Your kingdom is not in a nation.",
                "> Arthur click right 20 63 20", "[Arthur] The national nexus can only be placed on land of your nation's kingdoms.",
                "> Arthur click right 1 63 1", "[Arthur] The national nexus was placed at 1, 63, 1.");
    }

    @Test
    void structureItemIsPlacedOnOwnLandOpensItsGuiAndBreaksBackIntoTheInventory(@TempDir Path folder) throws Exception {
        // The ordinary block placement at 2 63 2 is cancelled even though the structure is created
        // there, as the later menu shows. The second extractor at 3 63 3 hits the kingdom limit of
        // 1. The one at 20 63 20 is outside the land. Slot 18 and the chat line rename the
        // structure. Bella, who is in no kingdom, may neither use nor break it, and Arthur's break
        // returns the item to his inventory.
        String out = play(folder, "join Bella", "Merlin /k admin item structure extractor 2 Arthur", "Arthur slot 0",
                "Arthur place 2 63 2", "Arthur place 3 63 3", "Arthur place 20 63 20",
                "Arthur hold AIR", "Arthur click right 2 63 2", "Arthur inv 18 left", "Arthur say Mine", "Arthur click right 2 63 2",
                "Arthur close", "Bella click right 2 63 2", "Bella break 2 63 2",
                "Arthur break 2 63 2", "Arthur inventory");
        expect(out, "> Arthur place 2 63 2", "place at 2 63 2 cancelled",
                "> Arthur place 3 63 3", "[Arthur] Your kingdom can't have more than 1",
                "> Arthur place 20 63 20", "[Arthur] Structures can only be placed in your kingdom's land.",
                "> Arthur click right 2 63 2", "(inventory) Extractor", "Upgrade",
                "> Arthur say Mine", "[Arthur] The structure was named Mine.", "Name: Mine",
                "> Bella click right 2 63 2", "[Bella] You can't use the structures of another kingdom.",
                "> Bella break 2 63 2", "[Bella] You can't break the structures of another kingdom.",
                "> Arthur break 2 63 2", "broke BLAST_FURNACE", "> Arthur inventory", "Extractor x1");
    }

    @Test
    void foreignNexusHitIsARaidWithACooldown(@TempDir Path folder) throws Exception {
        // camelot gives Bella a kingdom of her own, so Avalon's nexus is foreign to her.
        camelot(folder);
        // Avalon gets 100 resource points. Bella's first hit takes 10 of them and the break itself
        // is cancelled, so the nexus stays. Her second hit falls in the cooldown, and her own
        // kingdom ends with the 10 points.
        String out = play(folder, "Merlin /k admin item resourcepoints 100 Arthur", "join Bella", "Bella hold STONE",
                "Bella break 0 63 0", "Bella break 0 63 0", "Bella /k show");
        expect(out, "> Bella break 0 63 0", "[Bella] You took 10 resource points from the enemy nexus!", "break at 0 63 0 cancelled",
                "> Bella break 0 63 0", "[Bella] This nexus was raided recently.",
                "> Bella /k show", "Resource points: 10");
    }

    @Test
    void structureOnUnclaimedLandOffersItsTakeGui(@TempDir Path folder) throws Exception {
        // While the land is claimed, the outpost opens its own menu. After the chunk is unclaimed,
        // the same click offers the take menu instead. Taking the item through slot 4 removes the
        // structure, so the last click hits air.
        String out = play(folder, "Merlin /k admin item structure outpost 1 Arthur", "Arthur place 2 63 2",
                "Arthur click right 2 63 2", "Arthur close", "Merlin /k admin unclaim 0 0", "Arthur click right 2 63 2",
                "Arthur inv 4 left", "Arthur close", "Arthur click right 2 63 2");
        expect(out, "> Arthur click right 2 63 2", "(inventory) Outpost", "Upgrade", "slot 10: ARROW",
                "> Arthur click right 2 63 2", "[Arthur] This structure is on unclaimed land; anyone can take it.", "(inventory) Take the item",
                "> Arthur click right 2 63 2", "right clicked AIR at 2 63 2");
        expectNot(out, "(inventory) Jail");
    }

    @Test
    void claimBreaksStructuresOverTheKingdomLimitButKeepsThoseWithin(@TempDir Path folder) throws Exception {
        // The x positions 20, 40 and 60 fall in chunks 1, 2 and 3 on row 0, with one extractor
        // placed in each. The \n in the expected fragments ties each claim command to the reply
        // printed right after it.
        String out = play(folder, "Merlin /k admin item structure extractor 4 Arthur", "Arthur place 2 63 2",
                "Merlin /k admin unclaim 0 0", "Merlin /k admin claim Avalon", "Merlin /k admin unclaim 0 0",
                "tp Merlin 20 64 0", "Merlin /k admin claim Avalon", "Arthur place 20 63 0",
                "tp Merlin 40 64 0", "Merlin /k admin claim Avalon", "Arthur place 40 63 0",
                "tp Merlin 60 64 0", "Merlin /k admin claim Avalon", "Arthur place 60 63 0",
                "tp Merlin 0 64 0", "Merlin /k admin claim Avalon");
        // The re-claim keeps the nexus and the extractor (each at its limit); the last claim has a fourth extractor.
        expect(out, "> Merlin /k admin unclaim 0 0", "> Merlin /k admin claim Avalon\n[Merlin] Claimed 0, 0", "Claimed 3, 0",
                "> Merlin /k admin claim Avalon\n[Merlin] A structure of Avalon at", "was over the limit and was removed.");
    }

    @Test
    void droppedStructureItemIsNamedAfterItsStyle(@TempDir Path folder) throws Exception {
        // A powercell item is a REDSTONE_LAMP, and its dropped entity must carry the Powercell
        // name.
        String out = play(folder, "Merlin /k admin item structure powercell 1 Arthur", "Arthur drop");
        expect(out, "> Arthur drop", "dropped REDSTONE_LAMP x1 as entity", "named", "Powercell");
    }

    @Test
    void kingdomItemsAreNotCraftedOrShotNorInCreativePickedUpOrClicked(@TempDir Path folder) throws Exception {
        // Play.run is used without NEXUS because no land or nexus is needed. Creative mode is
        // switched on before the pickup and the click on slot 36, so both checks run in creative.
        String out = Play.run(folder, "join Arthur", "op Merlin", "join Merlin", "Merlin /k admin item structure powercell 2 Arthur",
                "Arthur craft", "Arthur shoot", "Arthur drop", "Arthur gamemode creative", "Arthur pickup", "Arthur inv 36 left");
        expect(out, "> Arthur craft", "[Arthur] Kingdom items can't be used for crafting.", "craft with REDSTONE_LAMP cancelled",
                "> Arthur shoot", "[Arthur] Kingdom items can't be shot.", "shot cancelled",
                "> Arthur pickup", "pickup of REDSTONE_LAMP cancelled", "> Arthur inv 36 left", "[Arthur] Kingdom items can't be put there.");
    }

    @Test
    void joiningShowsTheHologramsOfStructuresInView(@TempDir Path folder) throws Exception {
        // The first run only builds the nexus. The second run starts over on the same folder, so
        // the two holograms that Merlin's command removes must come from him joining near the
        // structures.
        play(folder);
        String out = Play.run(folder, "op Merlin", "join Merlin", "Merlin /k admin hologram 30");
        expect(out, "[Merlin] Removed 2 holograms.");
    }

    @Test
    void nexusMembersMenuPromotesAndKicksAMember(@TempDir Path folder) throws Exception {
        // Bella is accepted as a member first. Slot 11 of her member menu promotes her to Knight,
        // and slot 15 kicks her, leaving Arthur as the only member out of 10.
        String out = play(folder, "join Bella", "Bella /k requestJoin Avalon", "Arthur /k joinRequests", "Arthur inv 0 left",
                "Arthur /k gui members", "Arthur close", "Arthur /k gui member Bella", "Arthur inv 11 left", "Arthur close",
                "Arthur /k gui member Bella", "Arthur inv 15 left", "Arthur /k show");
        expect(out, "> Arthur /k gui members", "(inventory) Members", "slot 1: PLAYER_HEAD",
                "> Arthur /k gui member Bella", "(inventory) Bella", "Rank: Member",
                "> Arthur inv 11 left", "promoted Bella to Knight",
                "> Arthur inv 15 left", "[Bella] You were kicked out of Avalon by Arthur.", "Members: 1/10 Arthur");
        // A member entry must resolve to a real player and never to a broken id.
        expectNot(out, "Corrupted player ID");
    }

    @Test
    void nexusSettingsTogglePacifismTaxAndRelationAttributesWithPermission(@TempDir Path folder) throws Exception {
        // Bella is refused the settings toggle because a new member lacks that permission. Arthur
        // toggles pacifism on and off with two clicks on slot 10. His tax formula is evaluated
        // right away: with no money it gives 0 * 0.1 + 2 = 2. The last two clicks on slot 10 turn
        // the relation attribute for building on Avalon's land off and then on.
        String out = play(folder, "join Bella", "Bella /k requestJoin Avalon", "Arthur /k joinRequests", "Arthur inv 0 left",
                "Bella /k gui settings/settings", "Bella inv 10 left",
                "Arthur hold AIR", "Arthur click right 0 63 0", "Arthur inv 12 left", "Arthur inv 10 left", "Arthur inv 10 left",
                "Arthur inv 15 left", "Arthur say money * 0.1 + 2", "Arthur inv 14 left", "Arthur inv 10 left", "Arthur inv 10 left");
        expect(out, "> Bella inv 10 left", "[Bella] You don't have the settings permission.",
                "(inventory) Settings", "> Arthur inv 10 left", "[Arthur] Your kingdom is now pacifist.", "Pacifism: Enabled",
                "> Arthur inv 10 left", "[Arthur] Your kingdom is no longer pacifist.", "Pacifism: Disabled",
                "> Arthur say money * 0.1 + 2", "[Arthur] The tax was set to money * 0.1 + 2 (now 2).",
                "> Arthur inv 14 left", "(inventory) Relations", "> Arthur inv 10 left", "(inventory) Relation attributes",
                "Build on your land. / Disabled.", "> Arthur inv 10 left", "Build on your land. / Enabled.");
    }

    @Test
    void flagIsRemovedAndAFlagWithinTheWidthLimitIsSetWithoutAHeightLimit(@TempDir Path folder) throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the flag URL.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 32 by 16 image fits within the width limit of 64 set below, and the test name says
            // no height limit applies.
            ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "png", png);
            // The body length is given up front as the exact PNG size.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        web.start();
        String flag = "http://127.0.0.1:" + web.getAddress().getPort() + "/flag.png";
        Play.copy(Path.of("example/server"), folder);
        // The bundled config is rewritten to allow a flag width of 64 instead of 0.
        Files.writeString(folder.resolve("plugins/Kingdoms/config.yml"),
                Files.readString(Path.of("src/main/resources/config.yml")).replace("width: 0", "width: 64"));
        String out;
        try {
            // The first flag prompt is answered with remove. The second is answered with the URL,
            // and tick 2 lets the image check finish before the transcript is read.
            out = play(folder, "Arthur /k gui settings/settings", "Arthur inv 16 left", "Arthur say remove",
                    "Arthur inv 16 left", "Arthur say " + flag, "tick 2");
        } finally {
            // The server is stopped in finally, so it is closed even when the run throws.
            web.stop(0);
        }
        expect(out, "> Arthur say remove", "[Arthur] The flag was removed.", "(inventory) Settings",
                "> Arthur say " + flag, "[Arthur] Checking the image...", "[Arthur] The flag was set to " + flag + ".");
    }

    @Test
    void nexusShieldIsBoughtForResourcePoints(@TempDir Path folder) throws Exception {
        // Slots 12 and 23 lead to the shield menu. The first buy at slot 10 fails for lack of
        // points. After the grant, the purchase leaves 900 of 1000, so this shield costs 100.
        String out = play(folder, "Arthur /k gui nexus", "Arthur inv 12 left", "Arthur inv 23 left", "Arthur inv 10 left",
                "Merlin /k admin item resourcepoints 1000 Arthur", "Arthur inv 10 left", "Arthur /k show");
        expect(out, "(inventory) Shields", "> Arthur inv 10 left", "[Arthur] Your kingdom doesn't have enough resource points",
                "> Arthur inv 10 left", "[Arthur] The shield was activated.", "> Arthur /k show", "Resource points: 900");
    }

    @Test
    void nexusRanksMenuRenamesALowerRank(@TempDir Path folder) throws Exception {
        // Slot 3 of the ranks menu is Member, renamed by the next chat line. Slot 0 is refused
        // because a player may only edit ranks below their own.
        String out = play(folder, "Arthur /k gui nexus", "Arthur inv 11 left", "Arthur inv 3 left", "Arthur say Squire",
                "Arthur inv 0 left");
        expect(out, "(inventory) Ranks", "> Arthur inv 3 left", "Type the new name of the rank Member in chat.",
                "> Arthur say Squire", "The rank member is now called Squire.", "slot 3: Squire",
                "> Arthur inv 0 left", "[Arthur] You can only edit the ranks below yours.");
    }

    @Test
    void regulatorListedPlayerIsRemovedOnlyWithTheStructuresPermission(@TempDir Path folder) throws Exception {
        // Arthur adds Merlin to the regulator's player list twice, once from slot 45 and once from
        // slot 15. Bella, an accepted member without the structures permission, is refused removal
        // in both lists. Arthur then removes Merlin with a right click on the first entry.
        String out = play(folder, "join Bella", "Bella /k requestJoin Avalon", "Arthur /k joinRequests", "Arthur inv 0 left",
                "Merlin /k admin item structure regulator 1 Arthur", "Arthur place 2 63 2", "Arthur hold AIR",
                "Arthur click right 2 63 2", "Arthur inv 13 left", "Arthur inv 49 left", "Arthur say Merlin", "Arthur inv 45 left",
                "Arthur inv 15 left", "Arthur inv 49 left", "Arthur say Merlin", "Arthur close",
                "Bella click right 2 63 2", "Bella inv 13 left", "Bella inv 0 right", "Bella inv 45 left", "Bella inv 15 left",
                "Bella inv 0 right", "Bella close", "Arthur click right 2 63 2", "Arthur inv 13 left", "Arthur inv 0 right");
        expect(out, "> Bella inv 0 right", "[Bella] You don't have the structures permission.",
                "> Bella inv 0 right", "[Bella] You don't have the structures permission.",
                "> Arthur inv 0 right", "[Arthur] Removed Merlin.");
        // This proves that neither of Bella's right clicks removed the entry.
        expectNot(out, "[Bella] Removed Merlin.");
    }

    @Test
    void warpPadMenuOpensOnTheClickListingTheKingdomsStructures(@TempDir Path folder) throws Exception {
        // Right-clicking the warp pad opens its menu with the nexus in slot 0. The block click
        // itself is cancelled.
        String out = play(folder, "Merlin /k admin item structure warppad 1 Arthur", "Arthur place 2 63 2", "Arthur hold AIR",
                "Arthur click right 2 63 2");
        expect(out, "> Arthur click right 2 63 2", "[Arthur] (inventory) Warp pad", "slot 0: Nexus",
                "[Arthur] (world) right clicked END_PORTAL_FRAME at 2 63 2 (cancelled)");
    }

    @Test
    void siegeCannonsAllowedInMassWarAreOperatedOnlyDuringOne(@TempDir Path folder) throws Exception {
        Play.copy(Path.of("example/server"), folder);
        // The bundled invasions.yml is rewritten with siege cannons allowed, since the default
        // keeps them off.
        Files.writeString(folder.resolve("plugins/Kingdoms/invasions.yml"), Files.readString(Path.of("src/main/resources/invasions.yml"))
                .replace("allow-siege-cannons: false", "allow-siege-cannons: true"));
        // Slot 5 of the cannon menu is refused before the mass war starts. Once the one-hour mass
        // war begins, the same slot tells Arthur to sit on the cannon to aim it.
        String out = play(folder, "Merlin /k admin item structure siege-cannon 1 Arthur", "Arthur place 2 63 2", "Arthur hold AIR",
                "Arthur click right 2 63 2", "Arthur inv 5 left", "Merlin /k admin masswar start 1h", "Arthur click right 2 63 2",
                "Arthur inv 5 left");
        expect(out, "> Arthur inv 5 left", "[Arthur] Siege cannons can only be used during mass war.",
                "> Arthur inv 5 left", "[Arthur] Sit on the siege cannon to aim it.");
    }
}
