/*
 * Builds invasion scenarios from the sample server and plays them. `kingdoms` copies the sample
 * folder and adds Camlann as a text copy of Avalon, optionally enemies and optionally challenged;
 * `fast` rewrites invasions.yml for a quick capture; `champion` adds upgrade levels and then calls
 * `fast`. Each helper returns the folder, so calls nest, as in `fast(kingdoms(folder, ...), ...)`,
 * and `play` then runs `START` before the test's own lines. Every test reads the transcript for
 * the messages both kings get.
 */
package org.renvaro.managers.invasions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.renvaro.Play.expect;

/**
 * Invasions of Camlann (king Mordred), a second stored kingdom copied from Avalon (king Arthur) into the test's
 * folder; Merlin, an operator, claims the spawn chunk for Camlann, where Arthur stands.
 */
public class InvasionTest {
    public static final String AVALON = "345c61dc-056c-4d65-a738-43e175abbff9", CAMLANN = "d2c1e5a0-0000-4000-8000-000000000002";
    public static final String ARTHUR = "751f28ce-98ce-3ecf-b646-2edf179ac3ad", MORDRED = "a1fe204f-3b61-3307-9bca-87a62b107331";
    /**
     * Merlin claims the chunk he stands in for Camlann, then teleports to 100 64 100 so that he is
     * not counted in it afterwards.
     */
    static final String[] START = {"join Arthur", "join Mordred", "op Merlin", "join Merlin", "Merlin /k admin claim Camlann", "tp Merlin 100 64 100"};

