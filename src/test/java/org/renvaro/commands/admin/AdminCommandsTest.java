/*
 * Runs scripted server sessions through Play.run in a fresh temporary folder and checks the
 * returned transcript of admin command replies with expect and expectNot. Most tests go through
 * play, which puts the MERLIN lines first. Tests that need stored data first copy the sample
 * server into the folder, then edit its JSON or YAML files as text before playing. The fsck tests
 * plant one fault per kind of stored data, then run a report pass, a fix pass and a final pass.
 * The PostgreSQL test runs only when its environment variable is set, and drops its tables in a
 * finally block.
 */
package org.renvaro.commands.admin;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * The admin commands (jobs J42-J54) played on the sample server by the operator Merlin; Arthur is the king of Avalon.
 */
class AdminCommandsTest {
    /**
     * Session prefix for play: Arthur joins, Merlin is made an operator and then joins. Tests that
     * need Arthur himself as operator call Play.run directly and skip this prefix.
     */
    private static final String[] MERLIN = {"join Arthur", "op Merlin", "join Merlin"};

    /**
     * JUnit hands each test a new empty directory, so a claim, nation or edited file from one test
     * never reaches another.
     */
    @TempDir
    Path folder;

    /**
     * Concatenates MERLIN and the test's lines into one array, so setup and test steps run in a
     * single session and share its state.
     */
    private String play(String... lines) throws Exception {
        return Play.run(folder, Stream.concat(Stream.of(MERLIN), Stream.of(lines)).toArray(String[]::new));
    }

    @Test
    void claimTakesTheChunkForTheKingdomAndShowsItOnce() throws Exception {
        // The repeated claim of the same chunk must be refused, and Bella, who was never opped,
        // gets the permission reply instead of a claim.
        String out = play("Merlin /k admin claim Avalon", "Merlin /k admin claim Avalon", "join Bella", "Bella /k admin claim Avalon");
        expect(out, "[Merlin] Claimed 0, 0 for Avalon.", "[Merlin] (actionbar) Avalon", "[Merlin] This land is already claimed by Avalon.",
                "[Bella] You don't have permission to use this command.");
        // After the claim, Merlin's action bar must never fall back to Wilderness anywhere in the
        // transcript.
        expectNot(out, "[Merlin] (actionbar) Wilderness");
    }

    @Test
    void unclaimFreesTheChunkUnderTheAdmin() throws Exception {
        // The second unclaim finds nothing left to free, and show then reports Avalon with Lands:
        // 0/10.
        expect(play("Merlin /k admin claim Avalon", "Merlin /k admin unclaim", "Merlin /k admin unclaim", "Merlin /k show Avalon"),
                "[Merlin] Unclaimed 0, 0 from Avalon.", "[Merlin] This land is not claimed.", "[Merlin] Lands: 0/10");
    }

    @Test
    void unclaimAllFreesEveryLandOfTheKingdom() throws Exception {
        // At x 20 Merlin stands in chunk 1, 0 (20 / 16 rounds down to 1), so the two claims cover
        // two chunks and the console's unclaim all frees 2 lands.
        expect(play("Merlin /k admin claim Avalon", "tp Merlin 20 64 0", "Merlin /k admin claim Avalon",
                        "console /k admin unclaim all Avalon", "Merlin /k show Avalon"),
                "[Merlin] Claimed 1, 0 for Avalon.", "[console] Unclaimed 2 lands.", "[Merlin] Lands: 0/10");
    }

    @Test
    void itemStructureGivesTheStyleItemToAMemberOfAKingdom() throws Exception {
        // One success (2 outposts to Arthur), then four refusals in order: the unknown style foo,
        // the style nexus that has no item, amount 0, and a call without amount or target.
        expect(play("Merlin /k admin item structure outpost 2 Arthur", "Arthur inventory", "Merlin /k admin item structure foo",
                        "Merlin /k admin item structure nexus", "Merlin /k admin item structure outpost 0 Arthur", "Merlin /k admin item structure outpost"),
                "[Merlin] Gave 2x outpost to Arthur.", "[Arthur]   slot 0: Outpost x2", "[Merlin] Unknown structure style foo. Styles: ",
                "[Merlin] The style nexus has no item.", "[Merlin] Invalid amount: 0", "[Merlin] The target must be in a kingdom.");
    }

