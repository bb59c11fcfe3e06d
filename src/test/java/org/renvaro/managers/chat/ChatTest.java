/*
 * Checks kingdom chat by scripted sessions. Most sessions start with `BELLA_JOINS`, which makes
 * Bella a member of Avalon and leaves Gawain in no kingdom; the transcript then shows which
 * players got which line. Tests that need extra kingdoms or player flags copy the sample server
 * and edit its JSON files before the run.
 */
package org.renvaro.managers.chat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.renvaro.Play;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.renvaro.Play.expect;
import static org.renvaro.Play.expectNot;

/**
 * Kingdom chat (jobs J119-J126) on the sample server: Bella joins Arthur's Avalon, Gawain is in no kingdom.
 */
class ChatTest {
    /**
     * Arthur accepts the join request with a click on slot 0, which holds Bella's request because
     * it is the only one.
     */
    private static final String[] BELLA_JOINS = {"join Arthur", "join Bella", "join Gawain", "Bella /k requestJoin Avalon",
            "Arthur /k joinRequests", "Arthur inv 0 left"};

    @TempDir
    Path folder;

    private String play(String... lines) throws Exception {
        // The shared joins always run first, so every script can assume the Avalon membership
        // above.
        return Play.run(folder, Stream.concat(Stream.of(BELLA_JOINS), Stream.of(lines)).toArray(String[]::new));
    }

    @Test
    void kingdomChannelChatReachesOnlyTheKingdomInItsFormat() throws Exception {
        // The console line carries the channel and kingdom; members see only the kingdom prefix.
        String out = play("Arthur /k chat kingdom", "Arthur say for Avalon only");
        expect(out, "[console] [kingdom] [Avalon] Arthur: for Avalon only");
        expect(out, "[Arthur] [Avalon] Arthur: for Avalon only");
        expect(out, "[Bella] [Avalon] Arthur: for Avalon only");
        expectNot(out, "[Gawain] [Avalon]");
    }

