/*
 * Plays nation command scripts on a server folder rebuilt for every test and checks the replies
 * each player sees. play copies the sample server, derives Brit and Cornwall from Avalon's stored
 * kingdom and player files with name-based UUIDs, writes config.yml from the bundled default with
 * the test's edits, and then runs the script. CAMELOT brings the three kings online and has Arthur
 * found Camelot, and with appends each test's own lines to it. Tests without config edits use the
 * one-argument play.
 */
package org.renvaro.commands.nation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * The nation commands (/k nation ...), played on the sample server with two more stored kingdoms: Brit (king Bella)
 * and Cornwall (king Carl), beside Avalon (king Arthur).
 */
class NationCommandsTest {
    /**
     * JUnit gives each test an empty folder, and play fills it anew on every call.
     */
    @TempDir
    Path folder;

    /** The sample server plus Brit and Cornwall; config.yml is the bundled one with the edits (old, new, ...). */
    private String play(String[] config, String... lines) throws Exception {
        // The sample server goes in first, so Avalon and Arthur's stored files exist to be copied
        // below.
        Play.copy(Path.of("example/server"), folder);
        Path data = folder.resolve("plugins/Kingdoms/data");
        // These two ids are the text replaced in the copies, so the new kingdoms and kings get ids
        // of their own.
        String avalon = "345c61dc-056c-4d65-a738-43e175abbff9", arthur = "751f28ce-98ce-3ecf-b646-2edf179ac3ad";
        String kingdom = Files.readString(data.resolve("kingdoms/" + avalon + ".json"));
        String player = Files.readString(data.resolve("players/" + arthur + ".json"));
        for (String[] k : new String[][]{{"Brit", "Bella"}, {"Cornwall", "Carl"}}) {
            // Name-based UUID of "OfflinePlayer:" plus the king's name, so Bella and Carl get the
            // same ids on every run.
            String king = UUID.nameUUIDFromBytes(("OfflinePlayer:" + k[1]).getBytes(StandardCharsets.UTF_8)).toString();
            // The kingdom id comes from the kingdom name alone, so Brit and Cornwall also keep
            // fixed ids.
            String id = UUID.nameUUIDFromBytes(k[0].getBytes(StandardCharsets.UTF_8)).toString();
            // Arthur's id becomes the new king's, then Avalon's id becomes the new kingdom's, then
            // the quoted name is swapped. The quotes limit the rename to the exact JSON string
            // "Avalon".
            Files.writeString(data.resolve("kingdoms/" + id + ".json"),
                    kingdom.replace(arthur, king).replace(avalon, id).replace("\"Avalon\"", "\"" + k[0] + "\""));
            // The king's player file is Arthur's, with the kingdom id pointing at the new kingdom.
            Files.writeString(data.resolve("players/" + king + ".json"), player.replace(avalon, id));
        }
        String yml = Files.readString(Path.of("src/main/resources/config.yml"));
        // The config edits come in old, new pairs, such as "create-nation: 0" to "create-nation:
        // 100". Each pair replaces every match, and the count must be even.
        for (int i = 0; i < config.length; i += 2) yml = yml.replace(config[i], config[i + 1]);
        Files.writeString(folder.resolve("plugins/Kingdoms/config.yml"), yml);
        return Play.run(folder, lines);
    }

    private String play(String... lines) throws Exception {
        // Plays with the bundled config unchanged.
        return play(new String[0], lines);
    }

    /**
     * Setup shared by most tests: Arthur, Bella and Carl are online and Arthur founds Camelot.
     */
    private static final String[] CAMELOT = {"join Arthur", "join Bella", "join Carl", "Arthur /k nation create Camelot"};