    @Test
    void itemTurretGivesTheStyleItem() throws Exception {
        // A non-numeric amount is rejected as a number, and the console without a target player
        // gets the usage line.
        expect(play("Merlin /k admin item turret arrow 3 Arthur", "Arthur inventory", "Merlin /k admin item turret arrow x Arthur",
                        "console /k admin item turret arrow"),
                "[Merlin] Gave 3x arrow to Arthur.", "[Arthur]   slot 0: Arrow Turret x3", "[Merlin] Invalid number: x",
                "[console] Usage: /k admin item turret");
    }

    @Test
    void itemResourcePointsChangesTheKingdomsPointsNeverBelowZero() throws Exception {
        // Points never drop below zero. From 100, a change of -500 is cut to -100 and leaves 0,
        // and the reply reports the applied -100, not the requested -500.
        expect(play("Merlin /k admin item resourcepoints 100 Arthur", "Merlin /k admin item resourcepoints -500 Arthur",
                        "Merlin /k admin item resourcepoints abc Arthur", "Merlin /k admin item resourcepoints 5"),
                "[Merlin] Changed the resource points of Avalon by 100: 100", "[Merlin] Changed the resource points of Avalon by -100: 0",
                "[Merlin] Invalid number: abc", "[Merlin] The target must be in a kingdom.");
    }

    @Test
    void itemInjectAndEditorTurnTheHeldItemIntoAKingdomItemAndEditIt() throws Exception {
        // Arthur is the operator here. Editing plain stone fails, inject turns the held stack into
        // an outpost item, and editor then reads Structure, sets Name and reads Name back, before
        // an unknown turret style is refused.
        expect(Play.run(folder, "join Arthur", "op Arthur", "Arthur hold STONE 3", "Arthur /k admin item editor Name",
                        "Arthur /k admin item inject structure outpost", "Arthur /k admin item editor Structure",
                        "Arthur /k admin item editor Name Excalibur", "Arthur /k admin item editor Name", "Arthur /k admin item inject turret nope"),
                "[Arthur] Hold a kingdom item in your main hand.", "[Arthur] The held item is now a outpost item.",
                "[Arthur] Structure: outpost", "[Arthur] Set Name to Excalibur.", "[Arthur] Name: Excalibur", "[Arthur] Unknown turret style nope.");
    }

    @Test
    void hologramRemovesTheInvisibleArmorStandsAround() throws Exception {
        // The stone at 0 63 0 in the claimed chunk becomes the nexus by a right click after /k
        // nexus. Merlin then stands one block away, so the nexus holograms fall inside radius 10
        // on both runs.
        String out = play("Merlin /k admin claim Avalon", "Arthur hold STONE", "Arthur place 0 63 0", "Arthur /k nexus", "Arthur click right 0 63 0",
                "tp Merlin 1 64 1", "Merlin /k admin hologram 10", "Merlin /k admin hologram 10");
        expect(out, "[Arthur] The nexus was placed", "[Merlin] Removed ", "[Merlin] Removed 0 holograms.");
        // Everything before the final "Removed 0" must not contain it, so the first run removed at
        // least one hologram and only the second found none.
        expectNot(out.substring(0, out.lastIndexOf("Removed 0")), "Removed 0");
    }

    @Test
    void benchmarkClaimsChunksAroundTheNexusPlacesTurretsSpawnsZombiesAndLogsTheWholeTpsLine() throws Exception {
        // tick 700 advances the server far enough for the benchmark to claim chunks, spawn
        // entities and log the TPS line.
        String out = play("Merlin /k admin claim Avalon", "Arthur hold STONE", "Arthur place 0 63 0", "Arthur /k nexus", "Arthur click right 0 63 0",
                "Merlin /k admin benchmark 1 16 1", "tick 700");
        expect(out, "Chosen kingdom for benchmark: Avalon", "Generating with a radius of 25", "Chunk Prepration Progress: 5/25",
                "[console] TPS from last 1m: ", "Chunk Prepration Progress: 25/25", "Spawned entites: 10/25", "Done, open fire");
        // The 15m field is the last value of the TPS line. It must be a plain decimal, such as 20
        // or 19.95, so the line is logged in full and not cut off.
        Matcher tps = Pattern.compile("TPS from last 1m: .*, 15m: (.*)").matcher(out);
        assertTrue(tps.find() && tps.group(1).matches("\\d+(\\.\\d+)?"), out);
    }

