/*
 * Each test plays input lines through Play in a fresh temporary folder and checks printed
 * fragments in order with expect, and absent text with expectNot. The shared arrays are setup
 * lines put before a test's own lines by play, so those run after Bella has joined, after the jail
 * is ready, or after Arthur has points. Some tests edit the copied kingdom json files first, and
 * restart lines check that data outlives a server restart.
 */
package org.renvaro.commands;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * The kingdom commands (jobs J5-J20) played on the sample server, where Arthur is the king of Avalon.
 */
class KingdomCommandsTest {
    /** Bella asks to join Avalon and Arthur accepts her in the join-requests GUI. */
    private static final String[] BELLA_JOINS = {"join Arthur", "join Bella", "Bella /k requestJoin Avalon", "Arthur /k joinRequests", "Arthur inv 0 left"};
    /** Bella joins, Arthur places a jail on land Merlin claims away from the spawn, then picks it and a duration for Bella. */
    private static final String[] JAILING = Stream.concat(Stream.of(BELLA_JOINS), Stream.of("op Merlin", "join Merlin",
            "tp Merlin 40 64 40", "Merlin /k admin claim Avalon", "Merlin /k admin item structure jail 1 Arthur", "Arthur place 40 63 40",
            "Arthur /k jail Bella", "Arthur inv 10 left", "Arthur inv 11 left")).toArray(String[]::new);
    /** Arthur founds a nation and sells two arrow turrets Merlin gives him for 200 resource points. */
    private static final String[] NATION_AND_POINTS = {"op Merlin", "join Merlin", "join Arthur", "Arthur /k nation create Camelot",
            "Merlin /k admin item turret arrow 2 Arthur", "Arthur /k sell"};

    /**
     * JUnit gives each test its own empty folder, so Play.run copies the sample server into it
     * unless the test has already done so.
     */
    @TempDir
    Path folder;

    /**
     * Setup lines and the test's lines run in one server session, in that order.
     */
    private String play(String[] before, String... lines) throws Exception {
        return Play.run(folder, Stream.concat(Stream.of(before), Stream.of(lines)).toArray(String[]::new));
    }

    @Test
    void showGivesMembersTheAdminLayoutAndOthersTheSummary() throws Exception {
        String out = Play.run(folder, "join Arthur", "join Carl", "Arthur /k show", "Carl /k show Avalon");
        expect(out, "[Arthur] --- Avalon --- (admin)", "[Arthur] King: Arthur", "[Arthur] Members: 1/10 Arthur",
                "[Arthur] Resource points: 0", "[Carl] --- Avalon ---", "[Carl] King: Arthur", "[Carl] Lands: 0/10");
        // Resource points belong only to the member layout, so Carl's summary must not have them.
        expectNot(out, "[Carl] Resource points");
        // No relation headings may appear anywhere when no relations are stored.
        for (String relation : new String[]{"Truces", "Allies", "Enemies"}) expectNot(out, relation);
    }

    @Test
    void showListsAStoredAllyOnce() throws Exception {
        // Copied by hand so the data can be edited first; Play.run then finds the plugins folder
        // and copies nothing.
        Play.copy(Path.of("example/server"), folder);
        Path kingdoms = folder.resolve("plugins/Kingdoms/data/kingdoms");
        // The first id is Avalon's file name, the second one names the added kingdom.
        String avalon = "345c61dc-056c-4d65-a738-43e175abbff9", brit = "0d0b5b4c-1111-4222-8333-444455556666";
        String json = Files.readString(kingdoms.resolve(avalon + ".json"));
        // The added kingdom is Avalon's file with its id and name swapped and, through
        // replaceFirst, its members array emptied.
        Files.writeString(kingdoms.resolve(brit + ".json"), json.replace(avalon, brit).replace("\"Avalon\"", "\"Brit\"")
                .replaceFirst("\"members\":\\[[^]]*]", "\"members\":[]"));
        // Only works while Avalon's file holds exactly "relations":{}; otherwise no ally is stored
        // and the expect fails.
        Files.writeString(kingdoms.resolve(avalon + ".json"), json.replace("\"relations\":{}", "\"relations\":{\"" + brit + "\":\"ALLY\"}"));
        String out = Play.run(folder, "join Arthur", "Arthur /k show");
        expect(out, "[Arthur] Resource points: 0 Bank: 0", "[Arthur] Allies: Brit");
        // Searching from one character after the first Allies fails the test if the heading is
        // printed twice.
        expectNot(out.substring(out.indexOf("Allies") + 1), "Allies");
    }