    /**
     * Returns a new array holding first followed by more, so CAMELOT itself is never changed.
     */
    private static String[] with(String[] first, String... more) {
        String[] all = new String[first.length + more.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    @Test
    void kingCreatesANationAfterConfirmingItsCost() throws Exception {
        // With the cost set to 100, Bella and a penniless Arthur are only told the price. After
        // getting 150, Arthur's first create asks for confirmation and the second founds Camelot.
        String out = play(new String[]{"create-nation: 0", "create-nation: 100"},
                "join Arthur", "join Bella", "Bella /k nation create Camelot", "Arthur /k nation create Camelot",
                "eco Arthur 150", "Arthur /k nation create Camelot", "Arthur /k nation create Camelot",
                "Arthur /k nation show", "Arthur /k nation bank deposit 50", "Arthur /k shield");
        expect(out, "[Bella] Creating a nation costs 100.", "[Arthur] Creating a nation costs 100.",
                "Run the command again to confirm.", "[Bella] Arthur of Avalon founded the nation Camelot!",
                "[Arthur] --- Camelot ---", "Kingdoms: Avalon", "Balance: 0",
                "[Arthur] Run /k shield confirm to remove your kingdom's shield.");
        // Bella's attempt must never found a nation.
        expectNot(out, "[Bella] Bella of Brit founded");
    }

    @Test
    void renamingANationIsAnnouncedThenCoolsDown() throws Exception {
        // "Lo" has 2 characters, below the minimum of 3. Logres succeeds, and Benwick then runs
        // into the rename cooldown, so show still says Logres.
        String out = play(with(CAMELOT, "Arthur /k nation rename Lo", "Arthur /k nation rename Logres",
                "Arthur /k nation rename Benwick", "Arthur /k nation show"));
        expect(out, "[Arthur] The name must be 3 to 16 characters long.", "[Bella] Arthur renamed the nation to Logres.",
                "[Arthur] You can rename the nation again in", "[Arthur] --- Logres ---");
    }

    @Test
    void aNationWhoseRenameIsCancelledIsFoundByItsOldNameOnly() throws Exception {
        // Cancelling the rename event keeps the old name, so Logres is not found and Camelot is.
        String out = play(with(CAMELOT, "cancel org.renvaro.events.general.GroupRenameEvent", "Arthur /k nation rename Logres",
                "Carl /k nation show Logres", "Carl /k nation show Camelot"));
        expect(out, "[Carl] Nation not found: Logres", "> Carl /k nation show Camelot", "[Carl] --- Camelot ---");
    }

    @Test
    void taggingANationIsPaidFromItsBank() throws Exception {
        // Tag and rename each cost 10 from the nation bank. 15 deposited minus 10 for CAM leaves
        // 5, too little for CML. With both events cancelled, the next deposit of 20 makes the bank
        // 25 and nothing is charged.
        String out = play(new String[]{"tag-kingdom: 0", "tag-kingdom: 10", "rename-nation: 0", "rename-nation: 10"}, with(CAMELOT,
                "Arthur /k nation tag CAM", "eco Arthur 100", "Arthur /k nation bank deposit 15",
                "Arthur /k nation tag C4!", "Arthur /k nation tag CAM", "Arthur /k nation tag CML", "Arthur /k nation show",
                "cancel org.renvaro.events.general.GroupTagRenameEvent", "cancel org.renvaro.events.general.GroupRenameEvent",
                "Arthur /k nation bank deposit 20", "Arthur /k nation tag CML", "Arthur /k nation rename Logres", "Arthur /k nation show"));
        expect(out, "[Arthur] Changing the tag costs 10.", "[Arthur] A tag may not contain symbols.",
                "[Arthur] Nation tag set to CAM", "[Arthur] Changing the tag costs 10.", "Bank: 5", "Bank: 25");
        // The cancelled rename must not be announced.
        expectNot(out, "renamed the nation to Logres");
    }

    @Test
    void capitalKingDisbandsTheNationByRepeatingTheCommand() throws Exception {
        // Only Arthur, king of the capital, can disband, and it takes the command twice. Carl, who
        // is outside the nation, is told too.
        String out = play(with(CAMELOT, "Arthur /k nation invite Brit", "Bella /k nation accept Camelot",
                "Bella /k nation disband", "Arthur /k nation disband", "Arthur /k nation disband", "Bella /k nation show"));
        expect(out, "[Bella] Only the king of the capital can disband the nation.",
                "[Arthur] Run the command again to disband your nation.", "[Arthur] You disbanded your nation.",
                "[Carl] Arthur disbanded the nation Camelot.", "[Bella] Your kingdom is not in a nation.");
    }

    @Test
    void aKingdomJoiningAnotherNationKeepsNoRankOfItsOldOne() throws Exception {
        // After Camelot is disbanded, Avalon joins Kernow without keeping any nation rank from
        // Camelot, so its kick is refused.
        String out = play(with(CAMELOT, "Arthur /k nation disband", "Arthur /k nation disband", "Carl /k nation create Kernow",
                "Arthur /k nation join Kernow", "Arthur /k nation kick Cornwall"));
        expect(out, "[Arthur] Avalon has joined the nation Kernow.", "[Arthur] You don't have the kick permission.");
        expectNot(out, "kicked Cornwall");
    }

    @Test
    void disbandingThroughTheConfirmMenu() throws Exception {
        // With the menu on, a click on slot 15 leaves Camelot standing, and the click on the
        // Disband button in slot 11 ends it.
        String out = play(new String[]{"use-gui: false", "use-gui: true"}, with(CAMELOT,
                "Arthur /k nation disband", "Arthur inv 15 left", "Arthur /k nation show",
                "Arthur /k nation disband", "Arthur inv 11 left", "Arthur /k nation show"));
        expect(out, "[Arthur] (inventory) Disband your nation?", "slot 11: Disband", "> Arthur /k nation show",
                "[Arthur] --- Camelot ---", "[Arthur] You disbanded your nation.", "[Arthur] Your kingdom is not in a nation.");
    }

    @Test
    void memberKingdomLeavesButTheCapitalCannot() throws Exception {
        // The trailing newline checks that Avalon is the last kingdom on the line after Brit
        // leaves.
        String out = play(with(CAMELOT, "Arthur /k nation invite Brit", "Bella /k nation accept Camelot",
                "Arthur /k nation leave", "Bella /k nation leave", "Arthur /k nation show"));
        expect(out, "[Arthur] The capital can't leave its nation; disband it instead.",
                "[Arthur] Bella took Brit out of the nation.", "[Arthur] Kingdoms: Avalon \n");
    }

    @Test
    void kickedKingdomAndNationAreTold() throws Exception {
        // Carl, a plain member, cannot kick. Arthur cannot kick an unknown kingdom or his own, but
        // can kick Cornwall, whose king is then told.
        String out = play(with(CAMELOT, "Carl /k nation join Camelot", "Carl /k nation kick Avalon", "Arthur /k nation kick Nowhere",
                "Arthur /k nation kick Avalon", "Arthur /k nation kick Cornwall", "Carl /k nation show"));
        expectNot(out, "internal error");
        expect(out, "[Carl] You don't have the kick permission.", "[Arthur] Kingdom not found: Nowhere", "[Arthur] You can't kick your own kingdom.",
                "[Carl] Your kingdom was kicked out of Camelot by Arthur of Avalon.",
                "[Arthur] Arthur kicked Cornwall out of the nation.", "[Carl] Your kingdom is not in a nation.");
    }

    @Test
    void showGivesMembersTheAdminViewAndOthersThePublicOne() throws Exception {
        // Members and the console get the admin view. Bella, outside Camelot, gets the title line
        // with nothing after it, and Carl has no nation to show.
        String out = play(with(CAMELOT, "Bella /k nation create Britannia", "Arthur /k nation enemy Britannia",
                "Arthur /k nation show", "Bella /k nation show Camelot", "Carl /k nation show", "console /k nation show Camelot"));
        expect(out, "[Arthur] --- Camelot --- (admin)", "[Arthur] King: Arthur", "[Arthur] Resource points: 0 Bank: 0",
                "[Arthur] Enemies: Britannia", "[Bella] --- Camelot ---\n", "[Bella] Enemies: Britannia",
                "[Carl] Your kingdom is not in a nation.", "[console] --- Camelot --- (admin)", "[console] Enemies: Britannia");
    }

    @Test
    void topListsNationsByPage() throws Exception {
        // With two nations, a page 2 does not exist, and a non-numeric page is rejected.
        String out = play(with(CAMELOT, "Bella /k nation create Britannia",
                "Carl /k nation top", "Carl /k nation top 2", "Carl /k nation top x"));
        expect(out, "[Carl] Loading the top nations...", "[Carl] --- Top nations ---", "Camelot - 1 kingdoms",
                "[Carl] --- Page 1", "[Carl] There is no page 2", "[Carl] Invalid number: x");
    }

    @Test
    void moneyMovesBetweenPlayerAndNationBank() throws Exception {
        // Arthur's 100 minus the 60 deposit leaves 40, and the second 60 is refused. Withdrawing
        // 70 exceeds the bank's 60, Carl lacks permission, and withdrawing 20 leaves Arthur 60 and
        // the bank 40.
        String out = play(with(CAMELOT, "Carl /k nation join Camelot", "eco Arthur 100",
                "Arthur /k nation bank deposit 60", "Arthur /k nation bank deposit 60", "Arthur /k nation bank withdraw 70",
                "Carl /k nation bank withdraw 10", "Arthur /k nation bank withdraw 20", "Arthur /k nation show"));
        expect(out, "Balance: 40", "[Arthur] You don't have", "[Arthur] The nation bank doesn't have 70.",
                "[Carl] You don't have the withdraw permission.", "Withdrew 20", "Balance: 60", "Bank: 40");
    }

    @Test
    void promotingAndDemotingNationRanks() throws Exception {
        // Carl climbs from Member to Knight to Duke, then steps back down to Knight and Member,
        // and the third demote finds nothing lower.
        String out = play(with(CAMELOT, "Carl /k nation join Camelot", "Carl /k nation promote Arthur",
                "Arthur /k nation promote Carl", "Arthur /k nation promote Carl", "Arthur /k nation promote Carl",
                "Arthur /k nation demote Carl", "Arthur /k nation demote Carl", "Arthur /k nation demote Carl"));
        expect(out, "[Carl] You don't have the manage-ranks permission.", "[Carl] Arthur promoted Carl to the nation rank Knight.",
                "[Carl] Arthur promoted Carl to the nation rank Duke.", "> Arthur /k nation demote",
                "[Carl] Arthur demoted Carl to Knight.", "[Carl] Arthur demoted Carl to Member.",
                "[Arthur] Carl already has the lowest nation rank.");
    }

    @Test
    void capitalMovesToAMemberKingdomWithTheTopRank() throws Exception {
        // Once the capital moves to Cornwall, Carl is king of the nation and Arthur loses the
        // right to disband.
        String out = play(with(CAMELOT, "Carl /k nation join Camelot", "Carl /k nation capital Avalon",
                "Arthur /k nation capital Cornwall", "Arthur /k nation show", "Carl /k nation promote Arthur",
                "Arthur /k nation disband"));
        expect(out, "[Carl] Only the king of the capital can move the capital.",
                "[Carl] Cornwall is now the capital of Camelot.", "[Arthur] King: Carl",
                "[Arthur] Carl promoted Arthur to the nation rank Knight.",
                "[Arthur] Only the king of the capital can disband the nation.");
    }

    @Test
    void revokingARelationTellsBothNations() throws Exception {
        // Carl, a member without the nation permission, can neither declare nor revoke. Bella's
        // second revoke finds no relation, and Camelot's show lists no truces afterwards.
        String out = play(with(CAMELOT, "Bella /k nation create Britannia", "Carl /k nation join Camelot",
                "Carl /k nation enemy Britannia", "Arthur /k nation truce Britannia", "Bella /k nation truce Camelot",
                "Carl /k nation revoke Britannia", "Bella /k nation revoke Camelot", "Bella /k nation revoke Camelot",
                "Arthur /k nation show"));
        expect(out, "> Carl /k nation enemy", "[Carl] You don't have the nation permission.", "> Carl /k nation revoke",
                "[Carl] You don't have the nation permission.", "[Bella] You revoked your relation with Camelot.",
                "[Arthur] Britannia revoked its relation with your nation.",
                "[Bella] Your nation has no relation with Camelot.", "[Arthur] --- Camelot --- (admin)");
        expectNot(out, "Truces");
    }

    @Test
    void allyRequestIsAcceptedByAskingBackEnemyIsSetAtOnce() throws Exception {
        // The ally limit is raised to 1. Britannia asking back for ally accepts Camelot's request,
        // the second ally request is refused by the limit, and enemy takes effect at once.
        String out = play(new String[]{"    ally: 0", "    ally: 1"}, with(CAMELOT, "Bella /k nation create Britannia",
                "Carl /k nation create Kernow", "Arthur /k nation ally Britannia", "Bella /k nation truce Camelot",
                "Bella /k nation ally Camelot", "Arthur /k nation ally Kernow", "Arthur /k nation enemy Kernow",
                "Arthur /k nation show"));
        expect(out, "[Arthur] Sent a ally request to Britannia.", "[Bella] Camelot asks your nation for a ally relation.",
                "[Bella] Camelot already asked your nation for a Ally relation.",
                "[Arthur] Britannia and Camelot now have a ally relation.", "[Arthur] Your nation can have at most 1 ally",
                "[Carl] Camelot and Kernow now have a enemy relation.", "[Arthur] Allies: Britannia", "Enemies: Kernow");
    }

    @Test
    void invitedKingdomAcceptsAndJoins() throws Exception {
        // Accepting before any invite fails. After Arthur invites Brit, Bella's accept makes Brit
        // a member.
        String out = play(with(CAMELOT, "Bella /k nation accept Camelot", "Arthur /k nation invite Brit",
                "Bella /k nation accept Camelot", "Bella /k nation show"));
        expect(out, "[Bella] Your kingdom has no invitation from Camelot.",
                "[Bella] Camelot invited your kingdom. Use /k nation accept Camelot",
                "[Arthur] Brit has joined the nation Camelot.", "[Bella] --- Camelot --- (admin)");
    }

    @Test
    void aNationInvitationIsKeptThroughARestart() throws Exception {
        // The invitation sent before the restart can still be accepted after it.
        expect(play(with(CAMELOT, "Arthur /k nation invite Brit", "restart", "join Bella", "Bella /k nation accept Camelot")),
                "> restart", "[Bella] Brit has joined the nation Camelot.");
    }

    @Test
    void kingdomJoinsAnOpenNation() throws Exception {
        // An unknown nation is reported, and Camelot, which needs no invitation here, takes
        // Cornwall in at once.
        String out = play(with(CAMELOT, "Carl /k nation join Nowhere", "Carl /k nation join Camelot", "Carl /k nation show"));
        expect(out, "[Carl] Nation not found: Nowhere", "[Arthur] Cornwall has joined the nation Camelot.",
                "[Carl] --- Camelot --- (admin)");
    }

    @Test
    void declinedInvitationIsToldToTheNation() throws Exception {
        // After declining, the invitation is gone, so a later accept finds none.
        String out = play(with(CAMELOT, "Arthur /k nation invite Cornwall", "Carl /k nation decline Camelot",
                "Carl /k nation accept Camelot"));
        expect(out, "[Carl] Declined the invitation of Camelot.", "[Arthur] Cornwall declined the invitation to your nation.",
                "[Carl] Your kingdom has no invitation from Camelot.");
    }

    @Test
    void nationSpawnIsSetOnOwnLandVisitedAndRemoved() throws Exception {
        // Setting the spawn fails until Merlin claims chunk 0, 0 for Avalon. Arthur then teleports
        // away and the spawn brings him back, until unsetspawn removes it.
        String out = play("join Arthur", "op Merlin", "join Merlin", "Arthur /k nation create Camelot",
                "Arthur /k nation setspawn", "Merlin /k admin claim Avalon", "Arthur /k nation setspawn",
                "tp Arthur 100 64 100", "Arthur /k nation spawn", "Arthur /k nation unsetspawn", "Arthur /k nation spawn");
        expect(out, "[Arthur] The nation spawn can only be set on your kingdom's land.",
                "[Arthur] Arthur set the home of Camelot at 0, 64, 0.",
                "[Arthur] Teleported to the spawn of Camelot.", "[Arthur] Arthur removed the spawn of your nation.",
                "[Arthur] Your nation has no spawn.");
    }
}