    @Test
    void fsckReportsABrokenMemberListAndFixesIt() throws Exception {
        // A member id is spliced in at the start of Avalon's members array, so the kingdom lists a
        // player whose own data does not place him in it.
        Play.copy(Path.of("example/server"), folder);
        Path kingdom = folder.resolve("plugins/Kingdoms/data/kingdoms/345c61dc-056c-4d65-a738-43e175abbff9.json");
        Files.writeString(kingdom, Files.readString(kingdom).replace("\"members\":[", "\"members\":[\"00000000-0000-0000-0000-0000000000bb\","));
        // A plain fsck only reports (1 found, 0 fixed), fsck fix repairs the issue (1 fixed), and
        // the third run finds nothing left.
        expect(play("Merlin /k admin fsck", "Merlin /k admin fsck fix", "Merlin /k admin fsck"),
                "[Merlin] Scanning the data for issues...", "[Merlin] Kingdom Avalon lists 00000000-0000-0000-0000-0000000000bb as a member, who is not in it.",
                "[Merlin] Data check done: 1 issues found, 0 fixed.", "who is not in it. (fixed)", "[Merlin] Data check done: 1 issues found, 1 fixed.",
                "[Merlin] Data check done: 0 issues found, 0 fixed.");
    }

    /** Lyonesse has an unknown king and only one rank, Orkney no members; Merlin's admin claim is no fault. */
    @Test
    void fsckFindsAndFixesEachKindOfStoredFault() throws Exception {
        // Builds live data first: Bella joins Avalon through a join request accepted in Arthur's
        // menu, the nexus is placed, and Arthur founds Camelot, so the later file edits have every
        // kind of record to break.
        play("Merlin /k admin claim Avalon", "join Bella", "Bella /k requestJoin Avalon", "Arthur /k joinRequests", "Arthur inv 0 left",
                "Arthur hold STONE", "Arthur place 0 63 0", "Arthur /k nexus", "Arthur click right 0 63 0", "Arthur /k nation create Camelot");
        Path data = folder.resolve("plugins/Kingdoms/data");
        // id is a prefix that two more hex digits complete, giving a distinct id that no stored
        // record has for each planted fault. For example, id + "dd" becomes Lyonesse, and id +
        // "0a" is a kingdom that does not exist.
        String avalon = "345c61dc-056c-4d65-a738-43e175abbff9", arthur = "751f28ce-98ce-3ecf-b646-2edf179ac3ad", id = "00000000-0000-0000-0000-0000000000";
        // The untouched sample file of Avalon serves as the template for the two extra kingdoms
        // written below.
        String stored = Files.readString(Path.of("example/server/plugins/Kingdoms/data/kingdoms/" + avalon + ".json"));
        String player = Files.readString(data.resolve("players/" + arthur + ".json"));
        Path camelot;
        // The first file in the nations folder is taken as Camelot's, and its name without .json
        // is the nation id used in the expected messages.
        try (Stream<Path> nations = Files.list(data.resolve("nations"))) {
            camelot = nations.findFirst().orElseThrow();
        }
        String nation = camelot.getFileName().toString().replace(".json", "");
        // Camelot's capital is replaced by an id with no kingdom, so fsck must move the capital
        // back to Avalon.
        edit(camelot, "\"owner\":\"" + avalon, "\"owner\":\"" + id + "0c");
        // Replacements in old, new pairs plant Avalon's faults: a relation with an unknown
        // kingdom, ENEMY with Lyonesse, a request from an unknown kingdom, the nexus moved to x
        // 100 off its land, a rank renamed to grand duke, a rank item of AIR, a wrong priority,
        // and two upgrade levels out of range.
        edit(data.resolve("kingdoms/" + avalon + ".json"), "\"relations\":{}", "\"relations\":{\"" + id + "dd\":\"ENEMY\",\"" + id + "0a\":\"ALLY\"}",
                "\"relationshipRequests\":{}", "\"relationshipRequests\":{\"" + id + "0b\":{\"relation\":\"ALLY\",\"sender\":null,\"expiration\":9999999999999}}",
                "\"nexus\":{\"world\":\"world\",\"x\":0", "\"nexus\":{\"world\":\"world\",\"x\":100", "\"duke\":{", "\"grand duke\":{",
                "IRON_HELMET", "AIR", "\"priority\":3", "\"priority\":7", "INVASION_TELEPORTATION\":0", "INVASION_TELEPORTATION\":7", "INVASIONS\":0", "INVASIONS\":-1");
        // Lyonesse gets an unknown king, a member ee, an ALLY relation that contradicts Avalon's
        // ENEMY, and Camelot as its nation without being listed there. The regex deletes
        // everything from the duke rank up to since, leaving only the king rank.
        Files.writeString(data.resolve("kingdoms/" + id + "dd.json"), stored.replace("Avalon", "Lyonesse").replace("\"owner\":\"" + arthur, "\"owner\":\"" + id + "cc")
                .replace("\"members\":[\"" + arthur, "\"members\":[\"" + id + "ee").replace("\"relations\":{}", "\"relations\":{\"" + avalon + "\":\"ALLY\"}")
                .replace("\"nation\":null", "\"nation\":\"" + nation + "\"").replaceAll(",\"duke\":.*?\\}\\},\"since\"", "},\"since\""));
        // Orkney is a copy of Avalon whose members array is emptied, so no player can become its
        // king.
        Files.writeString(data.resolve("kingdoms/" + id + "0e.json"), stored.replace("Avalon", "Orkney").replace("\"members\":[\"" + arthur + "\"]", "\"members\":[]"));
        // Player ee is moved into Lyonesse with the rank member, which Lyonesse no longer has
        // after the edit above.
        Files.writeString(data.resolve("players/" + id + "ee.json"), player.replace(avalon, id + "dd").replace("\"rank\":\"king\",\"nationRank\":\"king\"", "\"rank\":\"member\",\"nationRank\":null"));
        // Arthur, king of Camelot's capital, is given the nation rank duke instead of the highest
        // one.
        edit(data.resolve("players/" + arthur + ".json"), "\"nationRank\":\"king\"", "\"nationRank\":\"duke\"");
        // This player gets the kingdom rank king and the nation rank nope, which Camelot does not
        // have.
        edit(data.resolve("players/2eb02d6a-fe78-3fcc-9035-b1c4a1960cad.json"), "\"rank\":\"member\",\"nationRank\":null", "\"rank\":\"king\",\"nationRank\":\"nope\"");
        // The mails folder may not exist yet, and Files.writeString does not create parent
        // directories.
        Files.createDirectories(data.resolve("mails"));
        // Two broken mails: one from a kingdom id that does not exist, and one of Avalon with an
        // empty recipient list.
        Files.writeString(data.resolve("mails/" + id + "a1.json"), "{\"sender\":null,\"fromKingdom\":\"" + id + "0d\",\"recipients\":[\"" + avalon + "\"],\"subject\":\"Lost\",\"message\":[],\"sent\":0}");
        Files.writeString(data.resolve("mails/" + id + "a2.json"), "{\"sender\":null,\"fromKingdom\":\"" + avalon + "\",\"recipients\":[],\"subject\":\"Empty\",\"message\":[],\"sent\":0}");

        // Stone placed again at 0 63 0 replaces the nexus block. Each tick 20 lets the
        // chunkOperations check, which runs on later ticks, finish before the next command.
        String out = play("Arthur hold STONE", "Arthur place 0 63 0", "Merlin /k admin fsck chunkOperations", "tick 20", "Merlin /k admin fsck fix chunkOperations", "tick 20",
                "Merlin /k admin fsck chunkOperations", "tick 20");
        // Merlin's admin claim in Avalon must not count as a fault about who claimed the land.
        expectNot(out, "claimer of the land");
        // 22 issues on the first pass and 19 on the fix pass, of which 17 are fixed. The last pass
        // still finds 2: the single king rank of Lyonesse and the memberless Orkney, which fsck
        // reports but never fixes.
        expect(out, "[Merlin] The nexus of kingdom Avalon is not on its land.", "Avalon has a relation with the unknown kingdom " + id + "0a.",
                "Avalon is ENEMY with " + id + "dd, which is ALLY with it.", "Avalon has a relationship request from the unknown kingdom " + id + "0b.",
                "The upgrade invasions of Avalon is at level -1, below its default level 0.", "The upgrade invasion-teleportation of Avalon is at level 7, past its maximum.",
                "Rank grand duke of Avalon has a node that commands cannot name; it becomes duke.", "Rank knight:2 has the material AIR, which is no item.",
                "Rank member of Avalon has the priority 7 instead of 3.", "Players who are not the king of Avalon have its highest rank: Bella (",
                "The king " + id + "cc of Lyonesse is not one of its members; the new king is " + id + "ee.", "Lyonesse is in the nation " + nation + " which does not list it.",
                "Lyonesse has only the rank [king:0], so new members become kings.", "Kingdom Orkney has no members, so none can be its king.",
                "The capital " + id + "0c of nation " + nation + " is not one of its kingdoms; the new capital is Avalon.", "The king Arthur of Camelot has the rank duke instead of its highest.",
                "Player 2eb02d6a-fe78-3fcc-9035-b1c4a1960cad has the unknown rank nope in the nation " + nation + ".", "Player " + id + "ee of Lyonesse has the unknown rank member.",
                "Mail Lost was sent from an unknown kingdom.", "Mail Empty of Avalon has no recipients.", "The block at 0, 63, 0 is STONE, not BEACON.",
                "Data check done: 22 issues found, 0 fixed.", "[Merlin] The nexus of kingdom Avalon is not on its land. (fixed)", "Data check done: 19 issues found, 17 fixed.",
                "Lyonesse has only the rank [king:0]", "Orkney has no members", "Data check done: 2 issues found, 0 fixed.");
    }