    @Test
    void taggedNamesShowAsTaggedOthersOfflineOrUnknown() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path messages = folder.resolve("plugins/Kingdoms/languages/en/messages.yml");
        Files.createDirectories(messages.getParent());
        // The `(?m)` flag makes `^` and `$` match each line, so all four `tags-` messages become
        // `<kind>(%tag%)` and the transcript shows which kind each tag got.
        Files.writeString(messages, Files.readString(Path.of("src/main/resources/languages/en/messages.yml"))
                .replaceAll("(?m)^tags-(offline|others|tagged|unknown-player): .*$", "tags-$1: \"$1(%tag%)\""));
        // Lancelot joins and quits so that he is a known but offline player, while Nobody has
        // never joined.
        String out = play("join Lancelot", "quit Lancelot", "Arthur /k chat kingdom", "Arthur say hi @Bella @Gawain @Lancelot @Nobody");
        expect(out, "[Arthur] [Avalon] Arthur: hi others(Bella) others(Gawain) offline(Lancelot) unknown-player(Nobody)");
        // The same message shows Bella's own tag as `tagged` for her, while Arthur sees it as
        // `others`.
        expect(out, "[Bella] [Avalon] Arthur: hi tagged(Bella) others(Gawain)");
    }

    @Test
    void chatSwitchesToAUsableChannel() throws Exception {
        // A failed switch to `foo` leaves the kingdom channel in place, which is why Bella's plain
        // `say` still reaches Arthur in Avalon's format.
        expect(play("Bella /k chat kingdom", "Bella /k chat kingdom", "Bella /k chat foo", "Bella say switched"),
                "[Bella] You changed your chat channel.", "[Bella] You are already in this channel.",
                "[Bella] Unknown chat channel: foo", "[Arthur] [Avalon] Bella: switched");
    }

    @Test
    void chatWithAMessageSendsItOnceOnThatChannel() throws Exception {
        // A message given after the channel name is sent once; the next `say` goes out in the
        // global `<name>` format and reaches Gawain.
        String out = play("Bella /k chat kingdom just once", "Bella say back to all");
        expect(out, "[Arthur] [Avalon] Bella: just once", "[Gawain] <Bella> back to all");
        expectNot(out, "[Gawain] [Avalon]");
    }

    @Test
    void aOneOffGlobalMessageReachesEveryone() throws Exception {
        // A one-off global message reaches Gawain even though Bella's current channel stays
        // kingdom.
        expect(play("Bella /k chat kingdom", "Bella /k chat global hello all"), "[Gawain] <Bella> hello all");
    }

    @Test
    void aPlayerWithoutAKingdomIsRefusedTheKingdomChannel() throws Exception {
        String out = play("Gawain /k chat kingdom sneaky");
        expect(out, "[Gawain] You are not in a kingdom.");
        expectNot(out, "Gawain: sneaky");
    }

    @Test
    void directMessageReachesTheOtherKingdomNamingTheSender() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path data = folder.resolve("plugins/Kingdoms/data");
        String arthur = "751f28ce-98ce-3ecf-b646-2edf179ac3ad", gawain = "f6eea1db-d208-39b7-8f81-774dd3a07237", orkney = "00000000-0000-0000-0000-0000000000aa";
        // Orkney is a copy of Avalon's file with Gawain as king and a new name, and Gawain's
        // player file is Arthur's pointed at Orkney's id.
        Files.writeString(data.resolve("kingdoms/" + orkney + ".json"), Files.readString(data.resolve("kingdoms/345c61dc-056c-4d65-a738-43e175abbff9.json"))
                .replace(arthur, gawain).replace("\"Avalon\"", "\"Orkney\""));
        Files.writeString(data.resolve("players/" + gawain + ".json"), Files.readString(data.resolve("players/" + arthur + ".json"))
                .replace("345c61dc-056c-4d65-a738-43e175abbff9", orkney));
        // `@Name` sends to that kingdom: the sender sees `you -> Avalon`, the receiver sees
        // `Orkney -> you`; sending to one's own kingdom, to an unknown kingdom, or while in no
        // kingdom is refused.
        expect(Play.run(folder, "join Arthur", "join Gawain", "join Merlin", "Gawain /k chat @Avalon greetings from Orkney",
                        "Gawain /k chat @Orkney hi", "Gawain /k chat @Nowhere hi", "Merlin /k chat @Avalon hi"),
                "[Gawain] [you -> Avalon] Gawain: greetings from Orkney", "[Arthur] [Orkney -> you] Gawain: greetings from Orkney",
                "[Gawain] You can't send a direct message to your own kingdom.", "[Gawain] Kingdom not found: Nowhere",
                "[Merlin] You are not in a kingdom.");
    }

    @Test
    void mutedChannelIsNeitherSentNorReceivedUntilUnmuted() throws Exception {
        // Each mute and unmute is given twice to reach the already-muted and not-muted replies;
        // while muted, Arthur may not talk on the channel either.
        String out = play("Arthur /k mute kingdom", "Arthur /k mute kingdom", "Arthur /k chat kingdom", "Arthur say hidden",
                "Bella /k chat kingdom", "Bella say not for Arthur", "Arthur /k unmute kingdom", "Arthur /k unmute kingdom", "Bella say for Arthur");
        expect(out, "[Arthur] You muted kingdom.", "[Arthur] You already muted kingdom.", "[Arthur] You muted this channel.",
                "[Bella] [Avalon] Bella: not for Arthur", "[Arthur] You unmuted kingdom.", "[Arthur] You haven't muted kingdom.",
                "[Arthur] [Avalon] Bella: for Arthur");
        expectNot(out, "[Arthur] [Avalon] Bella: not for Arthur");
        expectNot(out, "Arthur: hidden");
    }

    @Test
    void broadcastReachesTheKingdomAndSpiesWithPermission() throws Exception {
        Play.copy(Path.of("example/server"), folder);
        Path players = folder.resolve("plugins/Kingdoms/data/players");
        // Gawain's player file is Arthur's with the kingdom and rank set to null and `spy` set to
        // true, so he gets the broadcast although he is in no kingdom.
        Files.writeString(players.resolve("f6eea1db-d208-39b7-8f81-774dd3a07237.json"), Files.readString(players.resolve("751f28ce-98ce-3ecf-b646-2edf179ac3ad.json"))
                .replace("\"345c61dc-056c-4d65-a738-43e175abbff9\"", "null").replace("\"king\"", "null").replace("\"spy\":false", "\"spy\":true"));
        String out = play("join Lancelot", "Arthur /k broadcast Hear ye", "Bella /k broadcast nope");
        expect(out, "[Bella] [Broadcast] Arthur: Hear ye", "[Bella] You don't have the broadcast permission.");
        expect(out, "[Arthur] [Broadcast] Arthur: Hear ye", "[Bella] You don't have the broadcast permission.");
        expect(out, "[Gawain] [Broadcast] Arthur: Hear ye");
        // Lancelot has no player file of his own with the spy flag, so he gets no broadcast.
        expectNot(out, "[Lancelot] [Broadcast]");
        expectNot(out, "Bella: nope");
    }

    @Test
    void nationBroadcastReachesTheNationWithPermission() throws Exception {
        // The first broadcast comes before the nation exists and is refused; after `/k nation
        // create`, Avalon's members receive it.
        String out = play("Arthur /k nation broadcast early", "Arthur /k nation create Camelot", "Arthur /k nation broadcast Hear nation",
                "Bella /k nation broadcast nope");
        expect(out, "[Arthur] Your kingdom is not in a nation.", "[Bella] [Broadcast] Arthur: Hear nation", "[Bella] You don't have the broadcast permission.");
        expect(out, "[Arthur] [Broadcast] Arthur: Hear nation", "[Bella] You don't have the broadcast permission.");
        expectNot(out, "[Gawain] [Broadcast]");
        expectNot(out, "Bella: nope");
    }
}