    /**
     * The sample folder with Camlann; both kingdoms past their newbie protection. enemies: they are enemies and
     * Avalon has 100 resource points; challenged: Camlann was challenged by Avalon a minute ago.
     */
    public static Path kingdoms(Path folder, boolean enemies, boolean challenged) throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path data = folder.resolve("plugins/Kingdoms/data");
        Path avalon = data.resolve("kingdoms/" + AVALON + ".json");
        // Moving `since` back takes both kingdoms past newbie protection, because Camlann is
        // derived from this same text.
        String a = Files.readString(avalon).replace("\"since\":1797403551352", "\"since\":1600000000000");
        // Camlann is copied before the enemy edits, so it keeps Avalon's other fields, including
        // its 0 resource points.
        String c = a.replace(ARTHUR, MORDRED).replace("\"name\":\"Avalon\"", "\"name\":\"Camlann\"");
        if (enemies) {
            // The relation is written into both files, and only Avalon gets 100 resource points to
            // pay for the invasion.
            a = a.replace("\"relations\":{}", "\"relations\":{\"" + CAMLANN + "\":\"ENEMY\"}").replace("\"resourcePoints\":0", "\"resourcePoints\":100");
            c = c.replace("\"relations\":{}", "\"relations\":{\"" + AVALON + "\":\"ENEMY\"}");
        }
        // The challenge is recorded in Camlann's file under Avalon's id, timestamped one minute
        // before now.
        if (challenged) c = c.replace("\"challenges\":{}", "\"challenges\":{\"" + AVALON + "\":" + (System.currentTimeMillis() - 60000) + "}");
        Files.writeString(avalon, a);
        Files.writeString(data.resolve("kingdoms/" + CAMLANN + ".json"), c);
        // Mordred's player file is Arthur's with Avalon's id replaced by Camlann's, which makes
        // him Camlann's member.
        Files.writeString(data.resolve("players/" + MORDRED + ".json"), Files.readString(data.resolve("players/" + ARTHUR + ".json")).replace(AVALON, CAMLANN));
        return folder;
    }

    /**
     * invasions.yml without the countdown and with a capture goal of one tick; plunder: plunder mode (no champion).
     */
    static Path fast(Path folder, boolean plunder) throws Exception {
        // The replacements target exact texts of the bundled file; the four spaces before `goal`
        // pick the nested key, and a text that does not match is left as it is without any error.
        String yml = Files.readString(Path.of("src/main/resources/invasions.yml")).replace("seconds: 5", "seconds: 0").replace("    goal: 100", "    goal: 1");
        // With `(?m)`, `^` matches at a line start, so only a top-level `plunder:` block whose
        // next line is `  enabled: true` is turned off, which means champion mode.
        if (!plunder) yml = yml.replaceFirst("(?m)^plunder:\n  enabled: true", "plunder:\n  enabled: false");
        Files.writeString(folder.resolve("plugins/Kingdoms/invasions.yml"), yml);
        return folder;
    }

    public static String play(Path folder, String... lines) throws Exception {
        // `START` comes before the test's own lines in one array, so every script begins with
        // Camlann's claim.
        String[] all = new String[START.length + lines.length];
        System.arraycopy(START, 0, all, 0, START.length);
        System.arraycopy(lines, 0, all, START.length, lines.length);
        return Play.run(folder, all);
    }

    @Test
    void invadeCountsDownAndTellsBothKingdoms(@TempDir Path folder) throws Exception {
        String out = play(kingdoms(folder, true, true), "Arthur /k invade", "Arthur /k show", "wait 120");
        // The countdown runs off the main thread: its messages may come between the others.
        expect(out, "[Arthur] The invasion starts in 5 seconds.", "> wait 120", "[Arthur] The invasion starts in 1 seconds.");
        expect(out, "[Mordred] Arthur starts invading in 5 seconds!", "> wait 120", "[Mordred] Arthur starts invading in 1 seconds!");
        // Avalon had 100 resource points, and 50 after invading.
        expect(out, "[Arthur] You are invading Camlann.", "[Arthur] Arthur is invading Camlann at world, 0, 0!", "[Arthur] Resource points: 50");
        expect(out, "[Mordred] Arthur is invading your land!", "> wait 120", "[Mordred] Your land is being invaded by Arthur of Avalon!", "[Arthur] (bossbar) ");
    }

    @Test
    void duringMasswarOnlyInvadingWaitsForTheMassWarThatAnAdminStartsAndStops(@TempDir Path folder) throws Exception {
        Path yml = fast(kingdoms(folder, true, true), true).resolve("plugins/Kingdoms/invasions.yml");
        Files.writeString(yml, Files.readString(yml).replace("during-masswar-only: false", "during-masswar-only: true"));
        String out = play(folder, "listen org.renvaro.events.masswar.MassWarStartEvent", "listen org.renvaro.events.masswar.MassWarEndEvent",
                "Arthur /k invade", "Merlin /k admin masswar start 1h", "Arthur /k invade", "Merlin /k admin masswar stop");
        expect(out, "[Arthur] You can only invade during mass war.", "> Merlin /k admin masswar start 1h", "[listener] MassWarStartEvent",
                "> Arthur /k invade", "[Arthur] You are invading Camlann.", "> Merlin /k admin masswar stop", "[listener] MassWarEndEvent");
        expect(out, "[Arthur] A mass war has started! It ends in 1h.", "> Arthur /k invade", "[Arthur] The mass war has ended.");
    }

    @Test
    void invadeRefusedAgainstANeutralKingdom(@TempDir Path folder) throws Exception {
        String out = play(kingdoms(folder, false, true), "Arthur /k invade");
        expect(out, "[Arthur] You can't invade a kingdom you have a Neutral relation with.");
        Play.expectNot(out, "You are invading");
    }

    @Test
    void aCancelledInvasionGivesItsCostsBack(@TempDir Path folder) throws Exception {
        // Cancelling the pre-invade event stops the invasion, and Avalon is back at its full 100.
        String out = play(kingdoms(folder, true, true), "cancel org.renvaro.events.invasion.KingdomPreInvadeEvent", "Arthur /k invade", "Arthur /k show");
        expect(out, "> Arthur /k show", "[Arthur] Resource points: 100");
        Play.expectNot(out, "You are invading");
    }

    @Test
    void invadingSoonAfterTheOwnLastInvasionWeighsTheKingdomShieldNotTheNations(@TempDir Path folder) throws Exception {
        Path kingdoms = kingdoms(folder, true, true).resolve("plugins/Kingdoms"), avalon = kingdoms.resolve("data/kingdoms/" + AVALON + ".json");
        Files.writeString(kingdoms.resolve("invasions.yml"), Files.readString(Path.of("src/main/resources/invasions.yml")).replace("use-shield: true", "use-shield: false"));
        // A separate run creates the nation so that its file exists in `data/nations` before it is
        // edited.
        Play.run(folder, "join Arthur", "Arthur /k nation create Camelot");
        long now = System.currentTimeMillis();
        try (Stream<Path> nations = Files.list(kingdoms.resolve("data/nations"))) {
            Path nation = nations.findFirst().orElseThrow();
            // The nation gets a shield that began now and lasts an hour (3600000 ms), and its
            // `since` is moved back.
            Files.writeString(nation, Files.readString(nation).replaceFirst("\"since\":\\d+", "\"since\":1600000000000")
                    .replace("\"shieldSince\":0,\"shieldTime\":0", "\"shieldSince\":" + now + ",\"shieldTime\":3600000"));
        }
        // Avalon's own shield is cleared and its last invasion put one minute ago; the invasion
        // still goes ahead without a shield warning.
        Files.writeString(avalon, Files.readString(avalon).replaceFirst("\"shieldSince\":\\d+,\"shieldTime\":\\d+", "\"shieldSince\":0,\"shieldTime\":0")
                .replace("\"lastInvasion\":0", "\"lastInvasion\":" + (now - 60000)));
        String out = play(folder, "Arthur /k invade");
        expect(out, "[Arthur] You are invading Camlann.");
        Play.expectNot(out, "has a shield");
    }

    @Test
    void invadeWithAnExpiredShieldOfOwnIsNotWarned(@TempDir Path folder) throws Exception {
        Path avalon = kingdoms(folder, true, true).resolve("plugins/Kingdoms/data/kingdoms/" + AVALON + ".json");
        // Avalon's own shield started long ago and lasted one hour, so it has run out.
        Files.writeString(avalon, Files.readString(avalon).replace("\"shieldSince\":0,\"shieldTime\":0", "\"shieldSince\":1600000000000,\"shieldTime\":3600000"));
        String out = play(folder, "Arthur /k invade");
        expect(out, "[Arthur] You are invading Camlann.");
        Play.expectNot(out, "has a shield");
    }

    @Test
    void challengeInTheGuiIsToldToBothAndStartsLater(@TempDir Path folder) throws Exception {
        // Without a stored challenge, the first invade is refused; slot 10 of the challenge GUI
        // picks one hour, and challenging a second time is refused.
        String out = play(kingdoms(folder, true, false), "Arthur /k invade", "Arthur /k challenge Camlann", "Arthur inv 10 left",
                "Arthur /k invade", "Arthur /k challenge Camlann");
        expect(out, "[Arthur] You must challenge Camlann before invading it.",
                "[Arthur] (inventory) Challenge for how long?", "slot 10: 1 hour",
                "[Mordred] Your kingdom was challenged by Arthur of Avalon.", "[Arthur] Arthur challenged Camlann.",
                "[Arthur] Your challenge against Camlann starts in", "[Arthur] Your kingdom has already challenged this kingdom.");
    }

    @Test
    void plunderWithoutDefendersCapturesTheLand(@TempDir Path folder) throws Exception {
        // The logs GUI shows each entry's other kingdom.
        Path guis = Files.createDirectories(fast(kingdoms(folder, true, true), true).resolve("plugins/Kingdoms/languages/en/guis/structures/nexus"));
        // Adds a lore line to each log entry that shows the entry's other kingdom through a
        // placeholder.
        Files.writeString(guis.resolve("logs.yml"), Files.readString(Path.of("src/main/resources/languages/en/guis/structures/nexus/logs.yml"))
                .replace("\"&7%time%\"", "\"&7%time%\"\n      - \"&7Kingdom: %kingdoms_kingdom_name%\""));
        // Mordred teleports out of the chunk, so nothing defends it and the one-tick goal captures
        // the land for Avalon.
        String out = play(folder, "tp Mordred 100 64 100", "Arthur /k invade", "Arthur /k show", "Mordred /k show", "Mordred /k gui logs");
        expect(out, "[Arthur] (bossbar) ", "[Arthur] The invasion of Camlann by Avalon ended: success",
                "[Arthur] Lands: 1/10", "[Mordred] Lands: 0/10", "slot 0: kingdom-invaded x1 | ", " / Kingdom: Avalon");
    }

    @Test
    void ransackTakesTheLandFromTheDefenderOnly(@TempDir Path folder) throws Exception {
        String out = play(fast(kingdoms(folder, true, true), true), "tp Mordred 100 64 100", "Arthur /k ransack", "Arthur /k show", "Mordred /k show");
        // Ransack wins the land from Camlann without adding it to Avalon, so both end at 0 lands.
        expect(out, "[Arthur] The invasion of Camlann by Avalon ended: success", "[Arthur] Lands: 0/10", "[Mordred] Lands: 0/10");
    }

    @Test
    void defenderSurrendersTheInvasionInTheGui(@TempDir Path folder) throws Exception {
        // Mordred stays in the chunk: no majority, the plunder goes on.
        String out = play(fast(kingdoms(folder, true, true), true), "Arthur /k invade", "Mordred /k surrender", "Mordred inv 4 left",
                "Mordred inv 27 left", "Mordred /k show");
        // Slot 4 ends one's own invasion: Mordred leads none.
        expect(out, "[Mordred] (inventory) Surrender", "slot 27: Invaded by Avalon", "[Mordred] The invasion has already ended.",
                "[Mordred] The invasion of Camlann by Avalon ended: defender surrendered", "[Mordred] Lands: 0/10");
    }

    @Test
    void invaderSurrendersAtOnce(@TempDir Path folder) throws Exception {
        // The attacker's surrender ends the invasion at once, and Camlann keeps its land.
        String out = play(fast(kingdoms(folder, true, true), true), "Arthur /k invade", "Arthur /k surrender", "Mordred /k show");
        expect(out, "[Arthur] The invasion of Camlann by Avalon ended: attacker surrendered", "[Mordred] Lands: 1/10");
    }

    @Test
    void teleportToTheInvasionAfterTheCountdownUnlessHit(@TempDir Path folder) throws Exception {
        // The first teleport comes before any invasion; after 100 ticks the countdown ends in a
        // teleport, and a second try is cut short by Arthur's hit.
        String out = play(fast(kingdoms(folder, true, true), true), "Mordred /k teleport", "Arthur /k invade", "Mordred /k teleport",
                "tick 100", "Mordred /k teleport", "Arthur damage Mordred 1", "tick 100");
        expect(out, "[Mordred] You are not invading.", "> Arthur /k invade", "[Mordred] Teleporting in 4... Don't move.",
                "[Mordred] Teleporting in 1... Don't move.", "[Mordred] Teleported.",
                "> Arthur damage Mordred 1", "[Mordred] Teleport cancelled.");
        // Only the part after the hit is checked, since the first countdown did end in a teleport.
        Play.expectNot(out.substring(out.indexOf("> Arthur damage")), "Teleported.");
    }

    @Test
    void teleportToTheInvasionIsCancelledByMoving(@TempDir Path folder) throws Exception {
        // Walking away during the countdown cancels it, even though the 100 ticks then pass.
        String out = play(fast(kingdoms(folder, true, true), true), "Arthur /k invade", "Mordred /k teleport", "Mordred walk 3 64 0", "tick 100");
        expect(out, "[Mordred] Teleporting in 4... Don't move.", "> Mordred walk 3 64 0", "[Mordred] Teleport cancelled.");
        Play.expectNot(out, "[Mordred] Teleported.");
    }

    @Test
    void championDuelAndDamageCapChangeTheHits(@TempDir Path folder) throws Exception {
        // DEATH_DUEL: hits on the champion x1, its hits +5%; DAMAGE_CAP: at most 18 a hit.
        String out = play(champion(folder, "DEATH_DUEL", "DAMAGE_CAP"), "tp Mordred 100 64 100", "Arthur /k invade", "Arthur damage ZOMBIE 30", "ZOMBIE damage Arthur 4");
        // Arthur's 4 damage raised by 5% takes him from 20 to 20 − 4.2 = 15.8.
        expect(out, "[Arthur] (world) hit ZOMBIE", ": health 82.0", "(world) hit Arthur: health 15.8");
    }

    @Test
    void killingTheChampionWinsTheInvasion(@TempDir Path folder) throws Exception {
        // One hit of 1000 kills the champion, which wins the invasion in champion mode and gives
        // Avalon the land.
        String out = play(fast(kingdoms(folder, true, true), false), "tp Mordred 100 64 100", "Arthur /k invade", "Arthur damage ZOMBIE 1000", "Arthur /k show");
        expect(out, "[Arthur] The invasion of Camlann by Avalon ended: success", ": died", "[Arthur] Lands: 1/10");
    }

    @Test
    void theChampionDropsNothingOnDeath(@TempDir Path folder) throws Exception {
        String out = play(fast(kingdoms(folder, true, true), false), "tp Mordred 100 64 100", "Arthur /k invade", "Arthur damage ZOMBIE 1000");
        // The champion's death must drop no items and no experience.
        expect(out, "> Arthur damage ZOMBIE 1000", "[world] ZOMBIE ", " dropped [], 0 exp", ": died");
    }

    /**
     * Camlann with these champion upgrades at level 1 (and nexus guards, for reinforcements), in champion mode.
     */
    static Path champion(Path folder, String... upgrades) throws Exception {
        // Nexus guards are raised to level 1 for the reinforcements, along with each named
        // upgrade; an upgrade whose `"NAME":0` text is absent is skipped without any error.
        Path camlann = kingdoms(folder, true, true).resolve("plugins/Kingdoms/data/kingdoms/" + CAMLANN + ".json");
        String json = Files.readString(camlann).replace("\"kingdoms:NEXUS_GUARDS\":0", "\"kingdoms:NEXUS_GUARDS\":1");
        for (String upgrade : upgrades) json = json.replace("\"" + upgrade + "\":0", "\"" + upgrade + "\":1");
        Files.writeString(camlann, json);
        return fast(folder, false);
    }

    @Test
    void championDragsAFarInvaderBackAndCallsReinforcements(@TempDir Path folder) throws Exception {
        // Arthur is teleported out of Camlann's chunk; after 20 ticks the action bar shows him
        // back in it, because DRAG pulled him back.
        String out = play(champion(folder, "DRAG", "REINFORCEMENTS"), "tp Mordred 100 64 100", "Arthur /k invade", "tp Arthur 40 64 40", "tick 20",
                "Arthur damage ZOMBIE 1000", "Arthur damage ZOMBIE 1");
        // After the champion dies, the next hit lands on a zombie with 20 − 1 = 19 health, one of
        // the reinforcements.
        expect(out, "> tp Arthur 40 64 40", "[Arthur] (actionbar) Wilderness", "> tick 20", "[Arthur] (actionbar) Camlann (enemy)",
                "ended: success", ": died", "> Arthur damage ZOMBIE 1", "[Arthur] (world) hit ZOMBIE", ": health 19.0");
    }

    @Test
    void championPlowsTheBlocksAroundIt(@TempDir Path folder) throws Exception {
        // Stones are stacked at 1, 1 and at 8, 8; after the invasion, the block at 1 64 1 near the
        // champion is gone, while the one at 8 64 8 can still be broken.
        String out = play(champion(folder, "PLOW"), "Mordred hold STONE 10", "Mordred place 1 63 1", "Mordred place 1 64 1", "Mordred place 8 63 8",
                "Mordred place 8 64 8", "tp Mordred 100 64 100", "Arthur /k invade", "tick 20", "tp Mordred 1 64 3", "Mordred break 1 64 1", "Mordred break 8 64 8");
        expect(out, "placed STONE at 1 64 1", "> tick 20", "[Mordred] (world) nothing to break at 1 64 1", "[Mordred] (world) broke STONE at 8 64 8");
    }
}