    /**
     * Applies the replacements in order as old, new pairs, each pair replacing every occurrence in
     * the file. Later pairs see the text left by earlier ones, and the argument count must be
     * even.
     */
    private static void edit(Path file, String... replacements) throws Exception {
        String text = Files.readString(file);
        for (int i = 0; i < replacements.length; i += 2) text = text.replace(replacements[i], replacements[i + 1]);
        Files.writeString(file, text);
    }

    @Test
    void filesWritesTheTreeOfTheDataFolder() throws Exception {
        // The reply names where files.txt went, and the file is read back from plugins/Kingdoms to
        // check that it holds the data tree down to Avalon's JSON file, which is followed by a
        // parenthesis.
        expect(play("Merlin /k admin files"), "[Merlin] The file tree was written to ", "files.txt");
        expect(Files.readString(folder.resolve("plugins/Kingdoms/files.txt")), "data", "kingdoms", "345c61dc-056c-4d65-a738-43e175abbff9.json (");
    }

    @Test
    void timingsIsEnabledFirstThenCountsLandsItemsAndSources() throws Exception {
        // The first timings call only enables timings. Everything after it, including Bella's
        // join, is counted in the report that the second call prints.
        String out = play("Merlin /k admin timings", "Merlin /k admin claim Avalon", "Arthur hold STONE", "Arthur place 0 63 0", "Arthur /k nexus",
                "Arthur click right 0 63 0", "join Bella", "Merlin /k admin timings");
        // The holograms placeholder must be filled in, not printed raw.
        expectNot(out, "%totalHolograms%");
        // One land from the admin claim, one structure (the nexus) and no turrets. Bella's single
        // join shows as 1 in each time window.
        expect(out,
                "[Merlin] Timings has been enabled.", "[Merlin] | Lands: 1", "[Merlin] | Structures: 1", "[Merlin] | Turrets: 0", "[Merlin] | Holograms: ",
                "[Merlin]    -> 5mins | 10mins | 15mins | total | Avg times per min", "[Merlin] Player Join", "[Merlin]    -> 1 | 1 | 1 | 1 | 0");
    }