    @Test
    void topListsAPageOfKingdomsAndRefusesAMissingPage() throws Exception {
        // Page 5 lies past the last page, which holds only Avalon.
        expect(Play.run(folder, "join Arthur", "Arthur /k top", "Arthur /k top 5"),
                "[Arthur] --- Top kingdoms ---", "[Arthur] 1. Avalon - 5 might", "[Arthur] There is no page 5");
    }

    @Test
    void topHidesPacifistKingdoms() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        try (Stream<Path> files = Files.list(folder.resolve("plugins/Kingdoms/data/kingdoms"))) {
            // Turns every stored kingdom pacifist, so the top list has nothing and page 1 is
            // reported missing.
            for (Path file : (Iterable<Path>) files::iterator)
                Files.writeString(file, Files.readString(file).replace("\"pacifist\":false", "\"pacifist\":true"));
        }
        String out = Play.run(folder, "join Arthur", "Arthur /k top");
        expect(out, "[Arthur] There is no page 1");
        expectNot(out, "1. Avalon");
    }

    @Test
    void kingHandsTheCrownToAMember() throws Exception {
        // After the first command Arthur is no longer king, so his second try is refused.
        expect(play(BELLA_JOINS, "Arthur /k king Bella", "Bella /k show", "Arthur /k king Bella"),
                "[Bella] Arthur (King) made Bella the new king.", "[Bella] King: Bella", "[Arthur] Only the king can do this.");
    }

    @Test
    void promoteRaisesAMemberOneRankUpToTheLastPromotable() throws Exception {
        // Member becomes Knight, then Duke; a third promote is refused because the next rank is
        // king.
        expect(play(BELLA_JOINS, "Arthur /k promote Bella", "Arthur /k promote Bella", "Arthur /k promote Bella"),
                "[Bella] Arthur promoted Bella to Knight.", "[Bella] Arthur promoted Bella to Duke.", "[Arthur] Bella holds Duke; promoting further would make them king.");
    }

    @Test
    void demoteLowersAMemberOneRankButNotBelowTheLowest() throws Exception {
        // Bella, now Duke, cannot demote the king; Arthur's three demotes give Knight, Member,
        // then a refusal at the lowest rank.
        expect(play(BELLA_JOINS, "Arthur /k promote Bella", "Arthur /k promote Bella", "Bella /k demote Arthur",
                        "Arthur /k demote Bella", "Arthur /k demote Bella", "Arthur /k demote Bella"),
                "[Bella] You can't demote Arthur.", "[Bella] Arthur demoted Bella to Knight.",
                "[Bella] Arthur demoted Bella to Member.", "[Arthur] This player already has the lowest rank.");
    }

    @Test
    void requestJoinTellsTheKingOnceAndRefusesMembers() throws Exception {
        // Bella's second request is refused, and Arthur, already in Avalon, cannot ask to join.
        expect(Play.run(folder, "join Arthur", "join Bella", "Bella /k requestJoin Avalon", "Bella /k requestJoin Avalon", "Arthur /k requestJoin Avalon"),
                "[Arthur] Bella asked to join your kingdom.", "[Bella] You asked to join Avalon.",
                "[Bella] You already sent a join request to this kingdom.", "[Arthur] You are already in a kingdom.");
    }

    @Test
    void joinRequestsGuiAcceptsOnLeftClickAndDeniesOnRightClick() throws Exception {
        // Bella's request is accepted in the setup, so Carl's is the one in slot 0 that the right
        // click denies.
        String out = play(BELLA_JOINS, "join Carl", "Carl /k requestJoin Avalon", "Arthur /k joinRequests", "Arthur inv 0 right", "Arthur /k show");
        expect(out, "[Arthur] (inventory) Join requests", "[Bella] Your request to join Avalon", "was accepted by Arthur.",
                "[Carl] Your request to join Avalon", "was denied by Arthur.", "[Arthur] Members: 2/10 Arthur Bella");
        // Carl must not be listed as a member after Bella.
        expectNot(out, "Bella Carl");
    }

    @Test
    void aJoinRequestIsKeptThroughARestart() throws Exception {
        // The request is made before the restart and accepted after it, so slot 0 only holds it if
        // it was kept.
        expect(Play.run(folder, "join Bella", "Bella /k requestJoin Avalon", "restart", "join Arthur", "join Bella",
                        "Arthur /k joinRequests", "Arthur inv 0 left"),
                "> restart", "[Bella] Your request to join Avalon", "was accepted by Arthur.");
    }

    @Test
    void shieldIsRemovedAfterConfirmation() throws Exception {
        // Before the nation there is no shield; after founding it, removal needs the confirm step,
        // and afterwards no shield is left.
        expect(Play.run(folder, "join Arthur", "Arthur /k shield", "Arthur /k nation create Camelot", "Arthur /k shield",
                        "Arthur /k shield confirm", "Arthur /k shield"),
                "[Arthur] Your kingdom has no shield.", "[Arthur] Run /k shield confirm to remove your kingdom's shield.",
                "[Arthur] Arthur removed the kingdom's shield.", "[Arthur] Your kingdom has no shield.");
    }

    @Test
    void sellTurnsHeldKingdomItemsIntoResourcePoints() throws Exception {
        // Two turrets sell for 200, the stone is refused, and the 200 shows in the kingdom.
        expect(play(NATION_AND_POINTS, "Arthur hold STONE", "Arthur /k sell", "Arthur /k show"),
                "[Arthur] Sold 2x Arrow Turret (Dispenser) for 200.", "[Arthur] This item can't be sold.", "[Arthur] Resource points: 200");
    }

    @Test
    void tradableTellsTheWorthOfTheHeldItemAndTheList() throws Exception {
        // Holding diamonds, the header gives the worth of one, which matches the Diamond entry in
        // the list.
        expect(Play.run(folder, "join Arthur", "Arthur hold DIAMOND 3", "Arthur /k tradable"),
                "[Arthur] Tradable items (3/30), worth 10 each", "[Arthur] Diamond: 10", "[Arthur] Iron Ingot: 2");
    }

    @Test
    void inventoryShowsInvseeHoldersAndOperatorsAReadOnlyViewAndRefusesOthers() throws Exception {
        String out = Play.run(folder, "op Merlin", "join Merlin", "join Arthur", "join Carl", "Arthur hold STONE 5", "Carl /k inventory Arthur",
                "Arthur /k inventory Arthur", "Merlin /k inventory Arthur", "Merlin inv 36 shift", "Merlin inventory");
        // Carl has no kingdom; Arthur and the operator Merlin both see Arthur's inventory, and
        // Merlin's shift click is cancelled.
        expect(out, "[Carl] You are not in a kingdom.", "[Arthur] (inventory) Arthur's inventory",
                "[Merlin] (inventory) Arthur's inventory", "[Merlin]   slot 36: STONE x5",
                "cancelled");
        // The cancelled click must not move the stone into the first slot of Merlin's own
        // inventory.
        expectNot(out, "[Merlin]   slot 0: STONE");
    }

    @Test
    void sneakTogglesForSelfAndForOthersOnlyWithPermission() throws Exception {
        // Arthur toggles his own mode twice and is refused for Merlin; the operator Merlin
        // switches Arthur's mode.
        expect(Play.run(folder, "op Merlin", "join Merlin", "join Arthur", "Arthur /k sneak", "Arthur /k sneak", "Arthur /k sneak Merlin", "Merlin /k sneak Arthur"),
                "[Arthur] Sneak mode enabled.", "[Arthur] Sneak mode disabled.", "[Arthur] You don't have permission to change the sneak mode of others.",
                "[Merlin] Sneak mode enabled.");
    }

    @Test
    void pvpTogglesOrSetsForSelfAndForOthersOnlyWithPermission() throws Exception {
        // An explicit on sets rather than toggles, so giving it twice leaves PvP on both times.
        expect(Play.run(folder, "op Merlin", "join Merlin", "join Arthur", "Arthur /k pvp", "Arthur /k pvp", "Arthur /k pvp Merlin on",
                        "Merlin /k pvp Arthur on", "Merlin /k pvp Arthur on"),
                "[Arthur] PvP is now on.", "[Arthur] PvP is now off.", "[Arthur] You don't have permission to change the PvP of others.",
                "[Merlin] PvP is now on.", "[Merlin] PvP is now on.");
    }

    @Test
    void jailOpensTheJailOptionsForTheKingAndRefusesMembersWithoutThePermission() throws Exception {
        // Carl has no kingdom, Bella as a plain member lacks both the jail and invite permissions,
        // and Arthur gets the jail GUI with its options.
        expect(play(BELLA_JOINS, "join Carl", "Carl /k jail Arthur", "Bella /k jail Arthur", "Bella /k joinRequests", "Arthur /k jail Bella"),
                "[Carl] You are not in a kingdom.", "[Bella] You don't have the jail permission.",
                "[Bella] You don't have the invite permission.", "[Arthur] (inventory) Jail", "Cell", "Duration", "Bail", "Free hours", "Required items", "Done");
    }

    @Test
    void jailPutsTheMemberInTheCellAndKeepsHimThereAfterARestart() throws Exception {
        // Gives 1h in chat, confirms with slot 16, moves Bella to the spawn and runs 20 ticks,
        // then restarts and lets Bella rejoin.
        String out = play(JAILING, "Arthur say 1h", "Arthur inv 16 left", "tp Bella 0 64 0", "tick 20", "restart", "join Bella");
        // Bella's actionbar goes from Wilderness back to Avalon after the teleport, and after the
        // rejoin she is still told of the sentence and is in Avalon.
        expect(out, "> Arthur inv 10 left", "[Arthur] The player goes into the jail at 40, 63, 40.",
                "> Arthur inv 16 left", "[Bella] You've been jailed by Arthur for 1h", "[Bella] (actionbar) Avalon",
                "> tp Bella 0 64 0", "[Bella] (actionbar) Wilderness", "[Bella] (actionbar) Avalon",
                "> join Bella", "[Bella] You've been jailed by Arthur for 1h", "[Bella] (actionbar) Avalon");
        // As a separate expect, this message is ordered only before the teleport, not against
        // Bella's lines.
        expect(out, "[Arthur] Jailed Bella for 1h.", "> tp Bella 0 64 0");
    }

    @Test
    void unjailSendsTheJailedMemberToTheSpawn() throws Exception {
        String out = play(JAILING, "Arthur say 1h", "Arthur inv 16 left", "Arthur /k unjail Bella", "tick 40");
        expect(out, "> Arthur /k unjail Bella", "[Bella] (actionbar) Wilderness");
        // Cut at the unjail line so Avalon actionbars from the jailing itself do not count.
        expectNot(out.substring(out.indexOf("> Arthur /k unjail Bella")), "(actionbar) Avalon");
    }

    @Test
    void jailPeriodEndsOnItsOwn() throws Exception {
        // A one-second sentence; after the wait Bella's actionbar shows the Wilderness.
        String out = play(JAILING, "Arthur say 1s", "Arthur inv 16 left", "wait 40");
        expect(out, "[Arthur] Jailed Bella for 1s.", "> wait 40", "[Bella] (actionbar) Wilderness");
    }

    @Test
    void resourcePointsTransferMovesPointsBetweenKingdomAndNation() throws Exception {
        // Of 200 points, 5 go to the nation and 3 come back, leaving it 2, so 300 is refused and
        // the kingdom ends at 200 - 5 + 3 = 198.
        expect(play(NATION_AND_POINTS, "Arthur /k resourcepoints transfer nation 5", "Arthur /k resourcepoints transfer kingdom 3",
                        "Arthur /k resourcepoints transfer kingdom 300", "Arthur /k show"),
                "[Arthur] Transferred 5 resource points to your nation Camelot.", "[Arthur] Transferred 3 resource points from Camelot to your kingdom.",
                "[Arthur] Your nation only has 2 resource points.", "[Arthur] Resource points: 198");
    }

    @Test
    void resourcePointsTransferNeedsANation() throws Exception {
        // Arthur's kingdom has no nation here, so no transfer is possible.
        expect(Play.run(folder, "join Arthur", "Arthur /k resourcepoints transfer nation 5"), "[Arthur] Your kingdom is not in a nation.");
    }
}