    @Test
    void differenceTellsTheOptionsMissingRemovedAndChangedAgainstTheDefault() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        // Starting from the bundled default, debug is flipped and hologram-update-ticks is
        // renamed, which gives exactly three differences: one missing, one no longer in the
        // default, and one changed value.
        Files.writeString(folder.resolve("plugins/Kingdoms/config.yml"), Files.readString(Path.of("src/main/resources/config.yml"))
                .replace("debug: false", "debug: true").replace("hologram-update-ticks: 100", "old-option: 1"));
        // An unknown config name is answered with the list of comparable configs.
        expect(play("console /k admin difference config", "tick 5", "console /k admin difference nope", "tick 5"),
                "[console] Missing from the file: hologram-update-ticks", "[console] No longer in the default: old-option", "[console] debug = true (default: false)",
                "[console] The file config differs from its default in 3 options.", "[console] Unknown config nope. Configs: config, structures, chat, invasions, champion-upgrades");
    }

    @Test
    void migrateDatabaseTellsTheSenderThatTheDatabaseCannotBeReached() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        // The database address is set to port 1 on localhost, where the copy is expected to fail
        // at creating its first table, and that failure is reported to Merlin.
        Files.writeString(folder.resolve("plugins/Kingdoms/config.yml"), Files.readString(Path.of("src/main/resources/config.yml")).replace("address: localhost", "address: localhost:1"));
        expect(play("Merlin /k admin migrate database postgresql", "tick 20"), "[Merlin] Copying all data to postgresql...",
                "[Merlin] Could not copy the data to postgresql: Could not create table kingdoms_versions");
    }

    /** Needs PostgreSQL (KINGDOMS_TEST_POSTGRESQL, see .ci/run); its tables get the prefix "migrate" and are dropped after. */
    @Test
    void migrateDatabaseCopiesTheDataToPostgresqlWhichTheRestartThenUses() throws Exception {
        // Without the environment variable the test is skipped instead of failing.
        String address = System.getenv("KINGDOMS_TEST_POSTGRESQL");
        Assumptions.assumeTrue(address != null, "no PostgreSQL server given (KINGDOMS_TEST_POSTGRESQL)");
        Path config = folder.resolve("plugins/Kingdoms/config.yml");
        Play.copy(Path.of("example/server"), folder);
        // Credentials and the migrate table prefix are patched into the bundled config, so these
        // tables cannot collide with the default kingdoms ones.
        Files.writeString(config, Files.readString(Path.of("src/main/resources/config.yml")).replace("address: localhost", "address: " + address)
                .replace("username: root", "username: kingdoms").replace("password: ''", "password: kingdoms").replace("table-prefix: kingdoms", "table-prefix: migrate"));
        // The finally block drops the tables even when an expectation fails halfway.
        try {
            expect(play("Merlin /k admin migrate database postgresql", "tick 20"), "[Merlin] Copying all data to postgresql...", "[Merlin] Copied ");
            // After the copy, the storage method switches to postgresql for the next session.
            Files.writeString(config, Files.readString(config).replace("method: json", "method: postgresql"));
            // The JSON files go, so the restart can only find Avalon in PostgreSQL.
            Files.walk(folder.resolve("plugins/Kingdoms/data")).sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            // A new play is a restart on the same folder. With the JSON data deleted, showing
            // Avalon and its king can only succeed from the copied tables.
            expect(play("Merlin /k show Avalon"), "[Merlin] --- Avalon ---", "[Merlin] King: Arthur");
        } finally {
            // Drops every table the migration created, each named migrate_ plus its kind.
            try (Connection sql = DriverManager.getConnection("jdbc:postgresql://" + address + "/kingdoms", "kingdoms", "kingdoms"); Statement st = sql.createStatement()) {
                for (String table : new String[]{"kingdoms", "nations", "players", "lands", "mails", "versions"}) st.executeUpdate("DROP TABLE IF EXISTS migrate_" + table);
            }
        }
    }
}
